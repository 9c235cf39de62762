/*
 * Displays one accident record that arrives in the launching Intent under "data" as a serialized
 * FastQueryAcci.ResultEntity, filling text fields and a Gallery of photos. attachData splits the
 * record's comma-separated image path list and prefixes each entry with the record's url to build
 * mUrlPath. Both ImageAdapter and the gallery click handler index mUrlPath by position. Tapping a
 * photo opens ShowFullImageActivity with that photo's full url under "path".
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zalterix.R;
import cn.zalterix.bean.FastQueryAcci;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;
import cn.zalterix.view.ShowFullImageActivity;

import com.android.volley.toolbox.NetworkImageView;

public class ViewAccidentActivity extends Activity implements View.OnClickListener{

	private ImageButton back;
	private TextView title;
	private ScrollView viewAccidentScrollview;
	private TextView avNameTv;
	private TextView avPhoneTv;
	private TextView avAddressTv;
	private TextView avCarnoTv;
	private TextView avCartypeTv;
	private TextView avBaoxianTv;
	private TextView avBaodanhaoTv;
	private TextView avPengzhuangbuweiTv;
	private TextView avZerenTv;
	private Gallery myGallery;
	private ImageAdapter adapter;
	/**
	 * Holds one full image url per gallery position. It stays null when the record has no image
	 * paths, and then no adapter is set on the gallery.
	 */
	private String[] mUrlPath;
	
	/**
	 * Must run after setContentView, because every lookup resolves ids in the inflated layout.
	 */
	private void assignViews() {
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		viewAccidentScrollview = (ScrollView) findViewById(R.id.view_accident_scrollview);
		avNameTv = (TextView) findViewById(R.id.av_name_tv);
		avPhoneTv = (TextView) findViewById(R.id.av_phone_tv);
		avAddressTv = (TextView) findViewById(R.id.av_address_tv);
		avCarnoTv = (TextView) findViewById(R.id.av_carno_tv);
		avCartypeTv = (TextView) findViewById(R.id.av_cartype_tv);
		avBaoxianTv = (TextView) findViewById(R.id.av_baoxian_tv);
		avBaodanhaoTv = (TextView) findViewById(R.id.av_baodanhao_tv);
		avPengzhuangbuweiTv = (TextView) findViewById(R.id.av_pengzhuangbuwei_tv);
		avZerenTv = (TextView) findViewById(R.id.av_zeren_tv);
		myGallery = (Gallery) findViewById(R.id.mygallery);
		back.setOnClickListener(this);
		
		// The click position is the gallery position, so it indexes mUrlPath directly; items exist
		// to click only after attachData has filled mUrlPath and set the adapter.
		myGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent it =  new Intent();
				it.putExtra("path", mUrlPath[position]);
				ActivityManager.getInstance()
						.startNextActivityWithParam(it, ViewAccidentActivity.this,
								ShowFullImageActivity.class);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_view_accident);
		ActivityManager.getInstance().addActivity(this);
		assignViews();
		// The record must be present in the Intent, because attachData reads its fields
		// immediately.
		FastQueryAcci.ResultEntity fast = (FastQueryAcci.ResultEntity) getIntent().getSerializableExtra("data");
		attachData(fast);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ActivityManager.getInstance().removeActivity(this);
			break;

		default:
			break;
		}
	}

	private void attachData(FastQueryAcci.ResultEntity fast) {
		avNameTv.setText(fast.getTransactor());
		// The phone field is filled from getDrivNo.
		avPhoneTv.setText(fast.getDrivNo());
		avAddressTv.setText(fast.getAcciAddr());
		avCarnoTv.setText(fast.getVehiNo());
		avCartypeTv.setText(fast.getVehiType());
		avBaoxianTv.setText(fast.getCustInsu());
		avBaodanhaoTv.setText(fast.getInsuNo());
		avPengzhuangbuweiTv.setText(fast.getImpactLocation());
		avZerenTv.setText(fast.getDuty());
		
		if (!TextUtils.isEmpty(fast.getAcciPath())) {
			// For example, a path of a.jpg,b.jpg with url U gives U + a.jpg and U + b.jpg. A
			// trailing comma adds no entry, because split drops trailing empty strings.
			String[] path = fast.getAcciPath().split(",");
			mUrlPath = new String[path.length];
			for(int i = 0; i < path.length; i++){
				mUrlPath[i] = fast.getUrl() + path[i];
			}
			try {
				adapter = new ImageAdapter();
				myGallery.setAdapter(adapter);
				// Selecting position 0 starts the gallery on the first photo.
				myGallery.setSelection(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class ImageAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// Returns the number of built urls, or 0 when mUrlPath was never created.
			return mUrlPath != null && mUrlPath.length > 0 ? mUrlPath.length : 0;
		}

		@Override
		public String getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new view is inflated only when there is none to recycle; otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(ViewAccidentActivity.this).inflate(R.layout.view_acc, null);
				holder = new ViewHolder();
				holder.view_acc = (NetworkImageView) convertView.findViewById(R.id.view_acc);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			Log.e("123", "url:" + mUrlPath[position]);
			// Setting the url on a reused NetworkImageView replaces the request it had for its
			// previous position, and loading goes through the image loader from BitmapCache.
			holder.view_acc.setImageUrl(mUrlPath[position], BitmapCache.getImageloader(ViewAccidentActivity.this));
			return convertView;
		}
		
		class ViewHolder{
			NetworkImageView view_acc;
		}
		
	}
	
}
