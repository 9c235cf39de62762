/*
 * Search screen for questions that also lets the user change the car brand used in the search.
 * When the user is logged in, the brand text starts from the saved car info. The screen then
 * requests a history list of titles from the same servlet the question list uses. Submitting the
 * typed text, or tapping a history entry, opens ZiXunQicheWendaActivity with source false, that
 * title, and the brand text as shown, then closes this screen. The change-car button opens the
 * brand picker for result 3019, and the returned "pinpai" replaces the shown brand. The history
 * request itself always uses the saved brand.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

/**
 * 问答搜索，可修改汽车品牌
 */
public class ZiXunSearchActivity extends Activity implements OnClickListener {

	// view控件初始化
	private ImageButton back;
	private EditText asmNameEt;// 搜索输入框
	private Button asmNameBt;// 搜索按钮
	private Button mChangeCar;
	/**
	 * Its current text is the brand sent to the question list, so a brand picked with the
	 * change-car button applies to the next search.
	 */
	private TextView mCarInfoTv;
	private ListView asmListLv;//历史搜索记录
	/**
	 * Parsed history reply; null until a reply parses, and then read by MyAdapter and the item
	 * click handler.
	 */
	private HistroyBean mListData;
	/**
	 * Holds this activity; it is cast back to Activity for the ActivityManager calls.
	 */
	private Context mContext;
	private MyAdapter adapter;

	private void assignViews() {
		back = (ImageButton) findViewById(R.id.back);
		asmNameEt = (EditText) findViewById(R.id.asm_name_et);
		asmNameBt = (Button) findViewById(R.id.asm_name_bt);
		asmListLv = (ListView) findViewById(R.id.asm_list_lv);
		mCarInfoTv = (TextView) findViewById(R.id.asm_wodechexing_tv02);
		mChangeCar = (Button) findViewById(R.id.asm_changeche_bt);
		back.setOnClickListener(this);
		asmNameBt.setOnClickListener(this);
		mChangeCar.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zi_xun_search);
		ActivityManager.getInstance().addActivity(this);
		mContext = this;
		assignViews();

		// When not logged in, the brand text keeps whatever the layout set, and that text is what
		// searches send.
		if (MyApplication.getInstance(this).isLogin()) {
			mCarInfoTv.setText(SharedPreUtil.getValue(this,
					SharedPreUtil.CARINFO, "pinpai"));
		}
		adapter = new MyAdapter();
		asmListLv.setAdapter(adapter);
		asmListLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent();
				it.putExtra("source", false);
				// The tapped history entry's title becomes the search title; the brand comes from
				// the text view, not from the history entry.
				it.putExtra("title", mListData.getResult().get(position).getTitle());
				it.putExtra("brand", mCarInfoTv.getText().toString());
				ActivityManager.getInstance().startNextActivityWithParam(it,
						(Activity) mContext, ZiXunQicheWendaActivity.class);
				// Removed right after the list is started, the same as a typed search.
				ActivityManager.getInstance().removeActivity(
						(Activity) mContext);
			}

		});
		getHistoryData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ActivityManager.getInstance().removeActivity(this);
			break;
		case R.id.asm_name_bt:// 搜索按钮
			// Empty input is not blocked; an empty title is sent as is.
			String name = asmNameEt.getText().toString();
			Intent it = new Intent();
			it.putExtra("source", false);
			it.putExtra("title", name);
			it.putExtra("brand", mCarInfoTv.getText().toString());
			ActivityManager.getInstance().startNextActivityWithParam(it,
					(Activity) mContext, ZiXunQicheWendaActivity.class);
			ActivityManager.getInstance().removeActivity((Activity) mContext);
			break;
		case R.id.asm_changeche_bt:
			// Request code 3019 is the one handled in onActivityResult.
			startActivityForResult(
					new Intent(ZiXunSearchActivity.this,
							ZixunCarBrandActivity.class), 3019);
			break;
		}
	}

	/**
	 * Gson target for the history reply: code 0 means success, and result holds entries that each
	 * have an id and a title; totalcount and msg are parsed but not read here.
	 */
	class HistroyBean {
		class ResultEntity {
			private int mid;
			private String title;

			public void setTitle(String title) {
				this.title = title;
			}

			public void setMid(int mid) {
				this.mid = mid;
			}

			public String getTitle() {
				return title;
			}

			public int getMid() {
				return mid;
			}
		}

		private int totalcount;
		private int code;
		private String msg;
		private List<ResultEntity> result;

		public void setTotalcount(int totalcount) {
			this.totalcount = totalcount;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public void setResult(List<ResultEntity> result) {
			this.result = result;
		}

		public int getTotalcount() {
			return totalcount;
		}

		public int getCode() {
			return code;
		}

		public String getMsg() {
			return msg;
		}

		public List<ResultEntity> getResult() {
			return result;
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 for a missing reply, a null list or an empty list.
			return mListData != null && mListData.getResult() != null
					&& mListData.getResult().size() > 0 ? mListData.getResult()
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Returns the position as the id; the item click handler also indexes by position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflates item_qiyetixing, and only its item_name_tv is filled.
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_qiyetixing, null);

				holder.item_name_tv = (TextView) convertView
						.findViewById(R.id.item_name_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_name_tv.setText(mListData.getResult().get(position)
					.getTitle());
			return convertView;
		}

		private class ViewHolder {
			TextView item_name_tv;
		}
	}

	/**
	 * Requests history with type "0" as a string, an empty title, the saved brand and page 1. No
	 * progress dialog is shown for it.
	 */
	private void getHistoryData() {
		RequestParams params = new RequestParams();
		params.put("fn", "queryFuzzyQue");
		params.put("token", MyApplication.getInstance(mContext).getToken());
		params.put("title", "");
		params.put("type", "0");
		params.put("brand", SharedPreUtil.getValue(this, SharedPreUtil.CARINFO,
				"pinpai"));
		params.put("page", 1);
		MyHttpUtil
				.getInstance()
				.getClient()
				.post("http://203.0.113.8:8082/ServletInterface/servletEr",
						params, new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								DialogUtil.dismissProgressDialog();
								try {
									String result = new String(responseBody,
											"GBK");
									Log.e("result", result);
									// mListData is replaced on any non-empty reply that parses,
									// but the list is only notified when the code is 0.
									if (!TextUtils.isEmpty(result)) {
										Gson gson = new Gson();
										mListData = gson.fromJson(result,
												HistroyBean.class);
										if (mListData.getCode() == 0) {
											adapter.notifyDataSetChanged();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								DialogUtil.dismissProgressDialog();
							}
						});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent mIntent) {
		// Only RESULT_OK replies are used, and only request 3019; the picked brand replaces the
		// text that later searches send.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3019:
				mCarInfoTv.setText(mIntent.getStringExtra("pinpai"));
				break;
			}
		}
	}
}
