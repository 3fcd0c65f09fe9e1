package com.zenreren.instrumentpracticeteacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.R;

/**
 * Dialog for searching students by name (layout search_student_dialog). The search button (or the
 * keyboard's search key) closes it and hands the trimmed word to CheckResult; an empty word means
 * "all students".
 */
public class SearchDialog extends Dialog implements View.OnClickListener {

	public interface CheckResult {
		void onCheckOk(String word);
	}

	private final CheckResult checkResult;
	private final EditText searchET;

	public SearchDialog(Context context, CheckResult checkResult) {
		super(context, R.style.FunctionDialog);
		this.checkResult = checkResult;
		View view = View.inflate(context, R.layout.search_student_dialog, null);
		searchET = view.findViewById(R.id.search_et);
		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed; other actions keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		view.findViewById(R.id.search).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		setContentView(view);
		// Cancelling, by a tap outside or the cancel button, never calls checkResult.
		setCanceledOnTouchOutside(true);
	}

	/** Puts the current search word into the field, with the cursor at its end. */
	public void setEditText(String word) {
		// null shows an empty field.
		searchET.setText(word == null ? "" : word);
		searchET.setSelection(searchET.getText().length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			search();
			break;
		case R.id.cancel:
			dismiss();
			break;
		}
	}

	private void search() {
		String word = searchET.getText().toString().trim();
		// The dialog is dismissed before the callback, so it is already closed when onCheckOk
		// runs. An empty word is still passed on.
		dismiss();
		if (checkResult != null) {
			checkResult.onCheckOk(word);
		}
	}
}
