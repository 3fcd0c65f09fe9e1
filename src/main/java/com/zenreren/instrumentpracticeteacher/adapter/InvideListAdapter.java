/*
 * Lists binding requests with an avatar and a sentence that depends on each request's status, and
 * lets the teacher accept or refuse the pending ones. The hosting activity must implement
 * OnHandlerBind. The adapter posts the teacher's choice to the server through DataRetrieve, and
 * when the JSON reply carries error 1 it calls onApply or onReject so the activity can react, for
 * example by passing new data to refreshData. Avatars load through a BitmapUtils built here, which
 * shows a default head image while loading and on failure.
 */
package com.zenreren.instrumentpracticeteacher.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenreren.instrumentpracticeteacher.MainActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.BindingHistory;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;
import com.zenreren.instrumentpracticeteacher.widget.CircularImage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InvideListAdapter extends BaseAdapter {
    private String TAG = InvideListAdapter.class.getSimpleName();
    private Activity activity;
    private List<BindingHistory> bindingHistories;
    /**
     * Public, so callers can reach the same image loader with its default images.
     */
    public BitmapUtils bitmapUtils;

    /**
     * Taken from the activity in the constructor; it is told the result of a successful accept or
     * refuse request.
     */
    private OnHandlerBind onHandlerBind = null;

    /**
     * Implemented by the hosting activity; each method runs only after the server replies with
     * error 1 for the matching request.
     */
    public interface OnHandlerBind {
        public abstract void onApply();

        public abstract void onReject();
    }
    public InvideListAdapter(Activity activity, List<BindingHistory> bindingHistories) {
        MyLog.v(TAG, "StudentsAdapter()");
        this.activity = activity;
        // The cast throws ClassCastException unless the activity implements OnHandlerBind, so only
        // such activities can host this adapter.
        this.onHandlerBind = (OnHandlerBind) activity;
        this.bindingHistories = bindingHistories;
        bitmapUtils = new BitmapUtils(activity);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_head);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);
    }

    public void refreshData(List<BindingHistory> bindingHistories) {
        this.bindingHistories = bindingHistories;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter may be built or refreshed with null.
        return bindingHistories == null ? 0 : bindingHistories.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyLog.v(TAG, "getView() : position = " + position + ", convertView = " + convertView);

        // info is final so the click listeners below can capture this row's request id.
        final BindingHistory info = bindingHistories.get(position);
        Holder holder = null;

        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.invide_history_item, null);
            holder = new Holder();
            holder.headIV = convertView.findViewById(R.id.head);
            holder.content = convertView.findViewById(R.id.content);
            holder.agree = convertView.findViewById(R.id.agree);
            holder.reject = convertView.findViewById(R.id.reject);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        MyLog.e("TAG", info.status);

        // The avatar from shead_icon loads asynchronously, and the default head shows while it
        // loads or if it fails.
        bitmapUtils.display(holder.headIV, info.shead_icon);
        
        // Status "0" means pending: "#" in the template is replaced with the student's name, and
        // both buttons are shown with listeners bound to this row's id. status must be non-null or
        // equals throws.
        if(info.status.equals("0"))
        {
        	holder.content.setText(activity.getString(R.string.invide_text).replace("#",info.sname));
        	holder.agree.setVisibility(View.VISIBLE);
        	holder.reject.setVisibility(View.VISIBLE);
        	holder.agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    apply(info.id);
                }
            });
        	holder.reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    reject(info.id);
                }
            });
        }else if(info.status.equals("1")){
        	// Status "1" shows the agreed text with the buttons hidden. A recycled row keeps its
        	// old listeners, but they cannot be tapped while the buttons are gone.
        	holder.content.setText(activity.getString(R.string.agree_text).replace("#",info.sname));
        	holder.agree.setVisibility(View.GONE);
        	holder.reject.setVisibility(View.GONE);
        }else{
        	// Any other status, including unknown values, shows the rejected text.
        	holder.content.setText(activity.getString(R.string.reject_text).replace("#",info.sname));
        	holder.agree.setVisibility(View.GONE);
        	holder.reject.setVisibility(View.GONE);
        }
        
        return convertView;
    }

    private final class Holder {
        CircularImage headIV;
        TextView content;
        TextView agree;
        TextView reject;
    }
    
    /**
     * Posts the request id and the current teacher's uid, taken from MainActivity.uid and turned
     * into text, to the accept endpoint as body parameters.
     */
    private void apply(String id){
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        params.addBodyParameter("tid", "" + MainActivity.uid);

        DataRetrieve.post(activity, TeacherConfig.USER_APPLY_BINDING, params,
                new RequestCallBack<String>() {
                    // Network failures are ignored, so the activity gets no callback and the row
                    // keeps its buttons.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // An empty reply is not parsed. Otherwise the JSON "error" field must be
                        // an int, and only the value 1 calls onApply; a missing or non-int field
                        // throws JSONException, which is printed and ends the callback.
                        if (!TextUtils.isEmpty(responseInfo.result)) {
                            MyLog.e(TAG, responseInfo.result);
                            try {
                                JSONObject json = new JSONObject(responseInfo.result);
                                int error = json.getInt("error");
                                if (error == 1) {
                                    onHandlerBind.onApply();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
   
    /**
     * Sends the same parameters as apply, but to the refuse endpoint; only a reply with error 1
     * calls onReject.
     */
    private void reject(String id){
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        params.addBodyParameter("tid", "" + MainActivity.uid);

        DataRetrieve.post(activity, TeacherConfig.USER_REJECT_BINDING, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (!TextUtils.isEmpty(responseInfo.result)) {
                            MyLog.e(TAG, responseInfo.result);
                            try {
                                JSONObject json = new JSONObject(responseInfo.result);
                                // Same check as in apply: any value other than 1, or a parse
                                // error, leaves the activity uninformed.
                                int error = json.getInt("error");
                                if (error == 1) {
                                    onHandlerBind.onReject();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
}
