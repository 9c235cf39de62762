/*
 * Shows one vehicle repair record. onCreate reads the record id, company name, plate, mid and date
 * from the launching Intent, binds the views and calls getDatas. getDatas posts a request and,
 * when the response code is 0, fills the header text, five fee totals, an expandable parts list,
 * four flat lists and a pie chart. All of these read the decoded mDataList, so no adapter and no
 * setData call may run before a successful response. openInfo posts a second request asking for
 * the record to be made public and, on success, raises the shown reminder count and disables its
 * button.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.CommonBean;
import cn.zalterix.bean.ERecordDetailBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.view.MyExpandableListView;
import cn.zalterix.view.MyListView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

public class CarERecordDetailActivity extends Activity {

	private Context mContext;

	/**
	 * Parallel arrays built by setExpData, with one row per entry of getMas(). groups holds each
	 * entry's title, children holds that entry's six display values, and xiangmuming holds the
	 * label for each value at the same index.
	 */
	private String[] groups;
	private String[][] children;
	private String[][] xiangmuming;

	private ImageButton back;
	private MyExpandableListView mExplistview;
	private MyListView mGongshiListview,mWxzdListview,mJcListview,mJgListview;
	/**
	 * Values copied from the launching Intent's extras and sent with both requests; any extra that
	 * is missing stays null.
	 */
	private String pid,name,carno,mid,date;
	/**
	 * Decoded response of getDatas. It is null until the first response arrives and is read by
	 * every adapter, by setData and by openInfo.
	 */
	private ERecordDetailBean mDataList;

	private TextView zhenduanfei;
	private TextView aceGongdanbianhaoTv, aceChepaihaoTv, aceLichengshuTv,
			aceJinchangshijianTv, aceChuchangshijianTv, jiagongfei;
	private TextView cailiaofei,gongshifei,jiancefei;
	private Button aceGongkaiBt;
	private LinearLayout cailiaofeiLl,gongshifeiLl,gongshifeiLl1,zhenduanfeiLl,jiancefeiLl,jiagongfeiLl;

	/**
	 * Slice labels for the pie chart. Their order must match the order of the five entries and the
	 * five colors that setData adds, index 0 through 4.
	 */
	protected String[] mParties = new String[] { "配件总金额", "诊断总金额", "检测总金额",
			"加工总金额", "合计工时费" };

	private MyExpAdapter adapter;
	private GongshiAdapter gongshiAdapter;
	private WeixiuAdapter weixiuAdapter;
	private JcAdapter jcAdapter;
	private JgAdapter jgAdapter;
	/**
	 * Shows the reminder count from the getDatas response, or that count plus one after openInfo
	 * succeeds.
	 */
	private TextView ace_count_tv;

	/**
	 * Must run after setContentView, because each lookup searches the inflated layout. A field
	 * whose id is absent from that layout stays null.
	 */
	private void assignViews() {
		back = (ImageButton) findViewById(R.id.back);

		aceGongdanbianhaoTv = (TextView) findViewById(R.id.ace_gongdanbianhao_tv);
		aceChepaihaoTv = (TextView) findViewById(R.id.ace_chepaihao_tv);
		aceLichengshuTv = (TextView) findViewById(R.id.ace_lichengshu_tv);
		aceJinchangshijianTv = (TextView) findViewById(R.id.ace_jinchangshijian_tv);
		aceChuchangshijianTv = (TextView) findViewById(R.id.ace_chuchangshijian_tv);
		mExplistview = (MyExpandableListView) findViewById(R.id.ace_danganexplist_el);
		

		aceGongkaiBt = (Button) findViewById(R.id.ace_gongkai_bt);

		mGongshiListview = (MyListView) findViewById(R.id.ace_gongshilistview_lv);
		mWxzdListview =(MyListView) findViewById(R.id.ace_wxzd_lv);
		mJcListview =(MyListView) findViewById(R.id.ace_jc_lv);
		mJgListview =(MyListView) findViewById(R.id.ace_jg_lv);
		ace_count_tv = (TextView) findViewById(R.id.ace_count_tv);

		cailiaofei = (TextView) findViewById(R.id.cailiaofei_tv);
		gongshifei =(TextView) findViewById(R.id.gonshifei_tv);
		zhenduanfei = (TextView) findViewById(R.id.zhenduanfei_tv);
		jiancefei = (TextView) findViewById(R.id.jiancefei_tv);
		jiagongfei = (TextView) findViewById(R.id.jiagongfei_tv);
		
		cailiaofeiLl =(LinearLayout) findViewById(R.id.cailiaofei_ll);
		gongshifeiLl =(LinearLayout) findViewById(R.id.gongshifei_ll);
		gongshifeiLl1 =(LinearLayout) findViewById(R.id.gongshifei1_ll);
		zhenduanfeiLl =(LinearLayout) findViewById(R.id.zhenduanfei_ll);
		jiancefeiLl =(LinearLayout) findViewById(R.id.jiancefei_ll);
		jiagongfeiLl =(LinearLayout) findViewById(R.id.jiagongfei_ll);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_erecord_detail);
		ActivityManager.getInstance().addActivity(this);
		mContext = CarERecordDetailActivity.this;
		assignViews();
		Intent intent = getIntent();
		pid =intent.getStringExtra("pid");
		name =intent.getStringExtra("name");
		carno=intent.getStringExtra("carNo");
		mid=intent.getStringExtra("mid");
		date=intent.getStringExtra("date");
		// The adapters are created here but attached only inside the success branch of getDatas,
		// because each getCount dereferences mDataList.
		adapter = new MyExpAdapter();
		gongshiAdapter =new GongshiAdapter();
		weixiuAdapter =new WeixiuAdapter();
		jcAdapter =new JcAdapter();
		jgAdapter=new JgAdapter();
		// The request completes asynchronously, so mChart, which is assigned at the end of
		// onCreate, is already set by the time the response handler configures the chart.
		getDatas();
		// The back button does nothing here except hand this activity to
		// ActivityManager.removeActivity.
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityManager.getInstance().removeActivity(
						CarERecordDetailActivity.this);
			}
		});
		aceGongkaiBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openInfo();
			}
		});
		mChart = (PieChart) findViewById(R.id.chart1);
	}
	/**
	 * Posts a reminder for the record identified by pid, tagged with the company name, plate and
	 * date from the Intent and a fixed content string. The success path reads the count from
	 * mDataList, so this expects getDatas to have succeeded first; otherwise the exception is
	 * caught and only printed.
	 */
	private void openInfo() {
		RequestParams params =new RequestParams();
		params.put("fn", "submitOpenWarn");
		params.put("token", MyApplication.getInstance(CarERecordDetailActivity.this).getToken());
		params.put("mid", mid);
		params.put("mname", name);
		params.put("cph", carno);
		params.put("wxdate", date);
		params.put("content","请公开");
		params.put("pid", pid);
		// The progress dialog opened in onStart is dismissed in both onSuccess and onFailure, so
		// it closes whatever the outcome.
		MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(CarERecordDetailActivity.this, "请稍等...", true);
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				DialogUtil.dismissProgressDialog();
				try {
					// The body is decoded as GBK before being parsed as JSON, and an empty body is
					// treated the same as a network failure.
					String result =new String(arg2,"GBK");
					Log.e("result", result);
					if (TextUtils.isEmpty(result)) {
						Toast.makeText(CarERecordDetailActivity.this, "请求失败，请重试！",Toast.LENGTH_SHORT).show();
					} else {
						Gson gson =new Gson();
						CommonBean bean =gson.fromJson(result, CommonBean.class);
						// On code 0 the displayed count is the server's count plus one, so a count
						// of "4" shows 5. The button is then greyed and disabled so the same
						// record cannot be reminded again from this screen.
						if (bean.getCode()==0) {
							ace_count_tv.setText("已有"+(Integer.parseInt(mDataList.getResult().getCount())+1)+"位车主提醒过该企业信息公开");
							aceGongkaiBt.setBackgroundResource(R.drawable.shapegrey);
							aceGongkaiBt.setEnabled(false);
							Toast.makeText(CarERecordDetailActivity.this, "提醒公开成功！", Toast.LENGTH_SHORT).show();
						}else {
							// Any other code shows the server's message; because of the string
							// concatenation, a null message appears as the text "null".
							Toast.makeText(CarERecordDetailActivity.this, ""+bean.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				DialogUtil.dismissProgressDialog();
				Toast.makeText(CarERecordDetailActivity.this, "请求失败，请重试！",Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Fetches the record by pid and fills the whole screen from that single response, including
	 * the header, fee totals, lists, reminder count and pie chart.
	 */
	private void getDatas() {
		RequestParams params =new RequestParams();
		params.put("fn", "getErecordInfo");
		params.put("token", MyApplication.getInstance(CarERecordDetailActivity.this).getToken());
		params.put("id", pid);
		MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(CarERecordDetailActivity.this, "请稍等...", true);
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				DialogUtil.dismissProgressDialog();
				try {
					// Decoded as GBK, the same as in openInfo; an empty body shows the failure
					// toast and leaves the screen unfilled.
					String result =new String(arg2,"GBK");
					Log.e("result", "result:"+result);
					if (TextUtils.isEmpty(result)) {
						Toast.makeText(CarERecordDetailActivity.this, "请求失败，请重试！",Toast.LENGTH_SHORT).show();
					} else {
						Gson gson =new Gson();
						// mDataList is replaced by every parsed response before its code is
						// checked, including responses whose code is not 0.
						mDataList =gson.fromJson(result, ERecordDetailBean.class);
						if (mDataList.getCode()==0) {
							aceGongdanbianhaoTv.setText("企业名称："+name);
							aceChepaihaoTv.setText("车牌号："+mDataList.getResult().getMain().getCph());
							aceLichengshuTv.setText("工单编号：\n"+mDataList.getResult().getMain().getGdhm());
							// Only the first ten characters of each date are shown. A shorter or
							// null date throws here; the outer catch prints the exception, and the
							// fields after this line stay unfilled.
							aceJinchangshijianTv.setText("进厂时间："+mDataList.getResult().getMain().getJcrq().substring(0, 10));
							aceChuchangshijianTv.setText("出厂时间："+mDataList.getResult().getMain().getCcrq().substring(0, 10));
							
							cailiaofei.setText("￥"+String.valueOf(mDataList.getResult().getMain().getPjzje()));
							gongshifei.setText("￥"+String.valueOf(mDataList.getResult().getMain().getHjgsf()));
							zhenduanfei.setText("￥"+String.valueOf(mDataList.getResult().getMain().getZdzje()));
							jiancefei.setText("￥"+String.valueOf(mDataList.getResult().getMain().getJczje()));
							jiagongfei.setText("￥"+String.valueOf(mDataList.getResult().getMain().getJgzje()));
							ace_count_tv.setText("已有"+mDataList.getResult().getCount()+"位车主提醒过该企业信息公开");
							
							// setExpData attaches the parts adapter only when getMas() has
							// entries. The four flat lists are attached unconditionally, and each
							// hides its own section from getCount when it is empty.
							setExpData();
							mGongshiListview.setAdapter(gongshiAdapter);
							mWxzdListview.setAdapter(weixiuAdapter);
							mJcListview.setAdapter(jcAdapter);
							mJgListview.setAdapter(jgAdapter);
							
							// These five amounts are read again in setData. The center text shows
							// their plain sum: for example 300 + 100 + 0 + 100 + 500 gives
							// "1000.0", since a double is concatenated.
							double pjzje =mDataList.getResult().getMain().getPjzje();
	  						double zdzje = mDataList.getResult().getMain().getZdzje();
	  						double jczje = mDataList.getResult().getMain().getJczje();
	  						double jgzje = mDataList.getResult().getMain().getJgzje();
	  						double hjzje = mDataList.getResult().getMain().getHjgsf();
	  						double totalhj=pjzje+zdzje+jczje+jgzje;
	  						// Any exception while configuring the chart is dropped here, so a
	  						// chart failure does not affect the text and lists already filled
	  						// above.
	  						try {
	  							totalhj+=hjzje;
	  							// With percent values on, the chart converts each slice to its
	  							// share of the total before PercentFormatter formats it. Because
	  							// setData already passes fractions that sum to 1, the shares stay
	  							// the same, for example 0.3 is shown as 30.
	  							mChart.setUsePercentValues(true);
	  			  				mChart.setDescription("");
	  			  				mChart.setExtraOffsets(5, 10, 5, 5);
	  			  				mChart.setCenterText("总费用\n" + totalhj);
	  			  				mChart.setDragDecelerationFrictionCoef(0.95f);
	  			  				// Must run before the loop below, which iterates over the data
	  			  				// sets that setData installs on mChart.
	  			  				setData(mParties.length, 100f);
	  			  				mChart.setDrawCenterText(true);
	  			  				mChart.setDrawSliceText(false);
	  			  				mChart.setDrawHoleEnabled(true);
	  			  				for (DataSet<?> set : mChart.getData().getDataSets()) {
	  			  					set.setDrawValues(true);
	  			  				}
	  						} catch (Exception e) {
	  						}
						}else {
							Toast.makeText(CarERecordDetailActivity.this, "请求失败，请重试！",Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				DialogUtil.dismissProgressDialog();
				arg3.printStackTrace();
				Toast.makeText(CarERecordDetailActivity.this, "请求失败，请重试！",Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Rebuilds the three parallel arrays from getMas(). When the list is null or empty, it hides
	 * the parts section and returns without attaching the expandable adapter, leaving groups,
	 * children and xiangmuming as they were.
	 */
	private void setExpData() {
		if (mDataList.getResult().getMas()==null||mDataList.getResult().getMas().size()<=0) {
			cailiaofeiLl.setVisibility(View.GONE);
			return;
		}else {
			cailiaofeiLl.setVisibility(View.VISIBLE);
		}
		groups = new String[mDataList.getResult().getMas().size()];
		// Six columns per entry, matching the six labels written into xiangmuming below;
		// getChildrenCount therefore reports 6 for every group.
		children = new String[mDataList.getResult().getMas().size()][6];
		xiangmuming =new String[mDataList.getResult().getMas().size()][6];
		for (int i = 0; i < mDataList.getResult().getMas().size(); i++) {
			groups[i] = mDataList.getResult().getMas().get(i).getPjmc();
		}
		for (int i = 0; i < mDataList.getResult().getMas().size(); i++) {
			children[i][0] =mDataList.getResult().getMas().get(i).getPjmc();
			children[i][1] =String.valueOf(mDataList.getResult().getMas().get(i).getCpgg());
			children[i][2] =mDataList.getResult().getMas().get(i).getDw();
			children[i][3] =String.valueOf(mDataList.getResult().getMas().get(i).getSl());
			children[i][4] =String.valueOf(mDataList.getResult().getMas().get(i).getDj());
			children[i][5] =mDataList.getResult().getMas().get(i).getBjbh();
			
			xiangmuming[i][0] ="材料名称";
			xiangmuming[i][1] ="厂牌规格";
			xiangmuming[i][2] ="单位";
			xiangmuming[i][3] ="数量";
			xiangmuming[i][4] ="单价";
			xiangmuming[i][5] ="备件编号";
		}
		// Attached only after the arrays are complete, because the adapter indexes all three by
		// group position.
		mExplistview.setAdapter(adapter);
	}

	/**
	 * Each group row shows one parts entry's title and a computed total. Expanding the group lists
	 * that entry's six label/value pairs taken from xiangmuming and children.
	 */
	private class MyExpAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return groups == null ? 0 : groups.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Every row of children has length 6. The null check covers the period before
			// setExpData has built the arrays.
			return children == null ? 0 : children[groupPosition].length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return children[groupPosition][childPosition];
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			// A recycled row carries its GroupViewHolder in its tag, so only a new row inflates
			// the layout and looks up its views.
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = LayoutInflater.from(CarERecordDetailActivity.this)
						.inflate(R.layout.item_group_dangan, null);
				holder.groupNameTv = (TextView) convertView
						.findViewById(R.id.item_totalname_tv);
				holder.groupPriceTv =(TextView) convertView.findViewById(R.id.item_jiage_tv);
				holder.groupArraw = (ImageView) convertView
						.findViewById(R.id.item_jiantou_iv);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder)  convertView.getTag();
			}
			// The arrow image is set on every bind, because a recycled row may come from a group
			// in the other expanded state.
			if (isExpanded) {
				holder.groupArraw.setBackgroundResource(R.drawable.arrawupblack);
			} else {
				holder.groupArraw.setBackgroundResource(R.drawable.arrawdownblack);
			}
			
			holder.groupNameTv.setText(groups[groupPosition]);
			// The group total is column 3 multiplied by column 4 of the same entry; for example
			// "3" and "12.5" give 37.5. A null or non-numeric value makes parseDouble throw while
			// the row is being drawn.
			double totalprice=Double.parseDouble(children[groupPosition][3])*Double.parseDouble(children[groupPosition][4]);
			holder.groupPriceTv.setText(""+totalprice);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = LayoutInflater.from(CarERecordDetailActivity.this).inflate(R.layout.item_child_dangan, null);
				holder.childNameTv = (TextView) convertView.findViewById(R.id.item_childname_tv);
				holder.childPriceTv =(TextView) convertView.findViewById(R.id.item_childjiage_tv);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			// The label and the value come from the same position in xiangmuming and children, so
			// each child row pairs a column name with that entry's value.
			holder.childNameTv.setText(xiangmuming[groupPosition][childPosition]);
			holder.childPriceTv.setText(children[groupPosition][childPosition]);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Caches a group row's views in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	private class GroupViewHolder {
		private TextView groupNameTv,groupPriceTv;
		private ImageView groupArraw;
	}

	private class ChildViewHolder {
		private TextView childNameTv, childPriceTv;
	}
	
	/**
	 * Lists the getWh() entries, four fields per row. getCount also shows or hides both related
	 * containers, so the section's visibility follows the data each time the list asks for its
	 * size.
	 */
	private class GongshiAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			if (mDataList.getResult().getWh()==null||mDataList.getResult().getWh().size()<=0) {
				gongshifeiLl.setVisibility(View.GONE);
				gongshifeiLl1.setVisibility(View.GONE);
				return 0;
			}else {
				gongshifeiLl.setVisibility(View.VISIBLE);
				gongshifeiLl1.setVisibility(View.VISIBLE);
				return mDataList.getResult().getWh().size();
			}
		}

		@Override
		public Object getItem(int position) {
			// No item object is exposed; getView reads mDataList directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			GongshiViewHolder holder;
			if (view == null) {
				holder = new GongshiViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.item_gongshiqingdan, null);
				holder.item_dzda_wxxm_tv = (TextView) view.findViewById(R.id.item_dzda_wxxm_tv);
				holder.item_dzda_gsdj_tv = (TextView) view.findViewById(R.id.item_dzda_gsdj_tv);
				holder.item_dzda_jsgs_tv = (TextView) view.findViewById(R.id.item_dzda_jsgs_tv);
				holder.item_dzda_je_tv = (TextView) view.findViewById(R.id.item_dzda_je_tv);
				view.setTag(holder);
			} else {
				holder = (GongshiViewHolder) view.getTag();
			}
			
			// Prefixing with "" turns a null field into the text "null" instead of passing null to
			// setText.
			holder.item_dzda_wxxm_tv.setText(""+mDataList.getResult().getWh().get(position).getWxxm());
			holder.item_dzda_gsdj_tv.setText(""+String.valueOf(mDataList.getResult().getWh().get(position).getGsdj()));
			holder.item_dzda_jsgs_tv.setText(""+String.valueOf(mDataList.getResult().getWh().get(position).getJsgs()));
			holder.item_dzda_je_tv.setText(""+String.valueOf(mDataList.getResult().getWh().get(position).getJe()));
			return view;
		}
		
	}
	
	private class GongshiViewHolder{
		private TextView item_dzda_wxxm_tv,item_dzda_gsdj_tv,item_dzda_jsgs_tv,item_dzda_je_tv;
	}
	/**
	 * 维修诊断项目列表适配器
	 */
	private class WeixiuAdapter extends BaseAdapter{
		/**
		 * As in GongshiAdapter, this also toggles its section container, showing it only when
		 * getWxs() has entries.
		 */
		@Override
		public int getCount() {
			if (mDataList.getResult().getWxs()==null||mDataList.getResult().getWxs().size()<=0) {
				zhenduanfeiLl.setVisibility(View.GONE);
				return 0;
			}else {
				zhenduanfeiLl.setVisibility(View.VISIBLE);
				return mDataList.getResult().getWxs().size();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			WeixiuViewHolder holder;
			if (view == null) {
				holder = new WeixiuViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.item_weixiuzhenduan, null);
				holder.item_name_tv = (TextView) view.findViewById(R.id.item_name_tv);
				holder.item_jine_tv = (TextView) view.findViewById(R.id.item_jine_tv);
				view.setTag(holder);
				} else {
					holder = (WeixiuViewHolder) view.getTag();
				}
			holder.item_name_tv.setText(mDataList.getResult().getWxs().get(position).getZdxm());
			holder.item_jine_tv.setText(""+String.valueOf(mDataList.getResult().getWxs().get(position).getZdxmje()));
			return view;
		}
		
	}
	private class WeixiuViewHolder{
		private TextView item_name_tv,item_jine_tv;
	}
	/**
	 * 检测项目列表适配器
	 */
	private class JcAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			if (mDataList.getResult().getJcs()==null||mDataList.getResult().getJcs().size()<=0) {
				jiancefeiLl.setVisibility(View.GONE);
				return 0;
			}else {
				jiancefeiLl.setVisibility(View.VISIBLE);
				return mDataList.getResult().getJcs().size();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// WeixiuViewHolder is reused because this adapter inflates the same
			// item_weixiuzhenduan layout.
			WeixiuViewHolder holder;
			if (view == null) {
				holder = new WeixiuViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.item_weixiuzhenduan, null);
				holder.item_name_tv = (TextView) view.findViewById(R.id.item_name_tv);
				holder.item_jine_tv = (TextView) view.findViewById(R.id.item_jine_tv);
				view.setTag(holder);
			} else {
				holder = (WeixiuViewHolder) view.getTag();
			}
			holder.item_name_tv.setText(mDataList.getResult().getJcs().get(position).getJcxm());
			holder.item_jine_tv.setText(""+String.valueOf(mDataList.getResult().getJcs().get(position).getJcxmje()));
			return view;
		}
		
	}
	
	/**
	 * 加工项目列表适配器
	 */
	private class JgAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			if (mDataList.getResult().getJgs()==null||mDataList.getResult().getJgs().size()<=0) {
				jiagongfeiLl.setVisibility(View.GONE);
				return 0;
			}else {
				jiagongfeiLl.setVisibility(View.VISIBLE);
				return mDataList.getResult().getJgs().size();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			WeixiuViewHolder holder;
			if (view == null) {
				holder = new WeixiuViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.item_weixiuzhenduan, null);
				holder.item_name_tv = (TextView) view.findViewById(R.id.item_name_tv);
				holder.item_jine_tv = (TextView) view.findViewById(R.id.item_jine_tv);
				view.setTag(holder);
			} else {
				holder = (WeixiuViewHolder) view.getTag();
			}
			holder.item_name_tv.setText(mDataList.getResult().getJgs().get(position).getJgxm());
			holder.item_jine_tv.setText(""+String.valueOf(mDataList.getResult().getJgs().get(position).getJgje()));
			return view;
		}
		
	}
	
	/**
	 * Assigned at the end of onCreate and configured only from the getDatas response handler.
	 */
	private PieChart mChart;

	/**
	 * 设置圆弧数据
	 * @param count
	 * @param range
	 */
	private void setData(int count, float range) {

		// Called with count 5, so each label is used once in order; the modulo repeats the labels
		// only if count exceeds their number.
		ArrayList<String> xVals = new ArrayList<String>();

		for (int i = 0; i < count; i++) {
			xVals.add(mParties[i % mParties.length]);
		}

		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		// Reads the same five amounts as getDatas, in the order matching mParties.
		double pjzje = mDataList.getResult().getMain().getPjzje();
		double zdzje = mDataList.getResult().getMain().getZdzje();
		double jczje = mDataList.getResult().getMain().getJczje();
		double jgzje = mDataList.getResult().getMain().getJgzje();
		double hjzje = mDataList.getResult().getMain().getHjgsf();
		double totalhj=pjzje+zdzje+jczje+jgzje+hjzje;
		// Each entry is that amount's fraction of the sum: 300, 100, 0, 100, 500 give 0.3, 0.1, 0,
		// 0.1, 0.5 at x-indexes 0 to 4. If the sum is zero or negative, no entries are added and
		// no division takes place, so the chart receives an empty data set.
		if (totalhj>0) {
			yVals1.add(new Entry((float) (pjzje / totalhj), 0));
			yVals1.add(new Entry((float) (zdzje / totalhj), 1));
			yVals1.add(new Entry((float) (jczje / totalhj), 2));
			yVals1.add(new Entry((float) (jgzje / totalhj), 3));
			yVals1.add(new Entry((float) (hjzje / totalhj), 4));
		}

		PieDataSet dataSet = new PieDataSet(yVals1, "图例说明");
		dataSet.setSliceSpace(2f);
		dataSet.setSelectionShift(5f);

		ArrayList<Integer> colors = new ArrayList<Integer>();

		// One color per slice, applied in entry order, so the first color belongs to mParties[0].
		colors.add(Color.rgb(54, 172, 208));
		colors.add(Color.rgb(255, 0, 0));
		colors.add(Color.rgb(0, 255, 255));
		colors.add(Color.rgb(116, 183, 78));
		colors.add(Color.rgb(255, 220, 155));

		dataSet.setColors(colors);

		// Labels pair with entries by x-index, so label i names the entry added with index i.
		PieData data = new PieData(xVals, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(11f);
		data.setValueTextColor(Color.BLUE);
		mChart.setData(data);

		// undo all highlights
		mChart.highlightValues(null);

		// Forces a redraw so the new data and the cleared highlights appear on screen.
		mChart.invalidate();
	}

	private SpannableString generateCenterSpannableText() {

		SpannableString s = new SpannableString("总费用\n 25000");
		
		return s;
	}
}
