/*
 * Shows a plain list of menu entries with the name and an arrow that is visible only for the
 * selected entry.
 */
package com.meltara.app.morning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.bean.BooksMenuData;

import java.util.List;

public class BooksMenuAdapter extends BaseAdapter{

	private List<BooksMenuData> list;
	private Context context;
	
	
	public BooksMenuAdapter(Context context,List<BooksMenuData> list){
		this.list = list;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so no recycled view
		// keeps old state, at the cost of inflating each time.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_money_detail_dialog_item,null);
		TextView name = (TextView) view.findViewById(R.id.name);
		ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
		name.setText(getItem(position).name);
		arrow.setVisibility(getItem(position).selected ? View.VISIBLE : View.GONE); 
		return view;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public BooksMenuData getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

}
