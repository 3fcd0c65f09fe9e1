/*
 * Loads the instrument list on a background thread, puts an "all" entry in front of it, and shows
 * the list as pages of five grid cells in a ViewPager, with one dot per page. A Handler carries
 * the result back: message 0 computes the page count and builds the dots and pages, and message 1
 * hides the whole view. Tapping a filled cell records its absolute index, highlights its name and
 * passes the instrument id to the ChooseInstrument listener. That listener comes from a
 * CoursesLibraryActivity host in onAttach or from setOnChoose.
 */
package com.zenreren.instrumentpracticeteacher.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.avos.avoscloud.LogUtil;
import com.lidroid.xutils.BitmapUtils;
import com.zenreren.instrumentpracticeteacher.CoursesLibraryActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.Instrument;
import com.zenreren.instrumentpracticeteacher.utils.ActivityUtils;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class InstrumentFragment extends Fragment {
    private ViewPager mPager = null;
    private LinearLayout mPointLayout = null;
    private List<Instrument> mInstruments = null;
    /**
     * Cells per page; every grid reports this many cells and pads the last page with invisible
     * ones.
     */
    private final int PAGESIZE = 5;
    /**
     * Number of pages, computed from the list size by getPage before the dots and grids are built.
     */
    private int page = 0;
    /**
     * Index of the page currently shown; its dot uses the selected drawable.
     */
    private int current = 0;
    private List<ImageView> points = null;
    private List<GridView> views = null;
    private ChooseInstrument mChooseInstrument = null;
    private BitmapUtils bitmapUtils = null;
    /**
     * Absolute index into mInstruments of the chosen cell; it starts at 0, the prepended "all"
     * entry, so that cell is highlighted first.
     */
    private int choose = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host becomes the listener only when it is a CoursesLibraryActivity; any other host
        // must supply one through setOnChoose before a cell is tapped.
        if (activity instanceof CoursesLibraryActivity) {
            mChooseInstrument = (ChooseInstrument) activity;
        }
    }

    public void setOnChoose(ChooseInstrument chooseInstrument) {
        mChooseInstrument = chooseInstrument;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so the
     * worker thread's messages run their view work there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    page = getPage(mInstruments.size());
                    initPoint();
                    initViewPager();
                    break;
                case 1:
                    // The view can be gone by the time the message arrives, so hiding is skipped
                    // in that case.
                    if (getView() != null) {
                        getView().setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void initPoint() {
        // Without an attached activity no dot views can be created, so nothing is built.
        if (getActivity() == null) {
            return;
        }
        // 5dp left margin between dots, converted to pixels for this screen.
        int margin = ActivityUtils.dip2px(getActivity(), 5);
        points = new ArrayList<ImageView>();
        for (int i = 0; i < page; i++) {
            ImageView img = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = margin;
            img.setImageResource((current == i ? R.drawable.ic_point_p : R.drawable.ic_point_n));
            points.add(img);
            mPointLayout.addView(img, params);
        }
    }

    private void initViewPager() {
        views = new ArrayList<GridView>();
        for (int i = 0; i < page; i++) {
            // Captured per page so each cell maps to the absolute index pageIndex * PAGESIZE +
            // position; for example, page 1, cell 2 is instrument 7.
            final int pageIndex = i;
            final GridView gridView = (GridView) View.inflate(getActivity(), R.layout.instrument_grid, null);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Padded cells are ignored: with 7 entries, page 1, cell 3 maps to 8, which is
                    // past the last index 6.
                    if (pageIndex * PAGESIZE + position <= mInstruments.size() - 1) {
                        Instrument instrument = mInstruments.get(pageIndex * PAGESIZE + position);
                        choose = pageIndex * PAGESIZE + position;
                        mChooseInstrument.onChooseInstrument(instrument.id);
                        // Only this grid is redrawn to move the highlight; other grids pick up the
                        // new choice when their page is selected.
                        BaseAdapter adapter = (BaseAdapter) gridView.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            gridView.setAdapter(new BaseAdapter() {

                @Override
                public int getCount() {
                    // Always five cells, so a short last page keeps the same grid layout as the
                    // full ones.
                    return PAGESIZE;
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
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = View.inflate(getActivity(), R.layout.instrument_page_item, null);
                    }
                    ImageView img = convertView.findViewById(R.id.icon);
                    TextView name = convertView.findViewById(R.id.name);
                    // Cells past the end of the list are made invisible rather than gone, so they
                    // still take their place in the grid.
                    if (pageIndex * PAGESIZE + position > mInstruments.size() - 1) {
                        img.setVisibility(View.INVISIBLE);
                        name.setVisibility(View.INVISIBLE);
                    } else {
                        Instrument instrument = mInstruments.get(pageIndex * PAGESIZE + position);
                        img.setVisibility(View.VISIBLE);
                        name.setVisibility(View.VISIBLE);
                        // only the leading "all" entry uses the fixed icon
                        if (pageIndex == 0 && position == 0) {
                            img.setBackgroundResource(R.drawable.ic_instrument_alltype);
                        } else {
                            bitmapUtils.display(img, instrument.image_url);
                        }
                        name.setText(instrument.name);
                        // The name's color marks whether this cell's absolute index equals the
                        // current choice.
                        name.setTextColor(getResources().getColor(choose == pageIndex * PAGESIZE + position ? R.color.main_bg : R.color.text_min_gray));
                    }
                    return convertView;
                }
            });
            views.add(gridView);
        }


        // Pages are the prebuilt grids, added and removed from the container by position, and each
        // view serves as its own key object.
        mPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView(views.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

        });

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The old page's dot is reset before current moves, so exactly one dot shows as
                // selected.
                points.get(current).setImageResource(R.drawable.ic_point_n);
                current = position;
                points.get(current).setImageResource(R.drawable.ic_point_p);
                GridView gridView = views.get(position);
                BaseAdapter adapter = (BaseAdapter) gridView.getAdapter();
                // The newly shown grid is redrawn so its highlight reflects a choice made on
                // another page.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private int getPage(int size) {
        // Rounds the page count up: 11 entries give 10 / 5 + 1 = 3 pages, and 10 entries give 9 /
        // 5 + 1 = 2 pages.
        return (size - 1) / PAGESIZE + 1;
    }

    public static InstrumentFragment getInstance() {
        return new InstrumentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Loads the image_url icons for grid cells asynchronously.
        bitmapUtils = new BitmapUtils(getActivity());
        View view = View.inflate(getActivity(), R.layout.instrument_page, null);
        mPager = view.findViewById(R.id.pager);
        mPointLayout = view.findViewById(R.id.point_layout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new pool runs the one blocking request each time the activity is created, keeping
        // network work off the main thread.
        ExecutorService service = Executors.newCachedThreadPool();
        service.submit(new Runnable() {

            @Override
            public void run() {
                String response = DataRetrieve.getSearchData(TeacherConfig.INSTRUMENT_LIST_URL, new ArrayList<>());
                LogUtil.log.e("TAG", response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // An "error" value of 1 is treated as success; any other value is logged
                        // with its "errno" and the view is hidden.
                        if (json.getInt("error") == 1) {
                            mInstruments = JSON.parseObject(
                                    json.getString("data"), new TypeReference<List<Instrument>>() {
                            });
                            // Synthetic "all" entry with an empty id, so choosing the first cell
                            // reports "" to the listener.
                            Instrument instrument = new Instrument();
                            instrument.setId("");
                            instrument.setImage_url("");
                            instrument.setName(getActivity().getString(R.string.all_text));
                            instrument.setParent_id("");
                            instrument.setSort("");
                            mInstruments.add(0, instrument);
                            Log.i("mInstruments", mInstruments.toString());
                            // The entry added just above makes the size at least one here, so
                            // message 0 is sent.
                            if (mInstruments != null && mInstruments.size() > 0) {
                                mHandler.sendEmptyMessage(0);
                            } else {
                                mHandler.sendEmptyMessage(1);
                            }
                        } else {
                            LogUtil.log.e("errno", json.getString("errno"));
                            mHandler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Receives the id of the tapped instrument, which is an empty string for the "all" entry.
     */
    public interface ChooseInstrument {
        void onChooseInstrument(String instrumentId);
    }
}
