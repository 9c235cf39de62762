/*
 * A LinearLayout of car-number rows: each row is inflated from view_list_car, and its EditText is
 * kept in list. Long-pressing a row deletes it unless it is the last one. getText and setText
 * convert between the rows and one comma-separated string.
 */
package cn.zalterix.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.zalterix.R;

import java.util.ArrayList;

public class CarListView extends LinearLayout{
	
	private ArrayList<EditText> list = new ArrayList<EditText>();
 
	public CarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addNew();
	}

	public void addNew(){
		addView(creatItem());
	}
	
	private LinearLayout creatItem(){
		final LinearLayout item = new LinearLayout(getContext());
		 LayoutInflater.from(getContext()).inflate(R.layout.view_list_car, item);
		 final EditText edit = (EditText) item.findViewById(R.id.car_number_edit);
		 list.add(edit);
		 item.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// At least one row is always kept, so the view never empties.
				if(list != null && list.size()>1){
					list.remove(edit);
					removeView(item);
				}
				return true;
			}
		});
		 return item;
	}

	public String getText(){
		String strs = "";
		for (EditText text : list) {
			String str = text.getText().toString();
			// Blank fields are skipped, so rows "A", "" and "B" give "A,B".
			if(str != null && !str.equals("")){
				if(!strs.equals("")){
					strs += ",";
				}
				strs += str;
			}
		}
		return strs;
	}
	
	public void setText(String cars){
		clear();
		if(TextUtils.isEmpty(cars)){
			return;
		}
		String[] carArray = cars.split(",");
		for (int n=0;n<carArray.length;n++) {
			// Existing rows are reused before new ones are added, and surplus rows stay blank
			// after clear: with three rows, "A,B" leaves the third row empty.
			if(n>=list.size()){
				addNew();
			}
			list.get(n).setText(carArray[n]);
		}
	}
	
	public void clear(){
		for (EditText text : list) {
			text.setText("");
		}
	}
	
}
