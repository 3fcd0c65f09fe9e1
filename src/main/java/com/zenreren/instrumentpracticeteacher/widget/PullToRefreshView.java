package com.zenreren.instrumentpracticeteacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.R;

/**
 * Vertical LinearLayout around one AdapterView or ScrollView (its child in the layout file) that
 * adds a header above it (refresh_header) and a footer below it (refresh_footer), both hidden.
 * Pulling down while the list is at its top shows the header; released once the whole header is
 * in view, it fires onHeaderRefresh. Pulling up while the list is at its bottom shows the footer;
 * released once the whole footer is in view, it fires onFooterRefresh. Each stays in view until
 * onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * Header and footer each move from PULL_TO_REFRESH to RELEASE_TO_REFRESH while dragged, and to
	 * REFRESHING on release past the threshold. Only the matching ...Complete call returns them to
	 * PULL_TO_REFRESH.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	/**
	 * The direction of the current gesture. startsPull sets it and release clears it.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	/** Finger movement is divided by this, so the header follows at a third of the finger's speed. */
	private static final float DRAG_RATIO = 3f;

	private final View headerView;
	private final TextView headerText;
	private final TextView headerUpdated;
	private final ProgressBar headerProgress;
	private final int headerHeight;
	private View footerView;
	private TextView footerText;
	private ProgressBar footerProgress;
	private int footerHeight;
	private AdapterView<?> adapterView;
	private ScrollView scrollView;
	private final int touchSlop;
	private float downY;
	private float lastY;
	private int pullDirection = PULL_NONE;
	private int headerState = PULL_TO_REFRESH;
	private int footerState = PULL_TO_REFRESH;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		headerText = headerView.findViewById(R.id.pull_to_refresh_text);
		headerUpdated = headerView.findViewById(R.id.tv_show_time);
		headerProgress = headerView.findViewById(R.id.pull_to_refresh_progress);
		headerHeight = measureHeight(headerView);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// A top margin of minus the height puts the header just above the visible area. This one
		// margin moves the whole column: 0 shows the header, and -(headerHeight + footerHeight)
		// shows the footer below the list.
		lp.topMargin = -headerHeight;
		// Index 0, added before the XML children exist, so the header stays above them.
		addView(headerView, 0, lp);
	}

	/**
	 * Measured with no size limit, so the natural height is known before the first layout.
	 */
	private static int measureHeight(View view) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		return view.getMeasuredHeight();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after the XML children, so the footer comes last, below the list.
		footerView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		footerText = footerView.findViewById(R.id.pull_to_load_text);
		footerProgress = footerView.findViewById(R.id.pull_to_load_progress);
		footerHeight = measureHeight(footerView);
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
		// With neither an AdapterView nor a ScrollView child, atTop and atBottom are false and no
		// pull ever starts.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView<?>) {
				adapterView = (AdapterView<?>) child;
			} else if (child instanceof ScrollView) {
				scrollView = (ScrollView) child;
			}
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			lastY = downY;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getY() - downY;
			// The gesture is taken only past touch slop, so taps and small moves stay with the
			// child. lastY is set here so the slop distance itself does not move the header.
			if (Math.abs(dy) > touchSlop && startsPull(dy)) {
				lastY = e.getY();
				return true;
			}
			break;
		}
		return false;
	}

	/** Decides whether a drag of dy starts a pull: down at the list's top or up at its bottom. */
	private boolean startsPull(float dy) {
		// No new pull starts while a refresh holds the margin.
		if (headerState == REFRESHING || footerState == REFRESHING) {
			return false;
		}
		if (dy > 0 && atTop()) {
			pullDirection = PULL_DOWN;
			return true;
		}
		if (dy < 0 && atBottom()) {
			pullDirection = PULL_UP;
			return true;
		}
		return false;
	}

	private boolean atTop() {
		if (adapterView != null) {
			// An empty adapter view has no children and counts as being at its top.
			View first = adapterView.getChildAt(0);
			return first == null || (adapterView.getFirstVisiblePosition() == 0
					&& first.getTop() >= adapterView.getPaddingTop());
		}
		return scrollView != null && scrollView.getScrollY() <= 0;
	}

	private boolean atBottom() {
		if (adapterView != null) {
			int count = adapterView.getChildCount();
			// For an empty list, count - 1 is -1, getChildAt gives null, and the list counts as
			// being at its bottom.
			View last = adapterView.getChildAt(count - 1);
			return last == null || (adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
					&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom());
		}
		if (scrollView != null) {
			View content = scrollView.getChildAt(0);
			// Example: content 2000 high in an 800 view is at the bottom from scrollY 1200.
			return content == null || content.getHeight() <= scrollView.getScrollY() + scrollView.getHeight();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch, e.g. an empty area: start tracking here.
			downY = e.getY();
			lastY = downY;
			return true;
		case MotionEvent.ACTION_MOVE:
			// A touch that began here rather than through interception still has to pass slop and
			// startsPull.
			if (pullDirection == PULL_NONE) {
				float dy = e.getY() - downY;
				if (Math.abs(dy) <= touchSlop || !startsPull(dy)) {
					return true;
				}
			}
			// Moves by the change since the previous event, not since ACTION_DOWN.
			drag(e.getY() - lastY);
			lastY = e.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			return true;
		}
		return super.onTouchEvent(e);
	}

	/** Moves the header's top margin by the damped finger movement, within the pull's range. */
	private void drag(float fingerDy) {
		// Example: a 90px finger move changes the margin by 30px.
		int margin = getHeaderTopMargin() + (int) (fingerDy / DRAG_RATIO);
		if (pullDirection == PULL_DOWN) {
			// A down-pull never hides the header further than its resting place. At margin 0 or
			// more the whole header is in view.
			margin = Math.max(margin, -headerHeight);
			setHeaderTopMargin(margin);
			setHeaderState(margin >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
		} else if (pullDirection == PULL_UP) {
			// An up-pull never moves above the resting margin. Example: header 60, footer 50; the
			// footer is fully in view from margin -110.
			margin = Math.min(margin, -headerHeight);
			setHeaderTopMargin(margin);
			setFooterState(-margin >= headerHeight + footerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
		}
	}

	private void release() {
		// Cleared first, so the next gesture starts undecided whatever happens below.
		int direction = pullDirection;
		pullDirection = PULL_NONE;
		if (direction == PULL_DOWN) {
			if (headerState == RELEASE_TO_REFRESH) {
				headerRefreshing();
			} else {
				setHeaderTopMargin(-headerHeight);
			}
		} else if (direction == PULL_UP) {
			if (footerState == RELEASE_TO_REFRESH) {
				footerRefreshing();
			} else {
				setHeaderTopMargin(-headerHeight);
			}
		}
	}

	/** Shows the header as refreshing and calls onHeaderRefresh, as a pull past the header would. */
	public void headerRefreshing() {
		setHeaderState(REFRESHING);
		// Margin 0 holds the whole header in view until onHeaderRefreshComplete.
		setHeaderTopMargin(0);
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	/** Shows the footer as loading and calls onFooterRefresh, as a pull past the footer would. */
	public void footerRefreshing() {
		setFooterState(REFRESHING);
		// Holds the footer fully in view until onFooterRefreshComplete.
		setHeaderTopMargin(-(headerHeight + footerHeight));
		if (footerListener != null) {
			footerListener.onFooterRefresh(this);
		}
	}

	/** Hides the header again after a header refresh. */
	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-headerHeight);
		setHeaderState(PULL_TO_REFRESH);
	}

	/** Hides the header and shows lastUpdated (e.g. "updated at ...") under its label from now on. */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		if (lastUpdated != null) {
			headerUpdated.setText(lastUpdated);
			headerUpdated.setVisibility(View.VISIBLE);
		} else {
			headerUpdated.setVisibility(View.GONE);
		}
		onHeaderRefreshComplete();
	}

	/** Hides the footer again after a footer refresh. */
	public void onFooterRefreshComplete() {
		setHeaderTopMargin(-headerHeight);
		setFooterState(PULL_TO_REFRESH);
	}

	private void setHeaderState(int state) {
		// Repeated states are skipped, so the label is not reset on every move.
		if (headerState == state) {
			return;
		}
		headerState = state;
		headerProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		headerText.setText(state == REFRESHING ? R.string.pull_to_refresh_refreshing_label
				: state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
	}

	private void setFooterState(int state) {
		if (footerState == state) {
			return;
		}
		footerState = state;
		footerProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		footerText.setText(state == REFRESHING ? R.string.pull_to_refresh_footer_refreshing_label
				: state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_footer_release_label
						: R.string.pull_to_refresh_footer_pull_label);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) headerView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int margin) {
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		lp.topMargin = margin;
		headerView.setLayoutParams(lp);
		invalidate();
	}
}
