/*
 * Robolectric tests of applying for teacher verification: they drive a logged-in user through
 * ApplyVerifyActivity and the screens it opens for location, mobile, age, instrument and photos.
 * Afterwards they check the user record that PayTest.user returns, along with the toast or dialog
 * text. Every step goes through the UI as a user would. The helpers inherited from AppTestCase or
 * imported from PayTest run the app, so the test code itself holds no state. The three tests cover
 * a full application started from the profile, editing every other field while keeping photos
 * loaded from the server, and refusal of incomplete input.
 */
package com.zenreren.instrumentpracticeteacher;

import static com.zenreren.instrumentpracticeteacher.PayTest.dialogMessage;
import static com.zenreren.instrumentpracticeteacher.PayTest.text;
import static com.zenreren.instrumentpracticeteacher.PayTest.toastText;
import static com.zenreren.instrumentpracticeteacher.PayTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.lidroid.xutils.BitmapUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.concurrent.Callable;

/** Issue 14: applying for verification from the profile. */
public class VerifyTest extends AppTestCase {

	/** Taps a row of one of the location screen's lists, as the user does. */
	private static void tapRow(Activity activity, int listId, int position) {
		// Building the row from the adapter and calling performClick fires any listener the
		// adapter put on the row view itself, which ListView.performItemClick would not reach; it
		// only calls the list's OnItemClickListener.
		ListView list = (ListView) activity.findViewById(listId);
		list.getAdapter().getView(position, null, list).performClick();
		settle();
	}

	/** Clicks a photo slot, picks "album" in the popup, then answers the picker and the crop screen. */
	private static void addPhoto(ApplyVerifyActivity apply, int slot, int color) {
		click(apply, slot);
		// The popup opened by the slot click is the latest PopupWindow Robolectric's application
		// shadow has recorded.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.alumn).performClick();
		ShadowActivity shadow = shadowOf(apply);
		// getNextStartedActivityForResult consumes the recorded start, so the next call on the
		// same shadow returns the crop request started in reaction to this result.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Android's picker answers with a document of the external storage
		Uri picked = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:DCIM/p.png");
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/p.png").getPath(), crop.getData().getPath());
		// A plain 300x300 bitmap in the given colour is returned under the "data" extra, so each
		// slot gets a distinct image without a real crop screen.
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		advance(5);
	}

	@Test
	public void applyFromProfileWithCityAndTwoPhotosThenProfileShowsPending() {
		logIn();
		// Clicking the profile button only records the start intent; the test builds
		// UserCenterActivity from that intent and runs its lifecycle with setup.
		MainActivity.mainActivity.findViewById(R.id.user_center).performClick();
		Intent open = shadowOf(MainActivity.mainActivity).getNextStartedActivity();
		ActivityController<UserCenterActivity> center = Robolectric.buildActivity(UserCenterActivity.class, open).setup();
		settle();
		ListView rows = (ListView) center.get().findViewById(R.id.content_list);
		// Row 0 of the profile list is the verification row; clicking it with a null view starts
		// ApplyVerifyActivity.
		rows.performItemClick(null, 0, 0);
		ApplyVerifyActivity apply = (ApplyVerifyActivity) startNext(center.get());
		// Name and location are prefilled from the logged-in user's stored data.
		assertEquals("王芳", text(apply, R.id.name));
		assertEquals("北京市 海淀区", text(apply, R.id.location));
		click(apply, R.id.location_rl);
		ModifyLocationActivity location = (ModifyLocationActivity) startNext(apply);
		assertEquals(3, ((ListView) location.findViewById(R.id.province_list)).getAdapter().getCount());
		assertEquals(3, ((ListView) location.findViewById(R.id.city_list)).getAdapter().getCount());
		// Confirming before a city is chosen must leave the location screen open.
		click(location, R.id.btn_right);
		assertEquals(false, location.isFinishing());
		// Province row 2 then city row 1 must end up as 深圳市 in the selected-city label and, once
		// confirmed, on the apply screen.
		tapRow(location, R.id.province_list, 2);
		tapRow(location, R.id.city_list, 1);
		assertEquals("深圳市", text(location, R.id.selected_city));
		click(location, R.id.btn_right);
		assertTrue(location.isFinishing());
		assertEquals("深圳市", text(apply, R.id.location));
		addPhoto(apply, R.id.add1, Color.RED);
		addPhoto(apply, R.id.add2, Color.GREEN);
		click(apply, R.id.apply);
		assertEquals("申请成功", toastText());
		assertTrue(apply.isFinishing());
		JsonObject teacher = user("1001");
		// A successful application changes the stored role to "2" and stores the city as an id
		// string, not the city name shown on screen.
		assertEquals("2", teacher.get("role").getAsString());
		JsonObject auth = teacher.getAsJsonObject("auth");
		assertEquals("302", auth.get("city").getAsString());
		assertEquals(2, auth.getAsJsonArray("photos").size());
		// Uploaded photos are stored as paths containing "/auth/".
		assertTrue(auth.getAsJsonArray("photos").get(0).getAsString().contains("/auth/"));
		// back on the profile, the verify row shows the pending state
		center.pause().resume();
		View verifyRow = rows.getAdapter().getView(0, null, rows);
		assertEquals(apply.getString(R.string.need_verify), text(verifyRow, R.id.right_text));
	}

	@Test
	public void mobileSexAgeAndInstrumentAreSentWithTheKeptPhotos() {
		logIn();
		// the image memory cache outlives a test, the disk cache (whose files are sent) does not
		new BitmapUtils(RuntimeEnvironment.getApplication()).clearMemoryCache();
		ApplyVerifyActivity apply = start(ApplyVerifyActivity.class);
		assertEquals("手机号：13800000001", text(apply, R.id.phone));
		assertEquals("女", text(apply, R.id.sex));
		assertEquals("钢琴", text(apply, R.id.verify_instrument));
		click(apply, R.id.phone_rl);
		ModifyMobileActivity mobile = (ModifyMobileActivity) startNext(apply);
		assertEquals("13800000001", text(mobile, R.id.modify_et));
		// Seven digits must be refused with the format dialog, keeping the mobile screen open for
		// the second attempt.
		type(mobile, R.id.modify_et, "1381111");
		click(mobile, R.id.btn_right);
		assertEquals("手机号格式不正确", dialogMessage());
		type(mobile, R.id.modify_et, "13811112222");
		click(mobile, R.id.btn_right);
		assertTrue(mobile.isFinishing());
		assertEquals("手机号：13811112222", text(apply, R.id.phone));
		click(apply, R.id.sex_rl);
		// The sex choice is made in a popup, not a new activity; choosing male is sent as sex "0".
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.sex_male).performClick();
		assertEquals("男", text(apply, R.id.sex));
		click(apply, R.id.age_rl);
		ModifyAgeActivtiy age = (ModifyAgeActivtiy) startNext(apply);
		assertEquals("32", text(age, R.id.modify_et));
		type(age, R.id.modify_et, "40");
		click(age, R.id.btn_right);
		assertEquals("40", text(apply, R.id.age));
		click(apply, R.id.instrument);
		final VerifyInstrumentActivity instrument = (VerifyInstrumentActivity) startNext(apply);
		final GridView grid = (GridView) instrument.findViewById(R.id.instrument_grid);
		// The instrument grid fills asynchronously, so the test polls until the adapter holds 4
		// entries before reading the grid or clicking it.
		waitFor("the instruments", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter().getCount() == 4;
			}
		});
		// The label lists the user's already certified instruments, each followed by three spaces.
		assertEquals("钢琴   小提琴   ", text(instrument, R.id.tv_instrument_list));
		grid.performItemClick(null, 1, 1); // already certified: not chosen
		// Position 2 is shown as 手风琴 and is submitted as instrument_id "3". It is also added to
		// the user's instruments with is_accept "0".
		grid.performItemClick(null, 2, 2);
		click(instrument, R.id.btn_right);
		assertEquals("手风琴", text(apply, R.id.verify_instrument));
		click(apply, R.id.apply);
		JsonObject teacher = user("1001");
		JsonObject auth = teacher.getAsJsonObject("auth");
		assertEquals("13811112222", auth.get("mobile").getAsString());
		assertEquals("0", auth.get("sex").getAsString());
		assertEquals("40", auth.get("age").getAsString());
		// The city was not edited in this test, so the user's existing city id is sent unchanged.
		assertEquals("103", auth.get("city").getAsString());
		assertEquals("3", auth.get("instrument_id").getAsString());
		assertTrue(teacher.get("instruments").toString().contains("{\"instrument_id\":\"3\",\"is_accept\":\"0\"}"));
		// the two photos loaded from the server are sent again (stored as new uploads)
		assertEquals(2, auth.getAsJsonArray("photos").size());
		assertTrue(auth.getAsJsonArray("photos").get(1).getAsString().contains("/auth/"));
	}

	@Test
	public void applyIsRefusedWithoutNameOrWithoutPhotos() {
		// This second account already has a name and role "3" but no verification photos.
		logInAs("13800000002");
		ApplyVerifyActivity apply = start(ApplyVerifyActivity.class);
		assertEquals("李老师", text(apply, R.id.name));
		// A name made only of a space counts as missing; this check runs before the photo check,
		// so the missing photos are only reported once a name is given.
		type(apply, R.id.name, " ");
		click(apply, R.id.apply);
		assertEquals(apply.getString(R.string.mobile_not_null), dialogMessage());
		type(apply, R.id.name, "李红");
		click(apply, R.id.apply);
		assertEquals(apply.getString(R.string.upload_head_failed), dialogMessage());
		// Neither refused attempt may change the stored role or close the screen.
		assertEquals("3", user("1002").get("role").getAsString());
		assertEquals(false, apply.isFinishing());
	}
}
