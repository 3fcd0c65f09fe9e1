/*
 * Reuses the students list screen unchanged except for its adapter, which becomes a
 * SendWorkAdapterExtendsStudentAdapter built over the inherited studentData.
 */
package com.zenreren.instrumentpracticeteacher;

import com.zenreren.instrumentpracticeteacher.adapter.SendWorkAdapterExtendsStudentAdapter;
import com.zenreren.instrumentpracticeteacher.widget.PullToRefreshView;

public class SendWorkActivity extends StudentsListActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener
{


	@Override
	protected void initmAdapter()
	{
		studentsAdapter = new SendWorkAdapterExtendsStudentAdapter(SendWorkActivity.this, studentData);
	}


}
