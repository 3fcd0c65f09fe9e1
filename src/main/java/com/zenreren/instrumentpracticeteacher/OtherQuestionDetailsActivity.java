/*
 * Shows one question posted by another user and, below it, a pageable list of replies fetched from
 * the server. onCreate fills the header card from the launching Intent's extras (author, time,
 * text, icon, up to three photo thumbnails) and requests the first page of replies. Pulling the
 * header reloads from row 0, and pulling the footer appends the next page; both go through
 * getQuestionReplies. That method's callback works on the shared index, noMore and workData
 * fields: index 0 means build a fresh list and reattach the adapter, and a short page sets noMore.
 * The public refreshData reloads every row already shown in one request.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.adapter.OtherQuestionReplyAdapter;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.zenreren.instrumentpracticeteacher.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OtherQuestionDetailsActivity extends BaseBackActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener{

    /**
     * Holds the live instance from onCreate until onDestroy sets it back to null; the request
     * callbacks test it so that a response arriving after the screen is destroyed does not touch
     * its dialog or list.
     */
    public static OtherQuestionDetailsActivity otherQuestionDetailsActivity;

	private static final String TAG = OtherQuestionDetailsActivity.class.getSimpleName();

    private ListView mListView;
    private PullToRefreshView mPullToRefreshView;
    private BitmapUtils bitmapUtilsHead;
    private BitmapUtils bitmapUtilsImg;
    private OtherQuestionReplyAdapter otherQuestionReplyAdapter;

    /**
     * Pages loaded since the last reset. At 0 the next successful response replaces workData and
     * sets the adapter on the list again, and any higher value appends. The footer pull increments
     * it before requesting, and the header pull and refreshData set it back to 0.
     */
    private int index = 0;
    /**
     * Set when a page returns a row count that is not a multiple of the requested limit, for
     * example 7 rows for a limit of 10; after that, footer pulls only show a toast. A page of 0
     * rows gives 0 % 10 == 0, so it leaves this false.
     */
    private boolean noMore;
    private String id;

    /**
     * Every reply row loaded so far, in server order; it is handed to the adapter and replaced by
     * a new list whenever index is 0.
     */
    private List<Map<String, Object>> workData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.question_other_detail);
        ((TextView)findViewById(R.id.title)).setText(R.string.question_detail);
        otherQuestionDetailsActivity = this;

        mPullToRefreshView = findViewById(R.id.pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mListView = findViewById(R.id.list);
        // The question card is added as a list header, so it scrolls together with the replies.
        LinearLayout headView = (LinearLayout) View.inflate(this, R.layout.question_other_head, null);
        mListView.addHeaderView(headView);

        Intent intent = getIntent();
        if(intent == null) {
            finish();
        } else {
            findViewById(R.id.back).setOnClickListener(this);
            findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.btn_right)).setText(R.string.replay);
            findViewById(R.id.btn_right).setOnClickListener(this);
            String[] photos;
            bitmapUtilsHead = new BitmapUtils(this);
            bitmapUtilsHead.configDefaultLoadingImage(R.drawable.default_head);
            bitmapUtilsHead.configDefaultLoadFailedImage(R.drawable.default_head);
            bitmapUtilsImg = new BitmapUtils(this);
            id = intent.getStringExtra("id");
            ((TextView)findViewById(R.id.name)).setText(intent.getStringExtra("name"));
            ((TextView)findViewById(R.id.time)).setText(Const.convert(Long.parseLong(intent.getStringExtra("time"))));
            ((TextView)findViewById(R.id.content)).setText(intent.getStringExtra("content"));
            bitmapUtilsHead.display(findViewById(R.id.head), intent.getStringExtra("icon"));
            photos = intent.getStringArrayExtra("photo_arr");
            if (photos != null) {
                // pList holds every photo URL and is passed whole to the gallery, so it can page
                // through all of them; each thumbnail adds only its own position as "current".
                final ArrayList<String> pList = new ArrayList<String>();
                Collections.addAll(pList, photos);

                int size = photos.length;
                MyLog.v(TAG, "size = "+size);
                // Only positions 0, 1 and 2 get a thumbnail view, which is made visible only when
                // a URL exists for it. A fourth URL or any later one is reachable only inside the
                // gallery through pList.
                for (int i = 0; i < size; i++) {
                    if (i==0) {
                        findViewById(R.id.img1).setVisibility(View.VISIBLE);
                        bitmapUtilsImg.display(findViewById(R.id.img1), photos[i]);
                        findViewById(R.id.img1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setClass(OtherQuestionDetailsActivity.this,GalleryUrlActivity.class);
                                intent.putStringArrayListExtra("imgs", pList);
                                intent.putExtra("current", 0);
                                startActivity(intent);
                            }
                        });
                    } else if (i==1) {
                        findViewById(R.id.img2).setVisibility(View.VISIBLE);
                        bitmapUtilsImg.display(findViewById(R.id.img2), photos[i]);
                        findViewById(R.id.img2).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setClass(OtherQuestionDetailsActivity.this,GalleryUrlActivity.class);
                                intent.putStringArrayListExtra("imgs", pList);
                                intent.putExtra("current", 1);
                                startActivity(intent);
                            }
                        });
                    } else if (i==2) {
                        findViewById(R.id.img3).setVisibility(View.VISIBLE);
                        bitmapUtilsImg.display(findViewById(R.id.img3), photos[i]);
                        findViewById(R.id.img3).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setClass(OtherQuestionDetailsActivity.this,GalleryUrlActivity.class);
                                intent.putStringArrayListExtra("imgs", pList);
                                intent.putExtra("current", 2);
                                startActivity(intent);
                            }
                        });
                    }

                }
            }
            // First page: rows starting at 0, at most 10.
            getQuestionReplies(0,10);
        }
	}
	
	@Override
	protected void onDestroy() {
        otherQuestionDetailsActivity = null;
        bitmapUtilsHead.clearMemoryCache();
        bitmapUtilsImg.clearMemoryCache();
        if (otherQuestionReplyAdapter != null) {
            otherQuestionReplyAdapter.bitmapUtilsHead.clearMemoryCache();
            otherQuestionReplyAdapter.bitmapUtilsImg.clearMemoryCache();
        }
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// For back and btn_right this class acts first; every click, handled here or not, is then
		// also passed to super.onClick.
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
        case R.id.btn_right:
            // Replying needs a login: a logged-in user gets the reply screen with this question's
            // id, and anyone else is sent to the login screen instead.
            if (MainActivity.isLogin()) {
                Intent intent = new Intent();
                intent.setClass(this, QuestionReplyActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
            break;
		default:
			break;
		}
		
		super.onClick(view);
	}

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // After a one-second delay the footer animation is ended, and then either the next page is
        // requested or, once noMore is set, only a toast is shown.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();
                if (!noMore) {
                    // The next page starts after the rows held, so a failed request is asked
                    // for again.
                    index++;
                    // Example: with 20 rows held this asks for from=20, limit=10. If workData is
                    // still null, from is 0.
                    getQuestionReplies(workData == null ? 0 : workData.size(), 10);
                } else {
                    CustomToast.show(OtherQuestionDetailsActivity.this, R.drawable.toast_worning,
                            getResources().getString(R.string.request_data_nomore));
                }
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onHeaderRefreshComplete("更新于:" + Const.convert(System.currentTimeMillis() / 1000));
                mPullToRefreshView.onHeaderRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete();
                // Resetting index and noMore makes the response replace the list instead of
                // appending to it.
                index = 0;
                noMore = false;
                getQuestionReplies(0,10);
            }
        }, 1000);
    }

    /**
     * Reloads from row 0 while keeping the loaded range. With 15 rows held it asks for from=0,
     * limit=16, so one request returns the same rows plus one more if the server has it. A full
     * 16-row answer keeps noMore false (16 % 16 == 0). With nothing loaded it falls back to the
     * first page of 10.
     */
    public void refreshData() {
        MyLog.v(TAG, "refreshData()");
        if (workData != null && workData.size() != 0) {
            index = 0;
            noMore = false;
            getQuestionReplies(0, workData.size()+1);
        } else {
            index = 0;
            noMore = false;
            getQuestionReplies(0, 10);
        }
    }

    /**
     * Without a network connection it only shows a toast and sends nothing. Otherwise it sends a
     * GET with uid, qid, from and limit in the query. The loading dialog is shown in onStart and
     * dismissed in onSuccess or onFailure, each only while the activity is still alive.
     */
    private void getQuestionReplies(final int from, final int limit) {
        MyLog.v(TAG, "getQuestionReplies()");
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning,
                    getResources().getString(R.string.please_check_network));
        } else {
            String url = TeacherConfig.QUESTION_OTHER_DETAIL_URL;
            url += "?";
            url += "uid=" + String.valueOf(MainActivity.uid) + "&";
            url += "qid=" + String.valueOf(id) + "&";
            url += "from=" + String.valueOf(from) + "&";
            url += "limit=" + String.valueOf(limit);
            final Dialog dialog = Const.createAnimationDailog(this);
            XutilsHttpClient
                    .getInstance(this)
                    .send(HttpRequest.HttpMethod.GET,
                            url, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(
                                ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);
                            if (otherQuestionDetailsActivity != null) {
                                Log.e("TAG",responseInfo.result);
                                dialog.dismiss();
                                Map<String, Object> resultMap = JsonUtil
                                        .jsonToMap(responseInfo.result);
                                if (resultMap != null) {
                                    String error;
                                    // The "error" field may arrive as text or as a number. A
                                    // number is taken as a Double and truncated, so 1.0 becomes
                                    // "1" and matches the success check below.
                                    if (resultMap.get("error") instanceof String) {
                                        error = (String) resultMap
                                                .get("error");
                                    } else {
                                        error = String
                                                .valueOf(((Double) resultMap
                                                        .get("error"))
                                                        .intValue());
                                    }
                                    MyLog.v(TAG, "error = " + error);
                                    if (error.equals("1")) {
                                        // Rows come from data.reply_arr. If that list is absent,
                                        // the list, index and noMore all stay as they were.
                                        List<Map<String, Object>> dataList = (List<Map<String, Object>>) ((Map) resultMap.get("data")).get("reply_arr");
                                        if (dataList != null) {
                                            // The remainder is taken against the limit of this
                                            // call, so refreshData's larger limit is checked
                                            // correctly too.
                                            if (dataList.size()%limit !=0) noMore = true;
                                            // The list is replaced before addList, so on a reset
                                            // only the new rows remain; on later pages the rows
                                            // are appended after the existing ones.
                                            if (index==0) workData = new ArrayList<Map<String, Object>>();
                                            JsonUtil.addList(workData, dataList);
                                            // The adapter is created once; on every later load it
                                            // is given the current workData through refreshData,
                                            // including the new list made after a reset.
                                            if (otherQuestionReplyAdapter == null)
                                                otherQuestionReplyAdapter = new OtherQuestionReplyAdapter(OtherQuestionDetailsActivity.this, workData);
                                            if (index > 0) {
                                                otherQuestionReplyAdapter.refreshData(workData);
                                            } else {
                                                // On a reset the adapter is set on the ListView
                                                // again, and both notifications are sent, so rows
                                                // from the old list are dropped.
                                                mListView.setAdapter(otherQuestionReplyAdapter);
                                                otherQuestionReplyAdapter.refreshData(workData);
                                                otherQuestionReplyAdapter.notifyDataSetInvalidated();
                                                otherQuestionReplyAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    } else {
                                        // On any other error only "user_not_login" is acted on, by
                                        // sending the user to log in again.
                                        if ("user_not_login".equals(resultMap.get("errno"))) {
                                            MainActivity.reLoginAction(otherQuestionDetailsActivity);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            MyLog.v(TAG, "onStart()");
                            if (otherQuestionDetailsActivity != null)
                                dialog.show();
                        }

                        @Override
                        public void onFailure(HttpException error,
                                              String msg) {
                            MyLog.v(TAG, "onFailure() : msg = "
                                    + msg);
                            if (otherQuestionDetailsActivity != null)
                                dialog.dismiss();
                        }
                    });
        }
    }

}
