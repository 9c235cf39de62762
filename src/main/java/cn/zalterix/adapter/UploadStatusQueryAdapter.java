/*
 * Lists uploaded accident cases, showing the time, address, both plate numbers, the case number
 * and a status text. The list can be replaced or extended through notifyDataSetChanged(data,
 * queryType), and rows are built by createView with a ViewHolder stored in their tag.
 */
package cn.zalterix.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalterix.R;
import cn.zalterix.bean.UploadHttpBean;

import java.util.ArrayList;
import java.util.List;

public class UploadStatusQueryAdapter extends BaseAdapter {
	private Context context;
	private List<UploadHttpBean.ResultEntity> fastQueryList=new ArrayList<UploadHttpBean.ResultEntity>();
	private LayoutInflater inflater;	//初始化LayOutInflater
	private ProgressDialog progressDialog;

	public UploadStatusQueryAdapter(Context context, List<UploadHttpBean.ResultEntity> fastQueryList){
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.fastQueryList = fastQueryList;

	}
	/**
	 * With status true, the entries are copied into the adapter's own list, so later appends leave
	 * the caller's list untouched; with status false, the caller's list is shared directly.
	 */
	public UploadStatusQueryAdapter(Context context, List<UploadHttpBean.ResultEntity> fastQueryList,boolean status){
		this.context=context;
		inflater=LayoutInflater.from(context);
		if(status){
			this.fastQueryList.addAll(fastQueryList);
		}else {
			this.fastQueryList = fastQueryList;
		}
	}
	/**
	 * 下拉刷新,上拉加载更多的数据
	 * @param data 更多或者下拉刷新的数据
	 * @param queryType true 表示的是点击查看更多的 false表示下拉刷新
	 */
	public void notifyDataSetChanged(List<UploadHttpBean.ResultEntity> data,boolean queryType) {
		// Appends when loading more, and also when the current list is empty; a null list, or a
		// refresh, takes the new list instead.
		if(fastQueryList!=null&&(queryType||fastQueryList.size()<=0)){//如果是点击查看更多就把更多的数据装在集合里
			this.fastQueryList.addAll(data);
		}else{
			// After a refresh the adapter holds the caller's list itself, so a later load-more
			// appends into that same list object.
			this.fastQueryList=data;	//点击刷新直接把数据赋值给集合
		}
		super.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// The count treats a null list as empty; getItem and getView do not check for null and
		// rely on positions below this count.
		return fastQueryList == null ? 0 : fastQueryList.size();
	}

	@Override
	public Object getItem(int position) {
		return fastQueryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		// Only a missing convertView gets a newly built row; either way the holder comes from the
		// tag that createView sets.
		if (convertView==null){
			convertView=createView();
		}
		ViewHolder holder=(ViewHolder)convertView.getTag();
		//进行赋值咯
		holder.accTime.setText(fastQueryList.get(i).getAcciTime().substring(0,fastQueryList.get(i).getAcciTime().length()-3));
		holder.accAddress.setText(fastQueryList.get(i).getAcciAddress());
		holder.accMine.setText(fastQueryList.get(i).getCarNo());
		holder.accOther.setText(fastQueryList.get(i).getOtherCarNum());
		holder.accNo.setText(fastQueryList.get(i).getAcciNumber());
		// Status code 3 shows fixed text in green. Any other code shows the description, and
		// appending "" turns a null description into the text "null".
		if (fastQueryList.get(i).getAcciStatus()==3){
			holder.accStatus.setText("已定责");
			holder.accStatus.setTextColor(Color.rgb(0,187,154));
		}else {
			holder.accStatus.setText(fastQueryList.get(i).getAcciDecripse()+"");
			holder.accStatus.setTextColor(Color.BLACK);
		}
		Log.e("123","source:"+fastQueryList.get(i).getSourceType());

		return convertView;
	}


	/**
	 * getView fills only the six labelled text views; the other views found in createView keep
	 * whatever the layout gives them.
	 */
	class ViewHolder{
		TextView accTime,	//出险时间
				accAddress,	//出险地点
				accMine,	//我的车牌
				accOther,	//对方车牌
				accNo,		//案件号
				accStatus,	//案件状态
				zhuangtaitxt,
				zhuangtaitxt03;



		Button	 repair,report,dingsun,dingsun2,dingsun3;
		RelativeLayout dingsunll;
	}
	/**
	 * Inflates one row without a parent and stores its filled holder as the tag that getView reads
	 * back.
	 */
	private View createView(){
		View view=inflater.inflate(R.layout.list_uploadaccistatus,null);
		ViewHolder holder=new ViewHolder();
		holder.accTime=(TextView)view.findViewById(R.id.list_acci_time);
		holder.accAddress=(TextView)view.findViewById(R.id.list_acci_address);
		holder.accMine=(TextView)view.findViewById(R.id.list_my_carnum);
		holder.accOther=(TextView)view.findViewById(R.id.list_other_carnum);
		holder.accNo=(TextView)view.findViewById(R.id.list_acci_accino);
		holder.accStatus=(TextView)view.findViewById(R.id.list_acci_status);
		holder.dingsun=(Button)view.findViewById(R.id.dingsunbt01);
		holder.dingsun2=(Button)view.findViewById(R.id.dingsunbt02);
		holder.dingsun3=(Button)view.findViewById(R.id.dingsunbt03);
		holder.zhuangtaitxt=(TextView)view.findViewById(R.id.dingsuntv02);
		holder.zhuangtaitxt03=(TextView)view.findViewById(R.id.dingsuntv03);
		holder.dingsunll=(RelativeLayout)view.findViewById(R.id.keyidingsunll);
		view.setTag(holder);
		return view;
	}



}
