package com.zenreren.instrumentpracticeteacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.R;

/**
 * Centred dialog with a title, a message, an optional check row and up to two buttons. Use:
 * new AlertDialog(ctx).builder(), then the setters, then show(). Subclasses pick another layout
 * with the same ids by setting xml_id in initXmlId(). Either button closes the dialog after its
 * listener has run; with no button set, a single OK button just closes it.
 */
public class AlertDialog {
	protected Context context;
	/** Layout inflated by builder(); initXmlId() may replace it. */
	protected int xml_id = R.layout.view_alertdialog;

	/** The check box of the check row (null when the layout has none). */
	public CheckBox checkBox;
	/** The check row holding checkBox (null when the layout has none). */
	public View layout_check;

	private Dialog dialog;
	private View view;
	private TextView txtTitle;
	private TextView txtMsg;
	private Button btnNeg;
	private Button btnPos;
	private View imgLine;
	private boolean showPos;
	private boolean showNeg;

	public AlertDialog(Context context) {
		this.context = context;
	}

	/** Hook for subclasses to set xml_id before the layout is inflated. */
	protected void initXmlId() {
	}

	/**
	 * Call this before any setter or show(): they use the views it finds.
	 */
	public AlertDialog builder() {
		// Runs first so that a subclass's xml_id is the layout inflated.
		initXmlId();
		view = LayoutInflater.from(context).inflate(xml_id, null);
		txtTitle = view.findViewById(R.id.txt_title);
		txtMsg = view.findViewById(R.id.txt_msg);
		btnNeg = view.findViewById(R.id.btn_neg);
		btnPos = view.findViewById(R.id.btn_pos);
		imgLine = view.findViewById(R.id.img_line);
		// checkBox and layout_check stay null when the layout lacks their ids. The five views
		// hidden below must exist, or the calls below throw.
		checkBox = view.findViewById(R.id.checkbox_selected);
		layout_check = view.findViewById(R.id.check_layout);
		// Everything starts hidden. The setters and show() reveal what is used.
		txtTitle.setVisibility(View.GONE);
		txtMsg.setVisibility(View.GONE);
		btnNeg.setVisibility(View.GONE);
		btnPos.setVisibility(View.GONE);
		imgLine.setVisibility(View.GONE);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// The dialog takes 85% of the screen width.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// A 1080 px wide screen gives a 918 px wide dialog.
		dialog.getWindow().setLayout((int) (dm.widthPixels * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
		return this;
	}

	/** The inflated layout, for reading extra fields (for example the e-mail field). */
	public View getView() {
		return view;
	}

	public AlertDialog setTitle(String title) {
		txtTitle.setText(title);
		// A null or empty title hides the row.
		txtTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txtMsg.setText(msg);
		txtMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
		return this;
	}

	public AlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public AlertDialog setPositiveButton(String text, OnClickListener listener) {
		// Calling a setter again replaces that button's text and listener.
		showPos = true;
		bindButton(btnPos, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, OnClickListener listener) {
		showNeg = true;
		bindButton(btnNeg, text, listener);
		return this;
	}

	private void bindButton(Button button, String text, final OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// The listener runs before dismiss, so it can still read the dialog's fields,
				// checkBox for example.
				dialog.dismiss();
			}
		});
	}

	public void show() {
		if (!showPos && !showNeg) {
			bindButton(btnPos, context.getString(R.string.ok), null);
		}
		// The positive button shows when it is set or when no button is set. The line shows only
		// when both buttons do.
		btnPos.setVisibility(showPos || !showNeg ? View.VISIBLE : View.GONE);
		btnNeg.setVisibility(showNeg ? View.VISIBLE : View.GONE);
		imgLine.setVisibility(showPos && showNeg ? View.VISIBLE : View.GONE);
		dialog.show();
	}
}
