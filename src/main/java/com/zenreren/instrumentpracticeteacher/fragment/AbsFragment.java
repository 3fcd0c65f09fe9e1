package com.zenreren.instrumentpracticeteacher.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A tab or page fragment: its view is made once from getViewId() (getRootView when that is 0) and
 * bound by init(); later onCreateView calls hand the same view back.
 */
public abstract class AbsFragment extends Fragment {
	protected Activity activity;
	protected View view;

	protected abstract int getViewId();

	protected abstract void init();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built and init() is run only once per instance; a later onCreateView reuses
		// it, first taking it out of its old parent, since adding a view that still has a parent
		// throws.
		if (view == null) {
			view = getViewId() == 0 ? getRootView(activity) : inflater.inflate(getViewId(), container, false);
			init();
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	/**
	 * The view of a fragment that has no layout (getViewId() == 0).
	 */
	protected View getRootView(Activity activity) {
		return new FrameLayout(activity);
	}

	public View findViewById(int id) {
		// Works only after onCreateView has made the view; before that, view is null.
		return view.findViewById(id);
	}
}
