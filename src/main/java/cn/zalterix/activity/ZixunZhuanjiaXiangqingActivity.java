/*
 * Shows one expert's profile, taken from the intent extra "data", above a paged list of that
 * expert's answered questions loaded from a servlet. onCreate inflates the profile header, adds it
 * to the ListView as a header view, fills it from the bean and requests the first page. Pull-down
 * resets page to 1 and pull-up increments it, and both then call getDates, whose response either
 * replaces mBodyDatas or appends to its question list before the adapter is notified. The four
 * header buttons open an offer web page, start an external navigation app toward stored
 * coordinates, open the question form, or toggle following through setGuanzhu. page and isLoadMore
 * are shared between the pull callbacks and the response handlers, which read isLoadMore to choose
 * between appending and replacing and to pick which loading indicator to stop.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.CommonBean;
import cn.zalterix.bean.ZixunTiaoZhuanDetail;
import cn.zalterix.bean.ZixunZhuanjiaList;
import cn.zalterix.bean.ZixunZhuanjiaxiangqingList;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.view.CircleNetImageView;
import cn.zalterix.view.PullToRefreshView;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.apache.http.Header;

public class ZixunZhuanjiaXiangqingActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener, View.OnClickListener {

    private PullToRefreshView mPullToRefreshView = null;
    private ListView mListView = null;
    /**
     * Page number sent with each query. It starts at 1, is reset to 1 by pull-down and incremented
     * by pull-up, and is decremented again when a pull-up request fails.
     */
    private int page = 1;
    /**
     * Set true by a footer load and false by a header refresh. The response handlers read it to
     * choose between appending and replacing the list, and which pull indicator to finish.
     */
    private boolean isLoadMore = false;

    private CircleNetImageView azhUserlogo;
    private Button azhYouhuiBt;
    private Button azhQiyeBt;
    private Button azhZixunBt;
    private Button azhGuanzhuBt;
    private TextView azhXingmingTv;
    private LinearLayout azhZiliaoLl;
    private ImageView azhLine01Iv;
    private LinearLayout azhShuliangLl;
    private ImageView azhLine02Iv;
    private TextView azhTadehuidaTv;
    private TextView azh_zhiweiming_tv;
    private TextView azh_shanchangpinpai_tv;
    private TextView azh_shanchanglingyu_tv;
    private TextView azh_zhuanjiajieshao_tv;
    private TextView azh_datiliang_tv;
    private TextView ach_cainalv_tv;
    /**
     * Stays null until the first successful response, so getCount returns 0 until then. Later
     * pages are appended to its question list in place.
     */
    private ZixunZhuanjiaxiangqingList mBodyDatas;
    /**
     * Expert bean from the launching intent. The header, the buttons and both requests read it,
     * and its follow flag is updated after a successful toggle.
     */
    private ZixunZhuanjiaList.ResultEntity mData;
    private MyAdapter adapter;
    /**
     * Action code chosen by setGuanzhu and read again in its success handler to decide which way
     * the flag and button text change.
     */
    private String type;

    
    /**
     * Header widgets are looked up on the inflated header view, but the pull container and list
     * are looked up through the activity's content view, so this must run after setContentView. It
     * also registers the activity as click listener for the four header buttons.
     */
    private void assignViews(View view) {
    	azhUserlogo = (CircleNetImageView) view.findViewById(R.id.azh_userlogo);
		azhYouhuiBt = (Button) view.findViewById(R.id.azh_youhui_bt);
		azhQiyeBt = (Button) view.findViewById(R.id.azh_qiye_bt);
		azhZixunBt = (Button) view.findViewById(R.id.azh_zixun_bt);
		azhGuanzhuBt = (Button) view.findViewById(R.id.azh_guanzhu_bt);
		azhXingmingTv = (TextView) view.findViewById(R.id.azh_xingming_tv);
		azhZiliaoLl = (LinearLayout) view.findViewById(R.id.azh_ziliao_ll);
		azhLine01Iv = (ImageView) view.findViewById(R.id.azh_line01_iv);
		azhShuliangLl = (LinearLayout) view.findViewById(R.id.azh_shuliang_ll);
		azhLine02Iv = (ImageView) view.findViewById(R.id.azh_line02_iv);
		azhTadehuidaTv = (TextView) view.findViewById(R.id.azh_tadehuida_tv);
		azh_zhiweiming_tv = (TextView) view.findViewById(R.id.azh_zhiweiming_tv);
		azh_shanchangpinpai_tv = (TextView) view.findViewById(R.id.azh_shanchangpinpai_tv);
		azh_shanchanglingyu_tv = (TextView) view.findViewById(R.id.azh_shanchanglingyu_tv);
		azh_zhuanjiajieshao_tv = (TextView) view.findViewById(R.id.azh_zhuanjiajieshao_tv);
		azh_datiliang_tv = (TextView) view.findViewById(R.id.azh_datiliang_tv);
		ach_cainalv_tv = (TextView) view.findViewById(R.id.ach_cainalv_tv);        

        
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
        mListView = (ListView) findViewById(R.id.lstv);
        
        azhYouhuiBt.setOnClickListener(this);
        azhQiyeBt.setOnClickListener(this);
        azhZixunBt.setOnClickListener(this);
        azhGuanzhuBt.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can only be requested before
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zixun_zhuanjia_xiangqing);
        ActivityManager.getInstance().addActivity(this);

        // Inflated without a parent because the ListView adopts it as a header view below.
        View headView = LayoutInflater.from(this).inflate(R.layout.head_zixun_zhuanjiaxingqing, null);

        assignViews(headView);
		mData = (ZixunZhuanjiaList.ResultEntity) getIntent().getSerializableExtra("data");
		
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        mPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        mPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        
        // Added before setAdapter, which older platform versions require for header views.
        mListView.addHeaderView(headView);
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        
        // The avatar is loaded only when the value is non-empty and contains "http"; otherwise the
        // view keeps its layout default.
        if(!TextUtils.isEmpty(mData.getHeadpic())&&mData.getHeadpic().contains("http")){
        	azhUserlogo.setImageUrl(mData.getHeadpic(), BitmapCache.getImageloader(this));//头像
        }
        azhXingmingTv.setText(mData.getName());//姓名
        azh_zhiweiming_tv.setText(mData.getZwmc());//职位名称
        azh_shanchangpinpai_tv.setText(mData.getScpp());//擅长品牌
        azh_shanchanglingyu_tv.setText(mData.getScly());//擅长领域
        azh_zhuanjiajieshao_tv.setText(mData.getSummary());//专家介绍
        azh_datiliang_tv.setText(mData.getDtNum());//答题量
        // The adoption rate is shown with a percent sign appended, e.g. a value of 85 displays as
        // "85%".
        ach_cainalv_tv.setText(mData.getCnl()+"%");//采纳率
        
        // Only a flag of 1 counts as followed; any other value shows the follow label.
        if(mData.getIscoll()==1){
        	azhGuanzhuBt.setText("已关注");
        }else{
        	azhGuanzhuBt.setText("关注");
        }
        
        // First load: page is 1 and isLoadMore is false, so a successful response replaces
        // mBodyDatas and the header indicator is finished.
        getDates();
    }

	@Override
    public void onClick(View view) {
        switch (view.getId()) {
        
            case R.id.azh_youhui_bt: {         	//优惠活动按钮
                // The offer page opens only when the value contains "http"; any other value makes
                // the tap do nothing.
                if (mData.getYhhd().contains("http")) {//要打开的优惠活动页    
               		Intent it = new Intent();
            		it.putExtra("url", mData.getYhhd());
            		ActivityManager.getInstance().startNextActivityWithParam(it, this, ShowWebActivity.class);
                }
                break;
            }
            case R.id.azh_qiye_bt: {//企业按钮：用高德地图导航到企业位置
                try {
                	// The value is read as "lat,lon", e.g. "31.2,121.5" gives latitude 31.2 and
                	// longitude 121.5. A null value, a missing comma or a non-numeric part throws,
                	// and the catch below shows the empty-coordinates toast instead.
                	String[] gps = mData.getQyjjurl().split(",");
                    LatLng endLatlon = new LatLng(Double.parseDouble(gps[0]), Double.parseDouble(gps[1]));
                    
                    // The app is looked for by its data directory before any navigation URI is
                    // built.
                    if(isInstallByread("com.autonavi.minimap")){   	
                    	Intent intent = new Intent();   
    					StringBuffer sb = new StringBuffer();   					
    					// Builds the navigation URI with the parsed coordinates, an empty poiname
    					// and fixed dev and style values.
    					sb.append("androidamap://navi?sourceApplication=交通在线");   //导航
    				    sb.append("&poiname=") ;
    				    sb.append("&lat=");
    				    sb.append(endLatlon.latitude);
    				    sb.append("&lon=");
    				    sb.append(endLatlon.longitude);
    				    sb.append("&dev=1");
    				    sb.append("&style=2");
    				    Uri uri = Uri.parse(sb.toString());
    				    intent.setData(uri);
    				    // setPackage limits the intent to that one app, so no chooser is shown.
    				    intent.setPackage("com.autonavi.minimap");
    				    startActivity(intent);
                    }else{
                    	DialogUtil.showToast(this, "没有安装高德地图客户端");
                    }
				} catch (Exception e) {
					DialogUtil.showToast(this, "经纬度不能为空");
					e.printStackTrace();
				}
                
                break;
            }
            case R.id.azh_zixun_bt: {//咨询按钮     
                // Asking a question needs a login. A logged-in user goes to the question form with
                // the expert's jid; otherwise login opens with request code 1000, which sets it
                // apart from the follow button's 1001.
                if (MyApplication.getInstance(ZixunZhuanjiaXiangqingActivity.this).isLogin()) {
                	Intent it = new Intent();
                	it.putExtra("jid", mData.getJid());
                	ActivityManager.getInstance().startNextActivityWithParam(it, this, ZixunTiwenActivity.class);
                } else {
                	startActivityForResult(new Intent(this, LoginActivity.class), 1000);
                }
                break;
            }
            case R.id.azh_guanzhu_bt: {//关注按钮    
                if (MyApplication.getInstance(ZixunZhuanjiaXiangqingActivity.this).isLogin()) {
                	setGuanzhu();
                } else {
                	startActivityForResult(new Intent(this, LoginActivity.class), 1001);
                }
                
                break;
            }
        }
    }

	/**
	 * Posts a follow or unfollow request chosen from the current flag. On a response code of 0 it
	 * flips both mData's flag and the button text, so the next tap sends the opposite action.
	 */
	private void setGuanzhu() {
		
		// type 4 取消关注，type 3 关注
		if(mData.getIscoll()==1){
			type="4";
		}else{
			azhGuanzhuBt.setText("关注");
			type="3";
		}
		

		// The request carries the function name, the user's token, the action type and the
		// expert's jid.
		RequestParams params = new RequestParams();
		params.put("fn", "getcollectseller");
		params.put("token", MyApplication.getInstance(ZixunZhuanjiaXiangqingActivity.this).getToken());
		params.put("type", type);
		params.put("jid", mData.getJid());

		MyHttpUtil.getInstance().getClient().post("http://203.0.113.1:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// A progress dialog covers the request until one of the two handlers dismisses it.
				DialogUtil.showProgressDialog(ZixunZhuanjiaXiangqingActivity.this, "请稍等...", true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// 隐藏加载框
				DialogUtil.dismissProgressDialog();
				try {
					// The server reply is decoded as GBK before Gson parses it.
					String result = new String(responseBody, "GBK");
					Log.e("result", result);
					if (TextUtils.isEmpty(result)) {
						Toast.makeText(ZixunZhuanjiaXiangqingActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
					} else {
						Gson gson = new Gson();
						CommonBean tempList = gson.fromJson(result, CommonBean.class);
						// Code 0 means success; any other code shows the server message, and the +
						// "" turns a null message into text.
						if (tempList.getCode() == 0) {
							if(type.equals("4")){
								mData.setIscoll(0);
								azhGuanzhuBt.setText("关注");
							}else if(type.equals("3")){
								azhGuanzhuBt.setText("已关注");
								mData.setIscoll(1);
							}
							
							DialogUtil.showToast(ZixunZhuanjiaXiangqingActivity.this, "操作成功");
						} else {
							DialogUtil.showToast(ZixunZhuanjiaXiangqingActivity.this, tempList.getMsg() + "");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Like getDates's handler, this also stops whichever pull indicator isLoadMore
					// points to.
					if (isLoadMore) {
						mPullToRefreshView.onFooterLoadFinish();
					} else {
						mPullToRefreshView.onHeaderRefreshFinish();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure the flag and button text are left as they were.
				DialogUtil.dismissProgressDialog();
				DialogUtil.showToast(ZixunZhuanjiaXiangqingActivity.this, "请求失败，请重试！");
			}

		});
	}

    // 通过应用数据目录是否存在来判断应用是否已安装
    private boolean isInstallByread(String packageName) {    
    	return new File("/data/data/" + packageName).exists();    
    }

    /**
     * Pull-up asks for the next page, e.g. after pages 1 and 2 have loaded page becomes 3 and its
     * questions are appended.
     */
    @Override
    public void onFooterLoad(PullToRefreshView pullToRefreshView) {
        page++;
        isLoadMore = true;
        getDates();
    }

    /**
     * Pull-down goes back to page 1 so the response replaces the whole list.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView pullToRefreshView) {
        page = 1;
        isLoadMore = false;
        getDates();
    }

    /**
     * Posts the expert's jid and the current page to the question query. The GBK-decoded reply is
     * parsed into ZixunZhuanjiaxiangqingList and either appended to mBodyDatas on a load-more or
     * stored as the new mBodyDatas.
     */
    private void getDates() {

        RequestParams params = new RequestParams();
        params.put("fn", "queryMechanicInfo");
        params.put("token", MyApplication.getInstance(ZixunZhuanjiaXiangqingActivity.this).getToken());
        params.put("page", page);
        params.put("jid", mData.getJid());
        
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.1:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(ZixunZhuanjiaXiangqingActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // 隐藏加载框
                DialogUtil.dismissProgressDialog();
                try {
                    String result = new String(responseBody, "GBK");
                    Log.e("result", result);
                    // An empty body only shows a toast; the list and page stay unchanged.
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(ZixunZhuanjiaXiangqingActivity.this, "暂无问答信息！1", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        ZixunZhuanjiaxiangqingList tempList = gson.fromJson(result, ZixunZhuanjiaxiangqingList.class);
                        if (tempList.getCode() == 0) {
                            if (isLoadMore) {
                                // Appending relies on mBodyDatas holding an earlier successful
                                // page.
                                mBodyDatas.getResult().getQuelist().addAll(tempList.getResult().getQuelist());
                            } else {
                                mBodyDatas = tempList;
                            }
                            // Makes the adapter recount from mBodyDatas and redraw the rows below
                            // the header.
                            adapter.notifyDataSetChanged();
                        } else {
                            DialogUtil.showToast(ZixunZhuanjiaXiangqingActivity.this, tempList.getMsg() + "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after a parse exception too, so the pull indicator stops on every
                    // success callback.
                    if (isLoadMore) {
                        mPullToRefreshView.onFooterLoadFinish();
                    } else {
                        mPullToRefreshView.onHeaderRefreshFinish();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            	error.printStackTrace();
                // A failed pull-up steps page back so the next pull-up asks for the same page
                // again, e.g. page 3 fails, page returns to 2, and the next pull-up requests 3.
                if (isLoadMore) {
                    page--;
                    mPullToRefreshView.onFooterLoadFinish();
                } else {
                    mPullToRefreshView.onHeaderRefreshFinish();
                }
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(ZixunZhuanjiaXiangqingActivity.this, "暂无问答信息！");
            }

        });
    }

    /**
     * Reads rows directly from mBodyDatas' question list. getItem and getItemId return fixed
     * placeholders, so each row is looked up by position inside getView.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 while no data has loaded or the list is empty, otherwise the list size.
            return mBodyDatas != null && mBodyDatas.getResult().getQuelist().size() > 0 ? mBodyDatas.getResult().getQuelist().size() : 0;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; a recycled row reuses the
            // holder stored in its tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(ZixunZhuanjiaXiangqingActivity.this).inflate(R.layout.item_zixu_zhuanjiaxingqing, null);
                holder = new ViewHolder();
                holder.item_head_cv = (CircleNetImageView) convertView.findViewById(R.id.item_head_cv);
                holder.item_username_tv = (TextView) convertView.findViewById(R.id.item_username_tv);
                holder.item_chexing_tv = (TextView) convertView.findViewById(R.id.item_chexing_tv);
                holder.item_neirong_tv = (TextView) convertView.findViewById(R.id.item_neirong_tv);
                holder.item_tadehuida_tv = (TextView) convertView.findViewById(R.id.item_tadehuida_tv);
                holder.item_data_tv = (TextView) convertView.findViewById(R.id.item_data_tv);
                holder.item_qitahuida_rl = (RelativeLayout) convertView.findViewById(R.id.item_qitahuida_rl);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // The asker's avatar is loaded only for a non-empty value containing "http".
            if(!TextUtils.isEmpty(mBodyDatas.getResult().getQuelist().get(position).getUrl())&&mBodyDatas.getResult().getQuelist().get(position).getUrl().contains("http")){
            	holder.item_head_cv.setImageUrl(mBodyDatas.getResult().getQuelist().get(position).getUrl(), BitmapCache.getImageloader(ZixunZhuanjiaXiangqingActivity.this));
            }
            
            holder.item_username_tv.setText(mBodyDatas.getResult().getQuelist().get(position).getName());
            holder.item_chexing_tv.setText(mBodyDatas.getResult().getQuelist().get(position).getBrand());
            holder.item_tadehuida_tv.setText(mBodyDatas.getResult().getQuelist().get(position).getAnscontent());
            holder.item_neirong_tv.setText(mBodyDatas.getResult().getQuelist().get(position).getContent());
            holder.item_data_tv.setText(mBodyDatas.getResult().getQuelist().get(position).getDate());
            
            // The other-answers row appears only when a question has more than one answer, e.g. 1
            // hides it and 2 shows it.
            if(mBodyDatas.getResult().getQuelist().get(position).getAnsNum()>1){
            	holder.item_qitahuida_rl.setVisibility(View.VISIBLE);
            }else{
            	holder.item_qitahuida_rl.setVisibility(View.GONE);
            }
                        
            // The listener is set again on every bind so it captures this row's position. It
            // copies the row's id, content, brand, date, answer count and path into a
            // ZixunTiaoZhuanDetail and opens the question detail with source set to false.
            convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					
					ZixunTiaoZhuanDetail bean = new ZixunTiaoZhuanDetail();
					bean.setQid(mBodyDatas.getResult().getQuelist().get(position).getQid());
					bean.setContent(mBodyDatas.getResult().getQuelist().get(position).getContent());
					bean.setBrand(mBodyDatas.getResult().getQuelist().get(position).getBrand());
					bean.setDate(mBodyDatas.getResult().getQuelist().get(position).getDate());
					bean.setAnsnum(mBodyDatas.getResult().getQuelist().get(position).getAnsNum());
					bean.setPhotourl1(mBodyDatas.getResult().getQuelist().get(position).getPath());
					it.putExtra("data", bean);
					it.putExtra("source", false);
					ActivityManager.getInstance().startNextActivityWithParam(it, ZixunZhuanjiaXiangqingActivity.this, ZixunTiwenXiangqingActivity.class);
				}
			});
            return convertView;

        }
    }

    /**
     * Caches one row's widgets so a recycled view skips repeated findViewById calls; it is stored
     * as the row's tag.
     */
    class ViewHolder {
        CircleNetImageView item_head_cv;
        TextView item_username_tv;
        TextView item_chexing_tv;
        TextView item_neirong_tv;
        TextView item_tadehuida_tv;
        TextView item_data_tv;
        RelativeLayout item_qitahuida_rl;
    }

}
