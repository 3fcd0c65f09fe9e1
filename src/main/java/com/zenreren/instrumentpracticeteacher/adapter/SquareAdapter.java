/*
 * Backs a scrolling list of square posts. Each row shows a work's status, course and book names,
 * view, like and comment counts, the student's name and an avatar. getView binds a recycled row
 * and tags its like and comment areas with the row position. One shared click listener reads that
 * tag: for a logged-in user it either posts a like or opens the details screen, and otherwise it
 * opens the login screen. A successful like changes the Square in the shared list in place, then
 * calls notifyDataSetChanged so the row redraws from the new data.
 */
package com.zenreren.instrumentpracticeteacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.LogUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenreren.instrumentpracticeteacher.LoginActivity;
import com.zenreren.instrumentpracticeteacher.MainActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.SquareDetailsActivity;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.Square;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SquareAdapter extends BaseAdapter {
	/**
	 * Held by reference: doZan changes its elements in place, and getCount reads its current size
	 * on every call.
	 */
	private ArrayList<Square> squares;
	private Context context;
	/**
	 * One listener serves every row's ll_like and ll_comment. It depends on getView having stored
	 * the row position as each view's tag.
	 */
	private View.OnClickListener itemOnclickListener;
	/**
	 * Created once per adapter from the constructor's context and reused for every row's avatar.
	 */
	private BitmapUtils bitmapUtils = null;

	public SquareAdapter(Context context, ArrayList<Square> squares) {
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
		this.squares = squares;
		itemOnclickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs the Integer position tag that getView sets on ll_like and ll_comment.
				int pos = (Integer) v.getTag();
				// The login check comes before the switch, so a logged-out tap on either area
				// opens LoginActivity instead.
				if (MainActivity.isLogin()) {
					switch (v.getId()) {
					case R.id.ll_like:
						doZan(pos);
						break;

					case R.id.ll_comment:
						doComment(pos);
						break;

					default:
						break;
					}
				} else {
					Intent intent = new Intent(SquareAdapter.this.context, LoginActivity.class);
					SquareAdapter.this.context.startActivity(intent);
				}

			}
		};
	}

	/**
	 * Passes the task id under "workId" and the whole Square under "square". Intent accepts the
	 * Square object only if it is Serializable or Parcelable.
	 */
	protected void doComment(int pos) {
		Intent i = new Intent(context, SquareDetailsActivity.class);
		i.putExtra("workId", squares.get(pos).getTask_id());
		i.putExtra("square", squares.get(pos));
		context.startActivity(i);

	}

	/**
	 * Returns without a request when the list is null, pos is past the end, the item is null, or
	 * it is already liked (if_zan is "1"). Otherwise it POSTs task_id to TASK_ZAN.
	 */
	protected void doZan(final int pos) {
		if (squares != null && squares.size() > pos) {
			Square square = squares.get(pos);
			if (square != null) {
				String if_zan = square.getIf_zan();
				if (!"1".equals(if_zan)) {
					String task_id = square.getTask_id();
					RequestParams params = new RequestParams();
					params.addBodyParameter("task_id", task_id);
					DataRetrieve.post(context, TeacherConfig.TASK_ZAN, params,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// A failure only logs, so the like state stays unset and the
									// user can tap again.
									LogUtil.log.i("onFailure");
								}

								@Override
								public void onSuccess(ResponseInfo<String> response) {
									try {
										JSONObject jsonObject = new JSONObject(
												response.result);
										// optString gives an empty string when errno is absent, so
										// a response without errno counts as a new like.
										String errno = jsonObject
												.optString("errno");
										// Only count the like locally when the server did not report it as a duplicate
										if (!"is_zaned".equals(errno)) {
											squares.get(pos).setIf_zan("1");
											
											// The count is kept as a string. For example, "4" is
											// parsed to 4, incremented to 5 and stored back as
											// "5". A non-numeric value makes Integer.valueOf throw
											// NumberFormatException.
											String zan_time = squares.get(pos).getZan_times();
											int zan_time_int = Integer.valueOf(zan_time) + 1;
											squares.get(pos).setZan_times(zan_time_int + "");
											// Redraws so the row picks up the good_2 icon and the
											// new count.
											notifyDataSetChanged();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

				}
			}
		}
	}

	@Override
	public int getCount() {
		return squares.size();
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
		Holder holder;

		// Inflates only when there is no view to recycle. The Holder is stored in the tag, so
		// findViewById runs once per inflated row.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.lv_main_square_item, null);
			holder = new Holder();
			holder.tv_state = (TextView) convertView
					.findViewById(R.id.tv_state);
			holder.tv_name = convertView.findViewById(R.id.tv_name);
			holder.tv_disc = convertView.findViewById(R.id.tv_disc);
			holder.tv_show = convertView.findViewById(R.id.tv_show);
			holder.tv_like = convertView.findViewById(R.id.tv_like);
			holder.tv_feed = convertView.findViewById(R.id.tv_feed);
			holder.tv_student_name = (TextView) convertView
					.findViewById(R.id.tv_student_name);
			holder.iv_square_icon = (ImageView) convertView
					.findViewById(R.id.iv_square_icon);
			holder.iv_zan = convertView.findViewById(R.id.iv_zan);
			holder.ll_like = (LinearLayout) convertView
					.findViewById(R.id.ll_like);
			holder.ll_comment = (LinearLayout) convertView
					.findViewById(R.id.ll_comment);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The raw status is shown first. The three known codes then replace it with a fixed label
		// and a matching background, and any other code stays as raw text.
		holder.tv_state.setText(squares.get(position).getWork_status());
		if ("not_claim".equals(squares.get(position).getWork_status())) {
			holder.tv_state.setText("未认领");
			holder.tv_state.setBackgroundResource(R.drawable.btn_not_claim);
		} else if ("corrected".equals(squares.get(position).getWork_status())) {
			holder.tv_state.setText("已批改");
			holder.tv_state.setBackgroundResource(R.drawable.btn_corrected);
		} else if ("claimed".equals(squares.get(position).getWork_status())) {
			holder.tv_state.setText("已认领");
			holder.tv_state.setBackgroundResource(R.drawable.btn_claimed);
		}

		// Both branches set the icon, so a recycled row never keeps another item's like state.
		if ("1".equals(squares.get(position).getIf_zan())) {
			holder.iv_zan.setImageResource(R.drawable.good_2);
		} else {
			holder.iv_zan.setImageResource(R.drawable.good);

		}
		holder.tv_name.setText(squares.get(position).getCourse_name());
		holder.tv_disc.setText(squares.get(position).getBook_name());
		holder.tv_show.setText(squares.get(position).getView_times());
		holder.tv_like.setText(squares.get(position).getZan_times());
		// Listeners and position tags are set on every bind because row views are reused across
		// positions.
		holder.ll_like.setOnClickListener(itemOnclickListener);
		holder.ll_like.setTag(position);
		holder.ll_comment.setOnClickListener(itemOnclickListener);
		holder.ll_comment.setTag(position);
		holder.tv_feed.setText(squares.get(position).getComment_times());
		holder.tv_student_name.setText(squares.get(position).getStudent_name());

		// default_head is shown while the avatar loads and if loading fails.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_head);
		bitmapUtils.display(holder.iv_square_icon, squares.get(position)
				.getStudent_head_icon());

		return convertView;
	}

	/**
	 * Caches one inflated row's child views so rebinding skips view lookups.
	 */
	private final class Holder {
		TextView tv_state;
		TextView tv_name;
		TextView tv_disc;
		TextView tv_show;
		TextView tv_feed;
		TextView tv_like;

		TextView tv_student_name;

		LinearLayout ll_like;
		LinearLayout ll_comment;
		ImageView iv_square_icon;
		ImageView iv_zan;
	}
}
