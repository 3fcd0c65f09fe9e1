/*
 * Builds a full-width sheet pinned to the screen's bottom, whose rows are TextViews added one by
 * one into the layout's content column. builder() creates the Dialog and finds that column, so it
 * must run before setCancelable, addSheetItem or show, which all use those fields. Each row fixes
 * its index when it is added.
 */
package com.zenreren.instrumentpracticeteacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.R;

/**
 * Bottom sheet with a list of items and a cancel button (layout view_actionsheet). Use:
 * new ActionSheetDialog(ctx).builder(), addSheetItem(...) for each item, then show(). A tap on an
 * item closes the sheet and then calls its listener with the item's position (0 for the first item
 * added).
 */
public class ActionSheetDialog {

	/**
	 * Each constant holds a colour resource id that addSheetItem resolves when it colours a row's
	 * text.
	 */
	public enum SheetItemColor {
		Blue(R.color.actionsheet_blue), Red(R.color.actionsheet_red);

		private final int colorRes;

		SheetItemColor(int colorRes) {
			this.colorRes = colorRes;
		}

		public int getColorRes() {
			return colorRes;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private final Context context;
	private Dialog dialog;
	private LinearLayout content;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The sheet's minimum width is the full screen width in pixels, and cancel just closes the
		// dialog.
		view.setMinimumWidth(dm.widthPixels);
		content = view.findViewById(R.id.lLayout_content);
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Bottom-left gravity with zero x and y offsets and MATCH_PARENT width make the window
		// span the screen's bottom edge.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		// The index is the number of views already in content, taken before this row is added;
		// with two rows present, the third gets 2.
		final int which = content.getChildCount();
		TextView item = new TextView(context);
		item.setText(text);
		item.setTextSize(18);
		item.setGravity(Gravity.CENTER);
		// A null colour falls back to Blue.
		item.setTextColor(context.getResources().getColor((color == null ? SheetItemColor.Blue : color).getColorRes()));
		StateListDrawable bg = new StateListDrawable();
		// The pressed state is added before the empty state set, which matches every state, so a
		// pressed row turns gray and otherwise stays white.
		bg.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(context.getResources().getColor(R.color.actionsheet_gray)));
		bg.addState(new int[0], new ColorDrawable(context.getResources().getColor(R.color.white)));
		item.setBackgroundDrawable(bg);
		// The row height is 50dp in pixels; at density 2.0 it is 100.
		int height = (int) (50 * context.getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		if (which > 0) {
			lp.topMargin = 1; // a one-pixel gap shows the sheet's background as a divider
		}
		item.setLayoutParams(lp);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet closes before the listener runs, and a null listener just closes it.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(which);
				}
			}
		});
		content.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
