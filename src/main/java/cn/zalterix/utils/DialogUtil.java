/*
 * Static helpers for toasts, dropdown popup lists, a progress dialog and alert dialogs. Three
 * static fields track the current popup, progress dialog and photo-choice dialog, so later calls
 * can replace or dismiss them, and only one of each is tracked at a time. Alert dialogs built here
 * go through show(), which lets non-Activity contexts display them as overlay windows.
 */
package cn.zalterix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.R;

/**
 * 对话框管理类
 * 
 */
public class DialogUtil {
	/**
	 * Holds the latest photo-choice dialog for dismissDialog. The reference is kept even after
	 * that dialog is dismissed.
	 */
	private static AlertDialog mAialog;// 用来调用照相机或从相册中选取照片的dialog

	/**
	 * 进度框
	 */
	private static CustomeProgressDialog progressDialog;
	/**
	 * Replaced by each popWindow call, and read by isPopShowing and dismissPop.
	 */
	private static PopupWindow pWindow;//状态选择PopupWindow

	/**
	 * 内部类用以优化Adapter
	 */
	static class ViewHolder {
		/**
		 * Row views are cached in the row's tag, so reused rows skip findViewById.
		 */
		ImageView imageView;
		TextView title;
	};

	/**
	 * 显示toast
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showToast(Context context, String msg) {
		// A null context is ignored without error.
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * 显示气泡
	 * 
	 * @param target
	 * @param level
	 */
	public static void popWindow(View target, final String[] level,int[] drawable,AdapterView.OnItemClickListener itemClickListener) {
		// 填充布局得到View
		 ListView list = new ListView(target.getContext());
		 // A non-null drawable selects rows with an icon and text. The drawable array must be at
		 // least as long as level, because getView indexes it for every position up to
		 // level.length.
		 if (drawable!=null) {
			 list.setAdapter(getMyAdapter(target.getContext(), level, drawable));
		 }else {
			 list.setAdapter(getAdapter(target, level));
		 }	
		list.setHorizontalScrollBarEnabled(false);// 不显示水平滚动条
		list.setVerticalScrollBarEnabled(true);// 显示垂直滚动条
		list.setOnItemClickListener(itemClickListener);
		list.setDivider(target.getResources().getDrawable(R.drawable.hengxian));
		// Closes any earlier popup so that at most one is tracked.
		if (pWindow != null) {
			pWindow.dismiss();
			pWindow = null;
		}
		pWindow = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 必须设置
		pWindow.setBackgroundDrawable(new BitmapDrawable());

		// 设置PopWindow的焦点
		pWindow.setFocusable(true);
		// 设置PopWindow可触摸
		pWindow.setOutsideTouchable(true);
		// 重要，刷新界
		pWindow.update();
		// Anchored below target, shifted down by 10 pixels.
		pWindow.showAsDropDown(target, 0, 10);
	}
	
	/**
	 * popwindow是否在显示中
	 * 
	 * @return boolea true:正在显示
	 */
	public static boolean isPopShowing() {
		return pWindow != null && pWindow.isShowing();
	}
	
	/**
	 * 取消popwindow
	 */
	public static void dismissPop() {
		if (pWindow != null) {
			pWindow.dismiss();
			pWindow = null;
		}
	}
	
	private static ArrayAdapter<String> getAdapter(View target,final String[] level) {
		return new ArrayAdapter<String>(
				target.getContext(), R.layout.popwindow_drop_item_text, level);
	}
	
	private static BaseAdapter getMyAdapter(final Context context,final String[] level,final int[] drawable) {
	BaseAdapter adapter = new BaseAdapter() {
			
			public View getView(int position, View convertView,
					ViewGroup parent) {
				ViewHolder viewHolder;
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.popwindow_drop_item, null);
					viewHolder = new ViewHolder();
					viewHolder.imageView = ((ImageView) convertView.findViewById(R.id.popwindow_Iv));
					viewHolder.title = ((TextView) convertView.findViewById(R.id.popwindow_Tv));
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.title.setText(level[position]);
				viewHolder.imageView.setBackgroundResource(drawable[position]);
				return convertView;
			}
			
			// Both getItemId and getItem return placeholders, so the click listener must use the
			// position to index level.
			public long getItemId(int position) {
				return 0;
			}
			
			public Object getItem(int position) {
				return null;
			}
			
			public int getCount() {
				return level.length;
			}
		};
		return adapter;
	}

	/**
	 * 显示进度框 cancelAble:是否可以通过返回键取消显示
	 * 
	 * @param context
	 * @param text
	 *            显示文字
	 */
	public static void showProgressDialog(Context context, String text,
			boolean cancelAble) {
		// Any previous dialog is cancelled before the new one is created. With a null context,
		// nothing new is shown.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		if (context != null) {
			progressDialog = new CustomeProgressDialog(context, text);
			progressDialog.show();

		}
	}

	/**
	 * 关闭进度框
	 */
	public static void dismissProgressDialog() {
		// Only a dialog that is showing is dismissed, and only then is the reference cleared.
		// Exceptions from dismiss are swallowed.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 显示dialog
	 * 
	 * @param context
	 * @param content
	 * @param positiveBtnListener
	 */
	public static void showDialog(Context context, String content,
			DialogInterface.OnClickListener positiveBtnListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示").setMessage(content)
				.setPositiveButton("确定", positiveBtnListener)
				.setNegativeButton("取消", null);
		show(context, builder.create());
	}

	/**
	 * 显示仅有确定的dialog
	 * 
	 * @param context
	 * @param content
	 * @param positiveBtnListener
	 */
	public static void showOKDialog(Context context, String content,
			DialogInterface.OnClickListener positiveBtnListener) {
		// Calls the builder's show() directly rather than show() below, so this dialog gets no
		// overlay window type.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(content)
				.setPositiveButton("确定", positiveBtnListener).show();
	}

	/**
	 * 展示选择图片的dialog
	 * 
	 * @param context
	 * @param cameraBtnListener
	 *            照相按钮的监听器
	 * @param photoBtnListener
	 *            从相册中选择按钮的监听器
	 * @param cancleBtnListener
	 *            取消按钮的监听器
	 */
	public static void showChoicePicDialog(Context context,
			View.OnClickListener cameraBtnListener,
			View.OnClickListener photoBtnListener,
			View.OnClickListener cancleBtnListener) {
		// The layout is set on the window only after show() has installed the dialog's own
		// content, so the custom layout replaces it.
		mAialog = new AlertDialog.Builder(context).create();
		mAialog.show();
		Window window = mAialog.getWindow();
		// 设置布局
		window.setContentView(R.layout.dialog_pickphoto);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Button camera = (Button) window.findViewById(R.id.dialog_camera);
		Button photo = (Button) window.findViewById(R.id.dialog_photos);
		Button cancel = (Button) window.findViewById(R.id.dialog_cancel);
		camera.setOnClickListener(cameraBtnListener);
		photo.setOnClickListener(photoBtnListener);
		cancel.setOnClickListener(cancleBtnListener);
	}

	public static void dismissDialog() {
		if (mAialog != null && mAialog.isShowing()) {
			try {
				mAialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 检测到新版本，弹出的对话框
	 * 
	 * @param context
	 */
	public static void showUpdateLog(Context context,
			DialogInterface.OnClickListener listener,int isForceUpdate) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		// Only 1 forces the update, with no Cancel button and no back-key dismissal. Any other
		// value offers OK and Cancel.
		if(isForceUpdate==1)
		{
			builder.setMessage("检查到新版本，此版本为强制更新，否则无法使用,请点击确定按钮\n");
			builder.setCancelable(false);
			builder.setPositiveButton("确定", listener);
		}
		else
		{
			builder.setMessage("检查到新版本，是否需要更新？\n");
			builder.setPositiveButton("确定", listener);
			builder.setNegativeButton("取消", null);
		}
		show(context, builder.create());
	}

	/**
	 * 显示对话框：服务等非界面的 context 没有窗口令牌，对话框以悬浮窗显示
	 * 
	 * @param context
	 * @param dialog
	 */
	public static void show(Context context, Dialog dialog) {
		// Non-Activity contexts such as services have no window token. From API 26 the dialog uses
		// TYPE_APPLICATION_OVERLAY, and on earlier versions TYPE_SYSTEM_ALERT, which requires the
		// app to hold the overlay permission.
		if (!(context instanceof Activity)) {
			dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		dialog.show();
	}
}
