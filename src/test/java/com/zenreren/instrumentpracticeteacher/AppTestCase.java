package com.zenreren.instrumentpracticeteacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * Base of the app's tests: the backend stand-in runs in this JVM and is put back to its seed before
 * each test, and the app's process-wide state (login, session cookie) is cleared as at a fresh start.
 * All tests share one Robolectric configuration, so the server is bound once per JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {
	public static final String TEACHER_MOBILE = "13800000001";
	public static final String TEACHER_PASSWORD = "123456";

	@Before
	public void startBackend() {
		// The server is bound once per JVM and later starts leave it as is; reset then puts its
		// data back to the seed, so one test's changes never reach the next.
		BackendServer.start();
		BackendServer.reset();
		// These fields are static and outlive a test, so a login from an earlier test would carry
		// over without this.
		MainActivity.isLogin = false;
		MainActivity.userMap = null;
		MainActivity.uid = -1;
		// The session cookie must go as well, or the backend would still know the previous user.
		XutilsHttpClient.getCookieStore().clear();
		// Registered under MediaStore's own authority, so the app's and pickedDocument's media
		// queries and inserts reach MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/**
	 * Android's media provider, which Robolectric lacks: it keeps the pictures' files by id, and
	 * answers the media scan of a camera's file output (apps targeting < API 30) with a URI of the
	 * same file.
	 */
	public static class MediaProvider extends ContentProvider {
		private final List<String> files = new ArrayList<String>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Any method is answered the same way: arg is taken as a file path and handed back as
			// a file URI.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/** Answers "_id=?" with the file's path. */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// MatrixCursor.addRow needs one value per column, so the projection must name exactly
			// one column.
			MatrixCursor cursor = new MatrixCursor(projection);
			// The selection is ignored; args[0] must hold the id as a decimal number. An id past
			// the list gives an empty cursor.
			int id = Integer.parseInt(args[0]);
			if (id < files.size()) {
				cursor.addRow(new Object[] {files.get(id)});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			files.add(values.getAsString(MediaStore.Images.Media.DATA));
			// The id is the file's index in the list: the first insert gets 0, the third gets 2.
			return ContentUris.withAppendedId(uri, files.size() - 1);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** What Android's picker answers for a picture: a document of the media provider. */
	public static Uri pickedDocument(File picture) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, picture.getPath());
		Uri media = RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The document id is "image:" plus the media id, for example "image:0" for the first
		// inserted picture.
		return DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:" + ContentUris.parseId(media));
	}

	/** Runs the main looper until the HTTP workers are done and nothing more is due. */
	public static void settle() {
		// Counts idle rounds in a row; three of them (about 90 ms) end the wait.
		int quiet = 0;
		// rounds of 30 ms, counted: Robolectric's clock stands still between idles
		for (int round = 0; quiet < 3 && round < 500; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Busy workers or pending looper work start the count again.
			quiet = workersBusy() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
			sleep(30);
		}
	}

	/** Runs the main looper until the condition holds (10 s at most), then fails if it does not. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		// 330 rounds of 30 ms is about 10 s.
		for (int round = 0; round < 330; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
			} catch (Exception e) {
				// not yet
			}
			sleep(30);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Lets delayed main-looper work (e.g. a list's one-second refresh delay) run. */
	public static void advance(long millis) {
		// idleFor moves Robolectric's clock on, so delayed messages fall due; settle then waits
		// for the requests they start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	private static boolean workersBusy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// HTTP and upload work is recognised only by these thread name prefixes.
			if (t.isAlive() && (t.getName().startsWith("xutils-worker") || t.getName().startsWith("qiniu-upload"))) {
				return true;
			}
		}
		return false;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so callers can still see it.
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the step with the backend unreachable, as when the network is down; its state stays. */
	public static void offline(Runnable step) {
		BackendServer.stop();
		try {
			step.run();
		} finally {
			// This runs in finally, so the backend is back even when the step fails an assertion.
			BackendServer.start();
		}
	}

	/** Starts the activity as Android would and lets its start-up requests finish. */
	public static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent());
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Gives the intent a component, so startNext can read the class name from the intents it
		// records.
		intent.setClassName("com.zenreren.instrumentpracticeteacher", type.getName());
		// setup() runs create, start and resume, as a launch does.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		settle();
		return controller.get();
	}

	/** Starts the activity that the given one asked for last. */
	public static Activity startNext(Activity from) {
		// Robolectric removes the intent it returns, so each call gets the next one.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("no activity was started from " + from.getClass().getSimpleName());
		}
		try {
			// The recorded intent is passed on, so its extras reach the new activity.
			return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** A finger held on the view past the long-press time, then lifted, as a user's long press. */
	public static void longPress(View view) {
		long down = SystemClock.uptimeMillis();
		// Both events share one down time, so the view reads them as a single gesture. (5, 5) lies
		// inside any laid-out view.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Waits for the tap timeout and then the long-press timeout, because the long-press check
		// can be posted only after the tap timeout.
		advance(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout());
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		settle();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		settle();
	}

	/** Logs the seed teacher in through the login screen, as a user does from the main screen. */
	public static void logIn() {
		logInAs(TEACHER_MOBILE);
	}

	/** Logs a seed account (password 123456) in through the login screen. */
	public static void logInAs(String mobile) {
		// The main screen is started first, so the login screen opens above it as a user would see
		// it.
		start(MainActivity.class);
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_name, mobile);
		type(login, R.id.login_password, TEACHER_PASSWORD);
		click(login, R.id.login);
		// The login call sets isLogin; uid arrives with the profile request that follows, so both
		// are checked.
		waitFor("the profile after login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MainActivity.isLogin() && MainActivity.uid != -1;
			}
		});
	}
}
