/*
 * Lets a teacher pick one instrument to apply for, from a grid loaded from the server, and returns
 * the choice to the apply-verification screen. onCreate first builds the list of already-accepted
 * instruments from MainActivity.userMap and reads the preselected name from the intent, then
 * loadData fetches the full list on a worker thread. The worker fills mInstruments and current,
 * then posts message 0 to mHandler, which refreshes the grid on the main thread. MyAdapter, the
 * item click listener and onClick all read the same mInstruments, current and
 * mInstruments_certificated fields.
 */
package com.zenreren.instrumentpracticeteacher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.avos.avoscloud.LogUtil;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.Instrument;
import com.zenreren.instrumentpracticeteacher.utils.ActivityUtils;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交认证-选择乐器
 * @package com.zenreren.instrumentpracticeteacher
 */
public class VerifyInstrumentActivity extends BaseBackActivity implements View.OnClickListener{
	
	private TextView tv_instrument_list;
	private TextView save = null;
	/**
	 * Stays null until loadData parses the server response; meanwhile getCount returns 0, so the
	 * grid is empty.
	 */
	private List<Instrument> mInstruments = null;
	/**
	 * Holds only the ids of entries whose is_accept is "1"; both the click listener and getView
	 * compare ids against it.
	 */
	private List<Instrument> mInstruments_certificated = new ArrayList<Instrument>();
	private GridView mInstrumentGrid = null;
	/**
	 * Index into mInstruments of the highlighted cell; -1 means nothing is chosen, and save then
	 * returns no instrument.
	 */
	private int current = -1;
	private String currentInstrument = ""; // 当前选中的乐器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_instrumet);
		initViews_and_certificated_instruments();
		// Compared against Instrument.name in loadData to preselect a cell.
		currentInstrument = getIntent().getStringExtra("instrument");
		mInstrumentGrid = findViewById(R.id.instrument_grid);
		mInstrumentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Taps on an instrument that is already accepted return early, so current never
				// points at one.
				String m_id = mInstruments.get(pos).getId();
				for (int i = 0; i < mInstruments_certificated.size(); i++) {
					String id = mInstruments_certificated.get(i).id.toString();
					if (id.equals(m_id)){//已经认证过
						return;
					}
				}
				// Redraws only when the selection changes; tapping the highlighted cell again does
				// nothing.
				if (current != pos) {
					current = pos;
					((BaseAdapter) mInstrumentGrid.getAdapter()).notifyDataSetChanged();
				}
				
			}
		});
		save = findViewById(R.id.btn_right);
		save.setVisibility(View.VISIBLE);
		save.setText(R.string.save);
		save.setOnClickListener(this);
		TextView title = findViewById(R.id.title);
		title.setText(R.string.choose_instrument_title);
		findViewById(R.id.back).setOnClickListener(this);
		mInstrumentGrid.setAdapter(new MyAdapter());
		loadData();
	}
	
	/**初始化数据和控件*/
	private void initViews_and_certificated_instruments(){
		tv_instrument_list = findViewById(R.id.tv_instrument_list);
		// Each map comes from the user profile; only the keys is_accept, name and instrument_id
		// are read.
		ArrayList<Map<String,Object>> minstruments_Certification = (ArrayList<Map<String, Object>>) MainActivity.userMap.get("instrument_apply_list");
		String instrument_text = "";
		mInstruments_certificated.clear();
		for (int i = 0; i < minstruments_Certification.size(); i++) {
			Map<String,Object> instrument = minstruments_Certification.get(i);
			// Comparing via toString matches both a numeric 1 and the string "1".
			if("1".equals(instrument.get("is_accept").toString())){
				// Names are joined with three spaces and the trailing separator is kept, e.g. two
				// accepted names A and B give "A   B   ".
				instrument_text = instrument_text + instrument.get("name").toString() + "   ";//乐器名称
				Instrument instrument_ = new Instrument();
				instrument_.setId(instrument.get("instrument_id").toString());//乐器id
				mInstruments_certificated.add(instrument_);
			}
		}
		tv_instrument_list.setText(instrument_text);
	}
	
	private void loadData() {
		ExecutorService e = Executors.newCachedThreadPool();
		e.submit(new Runnable() {
			public void run() {
				// Blocking request with an empty parameter list, which is why it runs on the
				// executor and not on the main thread.
				String result = DataRetrieve.getSearchData(TeacherConfig.INSTRUMENT_LIST_URL,
						new ArrayList<>());
				LogUtil.log.e("TAG", result);
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						// Here an error value of 1 means success; any other value is logged and
						// reported through message 1.
						if (obj.getInt("error") == 1) {
							mInstruments = JSON.parseObject(obj.getString("data"), new TypeReference<List<Instrument>>(){});
							if (mInstruments != null && mInstruments.size() > 0) {
								// The loop does not break, so if two instruments share the
								// preselected name the last one wins.
								for(int i=0; i<mInstruments.size(); i++) {
									if(currentInstrument.equals(mInstruments.get(i).name)) {
										current = i;
									}
								}
								// The grid can only be refreshed on the thread that created
								// mHandler, so the worker posts a message instead of calling the
								// adapter.
								mHandler.sendEmptyMessage(0);
								
							} else {
								mHandler.sendEmptyMessage(1);
							}
						} else {
							LogUtil.log.e("errno", obj.getString("errno"));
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
	 * Created during field initialisation on the main thread, so handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case 0 :
				((BaseAdapter) mInstrumentGrid.getAdapter()).notifyDataSetChanged();
				break;
			case 1:
				LogUtil.log.e("TAG", "load instrument failed");
				break;
			default:break;
			}
		}
	};
	
	class MyAdapter extends BaseAdapter {
		public int getCount() {
			return mInstruments == null ? 0 : mInstruments.size();
		}
		
		public Object getItem(int position) {
			// Returns null; getView reads mInstruments directly by position.
			return null;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call builds a fresh TextView and discards any recycled view.
			convertView = null;
			Instrument instrument = mInstruments.get(position);
			String m_id = instrument.getId();
			convertView = new TextView(VerifyInstrumentActivity.this);
			
			TextView tv = (TextView)convertView;
			tv.setTextColor(getResources().getColor(R.color.main_bg));
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, ActivityUtils.dip2px(VerifyInstrumentActivity.this, 5),0, ActivityUtils.dip2px(VerifyInstrumentActivity.this,5));
			tv.setText(instrument.name);
			// The selected cell gets white text on the pressed background; others use the normal
			// one.
			tv.setTextColor(getResources().getColor(current == position ? R.color.white : R.color.main_bg));
			tv.setBackgroundResource(current == position ? R.drawable.verify_instrument_p : R.drawable.verify_instrument_n);
			// Runs after the selection styling, so an accepted instrument always shows the dimmed
			// colours, even at the current index.
			for (int i = 0; i < mInstruments_certificated.size(); i++) {
				String id = mInstruments_certificated.get(i).id.toString();
				if (id.equals(m_id)){//已经认证过
					tv.setBackgroundResource(R.color.main_bg_alpha);
					tv.setTextColor(0x88ffffff);
					
				}
			}
			return convertView;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_right:
			if (current != -1) {
				// Hands the name and id to the apply screen through its static instance; the
				// screen finishes whether or not anything was chosen.
				ApplyVerifyActivity.applyVerifyActivity.setInstrument(mInstruments.get(current).name, mInstruments.get(current).id);
			}
			finish();
			break;
		default:break;
		}
	}
	
	
}
