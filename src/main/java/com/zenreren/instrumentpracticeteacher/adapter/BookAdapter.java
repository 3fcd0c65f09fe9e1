/*
 * Lists books, each row a map of fields, showing cover, title and author; tapping any part of a
 * row opens BookDetailsActivity for that book. When the adapter is built for collected books, a
 * long press on any part asks for confirmation and then passes the book's ids and row position to
 * the courses fragment's deleteBook. Row views are recycled through a Holder in the view's tag.
 * Every listener is re-bound on each getView so that it captures the row's current position.
 */
package com.zenreren.instrumentpracticeteacher.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zenreren.instrumentpracticeteacher.BookDetailsActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.fragment.CoursesFragment;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;

import java.util.List;
import java.util.Map;

public class BookAdapter extends BaseAdapter {
	/** 用于作为打印的TAG。 */
	private String TAG = CheckingHomeworkAdapter.class.getSimpleName();

	/**
	 * Cached row count, updated only in the constructor and in refreshData, so a list changed in
	 * place is not reflected until it is passed to refreshData.
	 */
	private int size;
	private Activity activity;
	private List<Map<String, Object>> datas;
	public BitmapUtils bitmapUtils;
	/**
	 * Set only in the constructor, so recycled rows from one adapter either always or never carry
	 * the long-press delete listeners.
	 */
	private boolean isCollected;

	public BookAdapter(Activity activity, List<Map<String, Object>> datas, boolean isCollected) {
		MyLog.v(TAG, "BookAdapter()");
		this.activity = activity;
		this.datas = datas;
		this.size = datas.size();
		this.isCollected = isCollected;
		bitmapUtils = new BitmapUtils(activity);
	}

	/**
	 * 刷新数据
	 */
	public void refreshData(List<Map<String, Object>> datas) {
		this.datas = datas;
		this.size = datas.size();
		// 刷新适配器
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return size;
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

		Holder holder;
		if (convertView == null) {
			// 由于布局比较全面，所以在获取当前条目的对象时，需要将布局文件转换成对象
			convertView = View.inflate(parent.getContext(), R.layout.book_item, null);
			// 每一个条目都需要保存此此条目中的所有记录控件对象
			holder = new Holder();
			holder.bookIconIV = convertView.findViewById(R.id.book_icon);
			holder.titleTV = convertView.findViewById(R.id.title);
			holder.gradeTV = convertView.findViewById(R.id.grade);
			holder.authorTV = convertView.findViewById(R.id.author);
			holder.numTV = convertView.findViewById(R.id.download_num);
			holder.deleteLL = convertView.findViewById(R.id.delete);
			// 同控件对象一起存储在Tag中
			convertView.setTag(holder);
		} else { // 读取缓存
			holder = (Holder) convertView.getTag();
		}
		// Rows come with different keys: the title is read from "name" and, when that is absent,
		// from "book_name".
		String title = (String) datas.get(position).get("name");
		if (title == null) {
			title = (String) datas.get(position).get("book_name");
		}
		holder.titleTV.setText(title);
		// The author template's "#" is replaced by the author field.
		holder.authorTV.setText(activity.getString(R.string.author).replace("#", (String) datas.get(position).get("author")));

		// Same fallback as the title: "cover", else "logo".
		String coverPath = (String) datas.get(position).get("cover");
		if (coverPath == null) {
			coverPath = (String) datas.get(position).get("logo");
		}
		bitmapUtils.display(holder.bookIconIV, coverPath);
		// Because each listener captures this call's position, re-binding them here keeps a
		// recycled row pointing at the book it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDetails(position);
			}
		});
		holder.bookIconIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDetails(position);
			}
		});
		holder.titleTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDetails(position);
			}
		});
		holder.gradeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDetails(position);
			}
		});
		holder.authorTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDetails(position);
			}
		});
		holder.numTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDetails(position);
			}
		});

		// Long-press handlers go on the row and on each child, matching the click handlers, so a
		// long press anywhere on a collected row opens the delete dialog; returning true stops the
		// same press from also counting as a tap.
		if (isCollected) { // 如果是收藏的曲目，需要长按删除
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					deleteDialog(position);
					// Returning true consumes the long press, so the release does not also open the
					// details.
					return true;
				}
			});
			holder.bookIconIV.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					deleteDialog(position);
					return true;
				}
			});
			holder.titleTV.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					deleteDialog(position);
					return true;
				}
			});
			holder.gradeTV.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					deleteDialog(position);
					return true;
				}
			});
			holder.authorTV.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					deleteDialog(position);
					return true;
				}
			});
			holder.numTV.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					deleteDialog(position);
					return true;
				}
			});

		}
		return convertView;
	}

	/**
	 * Builds a confirmation dialog in which only the positive button deletes.
	 */
	private void deleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.is_sure_collect));
		builder.setTitle(activity.getString(R.string.hint));
		builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The ids are read when the user confirms, so the list must still hold the same
				// book at this position. The fragment is reached through its static
				// coursesFragment field, which must be set by then.
				CoursesFragment.coursesFragment.deleteBook((String) datas.get(position).get("book_id"), (String) datas.get(position).get("collect_id"), position);
			}
		});

		// Cancel needs no work, because an AlertDialog button dismisses the dialog after its
		// listener runs.
		builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.create().show();

	}

	/**
	 * 跳转到曲目详情界面
	 */
	private void gotoDetails(final int position) {
		Intent intent = new Intent();
		intent.setClass(activity, BookDetailsActivity.class);
		// Rows without "book_id" carry a numeric "id" whose string form may be decimal, so it is
		// parsed as a double and truncated; for example, "12.0" gives 12 and the extra "12".
		if (datas.get(position).get("book_id") == null) {
			intent.putExtra("id", String.valueOf((int) Double.parseDouble(datas.get(position).get("id").toString())));
		} else {
			intent.putExtra("id", (String) datas.get(position).get("book_id"));
		}
		// Tells the details screen whether the book came from the collection list.
		intent.putExtra("collected", isCollected);
		activity.startActivity(intent);
	}

	/**
	 * 每一个条目需要记录的内容，在布局文件中找到的一些控件
	 */
	private final class Holder {
		ImageView bookIconIV;
		TextView titleTV;
		TextView gradeTV; // 难度
		TextView authorTV; // 作者
		TextView numTV; // 下载次数
		LinearLayout deleteLL;
	}
}
