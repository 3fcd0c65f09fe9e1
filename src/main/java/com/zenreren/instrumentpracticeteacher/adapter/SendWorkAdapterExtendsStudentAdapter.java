/*
 * Keeps StudentsAdapter's student rows but overrides gotoStudent, so choosing a row opens a
 * SendWorkDialog for that student's sid.
 */
package com.zenreren.instrumentpracticeteacher.adapter;

import android.app.Activity;

import com.zenreren.instrumentpracticeteacher.entity.StudentInfo;
import com.zenreren.instrumentpracticeteacher.widget.SendWorkDialog;

import java.util.List;

public class SendWorkAdapterExtendsStudentAdapter extends StudentsAdapter{

	public SendWorkAdapterExtendsStudentAdapter(Activity activity,
			List<StudentInfo> studentData) {
		super(activity, studentData);
	}

	@Override
	protected void gotoStudent(int position) {
		// activity and studentData are the fields inherited from StudentsAdapter.
		SendWorkDialog sendWorkDialog = new SendWorkDialog(activity);
		sendWorkDialog.show();
		sendWorkDialog.setSid(studentData.get(position).sid);
	}

}
