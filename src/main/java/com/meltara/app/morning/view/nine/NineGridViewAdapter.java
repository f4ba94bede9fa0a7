/*
 * Supplies the nine cells of the gesture grid, choosing each image from the clicked_list array
 * that the owning view edits in place and then refreshes with notifyDataSetChanged. Cell and image
 * sizes come from the GridView's current height, so they are only correct after the grid has been
 * laid out.
 */
package com.meltara.app.morning.view.nine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meltara.app.morning.R;

public class NineGridViewAdapter extends BaseAdapter{
	private GridView gridView;
	private int[] mList;
	private Context context;
	private int[] clicked_list;

	public NineGridViewAdapter(Context context,int[] clicked_list,GridView gridView) {
		this.gridView = gridView;
		this.context = context;
		this.clicked_list = clicked_list;
		mList = new int[]{1,2,3,4,5,6,7,8,9};
		
		//让Gridview不能被滑动....!
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming move events keeps the grid from scrolling, while down and up events
				// still pass through.
				return MotionEvent.ACTION_MOVE == event.getAction();
			}
		});
	}

	@Override
	public int getCount() {
		return mList.length;
	}

	@Override
	public Object getItem(int position) {
		return mList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.cell_nine_gridview, null);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		int img_res_id = NinePointView.UN_SELECTED_PICTURE;
		// Untouched cells show SELECTED_PICTURE and touched cells show UN_SELECTED_PICTURE.
		if(clicked_list[position] == -1){ 
			img_res_id = NinePointView.SELECTED_PICTURE; //-1 表示该点未被点击
		}
		img.setImageResource(img_res_id);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img.getLayoutParams();
		// The image takes 60% of a row that is one third of the grid height; for a 600 px grid,
		// rows are 200 px and images 120 px.
		lp.width = (int) (gridView.getHeight()/3*0.6);
		lp.height = (int) (gridView.getHeight()/3*0.6);
		img.setLayoutParams(lp);
		
		//每行高度为GridView高度的三分之一
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, gridView.getHeight()/3);
		view.setLayoutParams(param);
		return view;
	}

}
