/*
 * Lets a teacher write a reply to a question and attach up to three images. Tapping a slot stores
 * its number in index and opens a popup. The popup's camera choice writes to a timestamped file
 * under TeacherConfig.DIR; its album choice returns a content URI. Either image then goes to a
 * square crop, and the cropped bitmap is saved as a PNG under DIR/add and shown in the slot. The
 * reply button posts the text, user id, question id and any filled slots as a multipart request.
 * The static FILE_NAME_PREFIX and the index field are saved with the instance state so that a
 * camera result can still be matched to its file and slot.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.fragment.community.OtherQuestionsFragment;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.BitmapUtil;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Map;

/**
 * 回复问题
 * 
 * @ClassName: QuestionReplyActivity
 */
public class QuestionReplyActivity extends BaseBackActivity {
    private static final String TAG = QuestionReplyActivity.class.getSimpleName();
    /**
     * Shared by the camera's output path and the path rebuilt when the camera returns.
     */
    private static final String FILE_NAME_IMAGE_SUFFIX = ".png";

    private PopupWindow headPopupWindow;

    /**
     * Assigned when the camera is launched; the camera result is found by rebuilding the path from
     * FILE_NAME_PREFIX, not by reading this.
     */
    private static Uri imageUri = null;
    /**
     * Replaced with the current time in milliseconds on each camera launch; if the clock read
     * 12345, the photo would be DIR/12345.png.
     */
    private static String FILE_NAME_PREFIX = "temp";

    /**
     * The three request codes tell onActivityResult whether an album pick, a camera shot or a crop
     * has returned.
     */
    private static final int REQUEST_IMAGE = 1; // 图片
    private static final int REQUEST_CUT_IMAGE = 3; // 剪切图片
    private static final int REQUEST_CAMERA_IMAGE = 2; // 相机

    /**
     * Points to this activity until onDestroy clears it; the network callbacks check it and return
     * early once it is null.
     */
    private QuestionReplyActivity questionReplyActivity;
    private Bitmap bitmap;
    private String id;
    public BitmapUtils bitmapUtils;
    /** 1表示第一张图片，2表示第二张图片，3表示第三张图片 */
    private int index;
    /**
     * Paths of the saved cropped images for slots 1 to 3; they stay null until a crop for that
     * slot succeeds.
     */
    private String path1;
    private String path2;
    private String path3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.v(TAG, "onCreate()");
        setContentView(R.layout.question_reply);
        ((TextView) findViewById(R.id.title)).setText(R.string.replay);
        // Set so the reply callbacks can tell whether the screen is still alive.
        questionReplyActivity = this;

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.add1).setOnClickListener(this);
        findViewById(R.id.add2).setOnClickListener(this);
        findViewById(R.id.add3).setOnClickListener(this);
        findViewById(R.id.sure_reply).setOnClickListener(this);

        Intent intent = getIntent();
        // Without an intent the screen closes; otherwise the "id" extra becomes the qid sent with
        // the reply.
        if (intent == null) {
            finish();
        } else {
            id = intent.getStringExtra("id");
            bitmapUtils = new BitmapUtils(this);
        }
        // The camera's file name and the slot outlive a restart of the app while the camera is open.
        if (savedInstanceState != null) {
            // Restores the camera file name and target slot, so a camera result that arrives after
            // the activity is recreated still finds its file.
            FILE_NAME_PREFIX = savedInstanceState.getString("prefix");
            index = savedInstanceState.getInt("index");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values drive onActivityResult: the prefix rebuilds the camera file path and index
        // picks the slot.
        outState.putString("prefix", FILE_NAME_PREFIX);
        outState.putInt("index", index);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so that a request still running skips its dialog and UI
        // work.
        questionReplyActivity = null;
        bitmapUtils.clearMemoryCache();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        // The cancel, camero and alumn ids belong to the popup layout; showChangeHeadPopWin routes
        // their clicks here.
        case R.id.cancel:
            if (headPopupWindow != null) {
                headPopupWindow.dismiss();
            }
            break;
        case R.id.camero:
            if (headPopupWindow != null) {
                headPopupWindow.dismiss();
            }

            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            // 判断是否挂载了SD卡
            imageUri = setOutFileUri(1);
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(getImageByCamera, REQUEST_CAMERA_IMAGE);

            break;
        case R.id.alumn:
            if (headPopupWindow != null) {
                headPopupWindow.dismiss();
            }
            // 从相册选择
            Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
            getImage.addCategory(Intent.CATEGORY_OPENABLE);
            getImage.setType("image/*");
            startActivityForResult(getImage, REQUEST_IMAGE);
            break;
        case R.id.add1:
            // Records which slot the next cropped image should fill.
            index = 1;
            showChangeHeadPopWin(v);
            break;
        case R.id.add2:
            index = 2;
            showChangeHeadPopWin(v);
            break;
        case R.id.add3:
            index = 3;
            showChangeHeadPopWin(v);
            break;
        case R.id.sure_reply:
            // The analytics event is logged before replyAction validates anything, so it also
            // counts attempts that stop on network or empty-content checks.
            MobclickAgent.onEvent(context, "AnsterQuestion_case");
            replyAction();
            break;
        default:
            break;
        }
        // The base class handler runs after every case here, including back.
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLog.v(TAG, "requestCode = " + requestCode);
        MyLog.v(TAG, "resultCode = " + resultCode);
        MyLog.v(TAG, "data = " + data);
        Uri originalUri = null;
        if (data != null) {
            originalUri = data.getData();
        }
        // isExist turns false only when the returned URI's parent directory equals
        // TeacherConfig.DIR, ignoring case.
        boolean isExist = true;
        if (originalUri != null && originalUri.getPath().substring(0, originalUri.getPath().lastIndexOf(File.separator))
                .equalsIgnoreCase(TeacherConfig.DIR)) {
            isExist = false;
        }
        MyLog.v(TAG, "isExist = " + isExist);
        Uri uri;
        switch (requestCode) {

        // 直接获得图片
        case REQUEST_IMAGE:
            // The album returns the chosen image's URI in data, and that URI goes straight to
            // cropping.
            if (data != null) {
                startPhotoZoom(data.getData());
            }
            break;
        case REQUEST_CAMERA_IMAGE:
            // The camera writes to the EXTRA_OUTPUT file, so the path is rebuilt from
            // FILE_NAME_PREFIX instead of being read from data.
            if (resultCode != RESULT_CANCELED) { // 判断是否点了取消
                // 生成文件
                File file = new File(TeacherConfig.DIR + File.separator + FILE_NAME_PREFIX + FILE_NAME_IMAGE_SUFFIX);
                uri = Uri.fromFile(file);
                startPhotoZoom(uri);
            }
            break;
        case REQUEST_CUT_IMAGE:
            // The cropped bitmap arrives in the "data" extra because startPhotoZoom asks for
            // return-data.
            if (resultCode == RESULT_OK && data != null) {
                bitmap = data.getExtras().getParcelable("data");
                if (index == 1) {
                    // Each save gets a fresh millisecond file name under DIR/add, so cropping the
                    // same slot again writes a new file and replaces the stored path.
                    path1 = BitmapUtil.saveBitmap(bitmap, TeacherConfig.DIR + File.separator + "add" + File.separator
                            + String.valueOf(System.currentTimeMillis()) + ".png");

                    bitmapUtils.display(findViewById(R.id.add1), path1);
                } else if (index == 2) {
                    path2 = BitmapUtil.saveBitmap(bitmap, TeacherConfig.DIR + File.separator + "add" + File.separator
                            + String.valueOf(System.currentTimeMillis()) + ".png");

                    bitmapUtils.display(findViewById(R.id.add2), path2);
                } else if (index == 3) {
                    path3 = BitmapUtil.saveBitmap(bitmap, TeacherConfig.DIR + File.separator + "add" + File.separator
                            + String.valueOf(System.currentTimeMillis()) + ".png");

                    bitmapUtils.display(findViewById(R.id.add3), path3);
                }

            }
            break;
        default:
            break;
        }
    }

    /**
     * 
     * 裁剪照片
     */

    public void startPhotoZoom(Uri uri) {
        MyLog.v(TAG, "startPhotoZoom(Uri uri):uri:::::::::::::::::::" + uri);
        // The incoming URI is turned into an absolute path and then back into a file URI, so album
        // content URIs and camera file URIs reach the cropper in the same form.
        String imagePath = Const.getImageAbsolutePath(this, uri);
        MyLog.v(TAG, "imagePath = " + imagePath);
        Uri inputUri = Uri.fromFile(new File(imagePath));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CUT_IMAGE);
    }

    /**
     * 显示更换头像POPWIN
     */
    private void showChangeHeadPopWin(View showAtLocationView) {
        MyLog.v(TAG, "showChangeHeadPopWin()");
        // The layout must be focusable for the key listener below to receive the back key.
        View headPopWin_layout = View.inflate(this, R.layout.pop_change_head, null);
        headPopWin_layout.setFocusable(true); // popWin布局获得焦点，才能够使监听back_key
        headPopWin_layout.setFocusableInTouchMode(true);

        // Any earlier popup is dismissed first, so only one chooser is open at a time.
        if (headPopupWindow != null) {
            headPopupWindow.dismiss();
            headPopupWindow = null;
        }
        headPopupWindow = new PopupWindow(headPopWin_layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                true);
        headPopupWindow.setAnimationStyle(R.style.popupAnimation);
        headPopupWindow.showAtLocation(showAtLocationView, Gravity.BOTTOM, 0, 0);
        headPopWin_layout.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back dismisses a showing popup, but both paths return false, so the event is
                // never marked as consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (headPopupWindow != null && headPopupWindow.isShowing()) {
                        headPopupWindow.dismiss();
                        return false;
                    }

                }
                return false;
            }
        });

        // The popup's three buttons send their clicks to this activity's onClick.
        headPopWin_layout.findViewById(R.id.camero).setOnClickListener(this);
        headPopWin_layout.findViewById(R.id.alumn).setOnClickListener(this);
        headPopWin_layout.findViewById(R.id.cancel).setOnClickListener(this);

    }

    // 获得URI地址
    public static Uri setOutFileUri(int fileUriType) {
        Uri imageFileUri = null;

        // When storage is not mounted, FILE_NAME_PREFIX is left unchanged and null is returned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // A new prefix for each launch; it is static so that onActivityResult can rebuild the
            // same path.
            FILE_NAME_PREFIX = String.valueOf(System.currentTimeMillis());

            String path = TeacherConfig.DIR + File.separator + FILE_NAME_PREFIX;
            path = path + FILE_NAME_IMAGE_SUFFIX;

            File fd = new File(path);

            File dir = fd.getParentFile();

            // Creates TeacherConfig.DIR if it is missing, so the camera has a directory to write
            // into.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            imageFileUri = Uri.fromFile(fd);
        }

        return imageFileUri;

    }

    /**
     * 
     * @Title: replyAction
     * @Description: 回复
     * @return void
     */
    private void replyAction() {
        MyLog.v(TAG, "replyAction()");
        // The network check comes before validation, so an offline user sees only the network
        // toast.
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
            return;
        }

        String content = ((EditText) findViewById(R.id.content)).getText().toString().trim();
        MyLog.v(TAG, "content = " + content);
        // The text is trimmed first, so input made only of spaces counts as empty and stops here
        // with a dialog.
        if (content == null || "".equals(content)) {
            Const.showDialog(this, null, getResources().getString(R.string.content_cannot_null));
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", content);
        params.addBodyParameter("uid", String.valueOf(MainActivity.uid));
        params.addBodyParameter("qid", id);

        // Slot numbers are fixed: if only slot 2 is filled, the request carries photo[1] alone.
        if (path1 != null && !"".equals(path1)) {
            File file = new File(path1);
            params.addBodyParameter("photo[0]", file);
        }
        if (path2 != null && !"".equals(path2)) {
            File file = new File(path2);
            params.addBodyParameter("photo[1]", file);
        }
        if (path3 != null && !"".equals(path3)) {
            File file = new File(path3);
            params.addBodyParameter("photo[2]", file);
        }
        MyLog.v(TAG, "params = " + params.toString());
        // onStart shows this dialog, and success or failure dismisses it, unless the activity was
        // destroyed first.
        final Dialog dialog = Const.createAnimationDailog(this);
        XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, TeacherConfig.QUESTION_OTHER_PUBLICSH_REPLY_URL,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MyLog.v(TAG, responseInfo.result);
                        if (questionReplyActivity == null) {
                            return;
                        }
                        dialog.dismiss();
                        Map<String, Object> map = JsonUtil.jsonToMap(responseInfo.result);
                        if (map != null) {
                            String error = null;
                            // The parsed "error" value can be a String or a number read as Double;
                            // a Double such as 1.0 becomes "1" before the comparison.
                            if (map.get("error") instanceof String) {
                                error = (String) map.get("error");
                            } else {
                                error = String.valueOf((int) ((Double) map.get("error")).doubleValue());
                            }
                            MyLog.v(TAG, "error = " + error);
                            if (error.equals("1")) {
                                CustomToast.show(QuestionReplyActivity.this, R.drawable.toast_right,
                                        getString(R.string.reply_success));
                                // On success, the open question details screen and the question
                                // list each refresh through their static references, if they
                                // exist, before this screen closes.
                                if (OtherQuestionDetailsActivity.otherQuestionDetailsActivity != null) {
                                    OtherQuestionDetailsActivity.otherQuestionDetailsActivity.refreshData();
                                }
                                if (OtherQuestionsFragment.otherQuestionsFragment != null) {
                                    OtherQuestionsFragment.otherQuestionsFragment.refreshData();
                                }

                                finish();
                            } else {
                                // Only upload_failed and user_not_login lead to an action; any
                                // other errno leaves the form open with no message.
                                String errno = (String) map.get("errno");

                                if ("upload_failed".equals(errno)) { // 操作失败
                                    Const.showDialog(QuestionReplyActivity.this, null, getString(R.string.reply_failed));
                                } else if ("user_not_login".equals(errno)) { // 重新登陆
                                    MainActivity.reLoginAction(questionReplyActivity);
                                }
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        MyLog.v(TAG, "onStart()");
                        if (questionReplyActivity == null) {
                            return;
                        }
                        dialog.show();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        MyLog.v(TAG, "onFailure() : msg = " + msg);
                        if (questionReplyActivity == null) {
                            return;
                        }
                        dialog.dismiss();
                    }
                });

    }
}
