/*
 * Stand-in for me.maxwin.view.SimpleXListView: a ListView with a pull-to-refresh header and a
 * load-more footer (plain TextViews made in code; the header is the list's first row). Dragging
 * down past a threshold while the first row shows and letting go calls onRefresh; clicking the
 * footer, or the list coming to rest with the footer on screen, calls onLoadMore. Each works only
 * while enabled, and not again until stopRefresh / stopLoadMore.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class SimpleXListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final String TEXT_PULL = "下拉刷新";
    private static final String TEXT_RELEASE = "松开刷新";
    private static final String TEXT_REFRESHING = "正在刷新...";
    private static final String TEXT_LOAD_MORE = "加载更多";
    private static final String TEXT_LOADING = "正在加载...";

    private TextView headerText;
    private TextView footerText;
    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float lastY = -1;
    private int pulled;
    private int threshold;
    private int basePadding;

    public SimpleXListView(Context context) {
        super(context);
        init(context);
    }

    public SimpleXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        threshold = (int) (60 * density);
        basePadding = (int) (12 * density);

        headerText = makeText(context, TEXT_PULL);
        headerText.setVisibility(View.GONE);
        addHeaderView(wrap(context, headerText), null, false);

        footerText = makeText(context, TEXT_LOAD_MORE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(wrap(context, footerText), null, false);

        super.setOnScrollListener(this);
    }

    private TextView makeText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, basePadding, 0, basePadding);
        return view;
    }

    private static View wrap(Context context, View child) {
        LinearLayout box = new LinearLayout(context);
        box.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return box;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            refreshing = false;
            hideHeader();
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        loadingMore = false;
        footerText.setText(TEXT_LOAD_MORE);
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void stopRefresh() {
        refreshing = false;
        hideHeader();
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerText.setText(TEXT_LOAD_MORE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            pulled = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            if (lastY < 0) {
                lastY = ev.getRawY();
            }
            float dy = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (pulled > 0 || dy > 0)) {
                pulled = Math.max(0, pulled + (int) (dy / 2));
                headerText.setText(pulled >= threshold ? TEXT_RELEASE : TEXT_PULL);
                headerText.setPadding(0, basePadding + pulled, 0, basePadding);
                headerText.setVisibility(pulled > 0 ? View.VISIBLE : View.GONE);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (pulled > 0 && !refreshing) {
                if (pulled >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh();
                } else {
                    hideHeader();
                }
            }
            pulled = 0;
            lastY = -1;
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        refreshing = true;
        headerText.setText(TEXT_REFRESHING);
        headerText.setPadding(0, basePadding, 0, basePadding);
        headerText.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void hideHeader() {
        headerText.setText(TEXT_PULL);
        headerText.setPadding(0, basePadding, 0, basePadding);
        headerText.setVisibility(View.GONE);
    }

    private void startLoadMore() {
        if (!pullLoadEnable || loadingMore || listener == null) {
            return;
        }
        loadingMore = true;
        footerText.setText(TEXT_LOADING);
        listener.onLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
