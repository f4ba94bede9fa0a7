/*
 * Compound view for drawing an unlock pattern on a 3x3 grid, either to set a pattern (drawn twice
 * and confirmed) or to check it against the stored value. Touches on the click view mark cells in
 * clicked_list and append their indices to order_list, which the adapter and the middle overlay
 * render. On release the order becomes a hashed password that is handled according to operation.
 * setPassword or checkPassword must be called first to choose the mode and listener; until then a
 * release only clears the drawing.
 */
package com.meltara.app.morning.view.nine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class NinePointView extends LinearLayout implements View.OnTouchListener {
	private NinPointMiddleView middleView;  //中间那层画线的view;
	
	public static int SELECTED_PICTURE = R.drawable.aa;		//未被点击的点显示的图片
	public static int UN_SELECTED_PICTURE = R.drawable.bb;	//被点击的点显示的图片

	private GridView bottom_view;  //底层的选择框，9个圆圈圈的那层；
	private Context context;
	private List<Point> point_List; //九个圆圈中心点的座标；
	private int view_radius;  //是指屏幕上九宫格里面每一个的圆圈的半径
	/**
	 * The same array object is shared with the adapter, so it must be changed in place, never
	 * replaced.
	 */
	private int[] clicked_list = new int[] { -1, -1, -1, -1, -1, -1, -1, -1,-1 };//默认就是9个-1；
	private NineGridViewAdapter adapter;
	
	private TextView tv_des,tv_hint; 
	
	//定义用户的操作，是设置，还是核对 operation
	private static final int SET_PASSWORD = 1;  
	private static final int SET_PASSWORD_AGAIN = 2;
	private static final int CHECK_PASSWORD = 3; 
	/**
	 * Stays -1 until setPassword or checkPassword chooses a mode; SET_PASSWORD_AGAIN is entered
	 * only after a valid first drawing.
	 */
	private int  operation = -1;
	
	private static final String SP_PASSWORD = "sp_password";
	private static final String INPUT_PASSWORD_TIMES = "input_password_times";
	private String password;  //存储每一次画的密码。
	private String first_password;  //设置时第一次画的密码，确认前不保存
	
	private onSetPasswordListener onSetPasswordListener;
	private OnCheckPasswordListener onCheckPasswordListener;
	
	private final String[] KEY = new String[]{
		"KEY_PLACEHOLDER_0","KEY_PLACEHOLDER_1", "KEY_PLACEHOLDER_2" , "KEY_PLACEHOLDER_3" ,"KEY_PLACEHOLDER_4","KEY_PLACEHOLDER_5", "KEY_PLACEHOLDER_6","KEY_PLACEHOLDER_7", "KEY_PLACEHOLDER_8" 
	};
	
	
	public static final String RED_COLOR = "#FF3153";
	public static final String BLUE_COLOR="#3291E0";

	public NinePointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
		findViewById(R.id.click).setOnTouchListener(this);
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.layout_nine_point, this);
		bottom_view = (GridView)findViewById(R.id.bottom);
		middleView = (NinPointMiddleView) findViewById(R.id.middle);
		tv_des = (TextView)findViewById(R.id.des);
		tv_hint = (TextView)findViewById(R.id.hint);

		adapter = new NineGridViewAdapter(context, clicked_list, bottom_view);
		bottom_view.setAdapter(adapter);
		
		// The attempt count is seeded with 5 only when no value is stored yet, so a count left by
		// an earlier session is kept.
		int input_times = (Integer) SPUtils.get(context, INPUT_PASSWORD_TIMES, -10);
		if(-10 == input_times){  //-10 表示尚未初始化可输入次数
			SPUtils.put(context, INPUT_PASSWORD_TIMES, 5);
		}
	}

	/************************* 手势 *************************/

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Centers can only be measured after layout, so they are computed on the first touch; the
		// null check inside makes later calls do nothing.
		initPoint();  //首次触摸时计算九个点的座标
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			action(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			action(x, y);
			middleView.drawLines(x, y , 2);
			break;
		case MotionEvent.ACTION_UP:
			madePassword();  //手势放开后，就开始生成密码
			if(operation == SET_PASSWORD){
				// A drawing of fewer than three cells is rejected and the mode stays SET_PASSWORD,
				// so the user simply draws again.
				if(order_list.size() < 3){
					setHintText("密码太短，最少3位，请重新输入", "#FF3153");
				}else{
					first_password = password;
					setHintText("请再次绘制解锁图案", "#3291E0");
					operation = SET_PASSWORD_AGAIN;
				}
			}else if(operation == SET_PASSWORD_AGAIN){
				if(order_list.size() < 3){
					setHintText("密码太短，最少3位，请重新输入", "#FF3153");
				}else if(!password.equals(first_password)  ){//两个密码不一致
					setHintText("与上一次输入不一致，请重新设置", "#FF3153");
					// A mismatch sends the flow back to the first drawing, and first_password is
					// overwritten on the next valid attempt.
					operation = SET_PASSWORD;
				}else {
					SPUtils.put(context, SP_PASSWORD, password);
					onSetPasswordListener.operation(); //实现接口操作~
					//清空
					setHintText("", "#FF3153");
				}
			}else if(operation == CHECK_PASSWORD){
				// No minimum length is enforced here, so a short pattern is compared like any
				// other and counts as a miss if it differs.
				if(!password.equals(SPUtils.get(context, SP_PASSWORD, ""))){
					// Each miss decrements the stored count; starting from 5, the fifth miss in a
					// row reaches 0, which resets the count to 5 and reports failure.
					int times = (Integer) SPUtils.get(context, INPUT_PASSWORD_TIMES, -10);
					times--;
					SPUtils.put(context, INPUT_PASSWORD_TIMES,times);
					if(times == 0 ){
						setHintText("密码输入错误次数超过限制", "#FF3153");
						SPUtils.put(context, INPUT_PASSWORD_TIMES, 5);
						onCheckPasswordListener.failOperation();
					}else{
						setHintText("密码输入错误，您还可以输入"+times+"次", "#FF3153");
					}
				}else{
					SPUtils.put(context, INPUT_PASSWORD_TIMES, 5); //输入正确次数重置为5；
					onCheckPasswordListener.successOperation();
				}
			}
			// Runs after every release whatever the outcome, so each attempt starts from an empty
			// grid.
			clear();
			break;
		}
		return true;
	}
	
	
	private void initPoint() {
		if (point_List == null) {  //只在第一次调用时计算
			point_List = new ArrayList<Point>();
			int[] position = new int[2];
			//9是所有data的大小
			for (int i = 0; i < 9; i++) {
				bottom_view.getLocationOnScreen(position);
				int parent_height = position[1];
				int parent_width = position[0];
				
				// This assumes all nine cells are laid out as children. Both locations are screen
				// coordinates, so subtracting the grid's origin gives a center relative to the
				// grid: an image at screen x 250 with radius 50, in a grid at x 50, gives
				// 250+50-50=250.
				View view = bottom_view.getChildAt(i).findViewById(R.id.img);
				view_radius = view.getWidth() / 2;
				view.getLocationOnScreen(position);
				
				//这里取得的是每个圆圈的中心点，相对于GridView的左上角
				Point point = new Point(( position[0] + view_radius) - parent_width,position[1] - parent_height + view_radius);
				point_List.add(point);
				
			}
		}
	}

	private void clear() {
		middleView.drawLines(point_List,order_list,1);  //传递相应的参数
		for(int i = 0;i<9;i++){
			clicked_list[i] = -1;
		}
		adapter.notifyDataSetChanged();
		// The overlay holds this same list rather than a copy, so clearing it and invalidating
		// leaves the overlay with nothing to draw.
		order_list.clear();
		middleView.invalidate();
	}

	private List<Integer> order_list = new ArrayList<Integer>();	//保存节点index  的一个list;
	private void action(int x, int y) {
		int i = getWhichPoint(x, y);
		
		if (i != -1) {		//i为-1表示没有点中任何节点
			// A cell already in the path is not added again, so each index appears at most once in
			// order_list.
			if (clicked_list[i] == -1) { //没被点过的话就进入这个判断中
				
				clicked_list[i] = 0; //点过就是0，没点过就是-1；
				order_list.add(i);
				adapter.notifyDataSetChanged(); //这个方法是刷新通知GridView中的getView 方法；
				middleView.drawLines(point_List,order_list,1);  //传递相应的参数
				return;
			}
		}
	}

	/**
	 * return -1 未点中节点
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private int getWhichPoint(int x, int y) {
		for (int i = 0; i < point_List.size(); i++) {
			Point point = point_List.get(i);
			// The hit test uses a square of side twice the radius around each center and returns
			// the lowest matching index.
			if (x > point.x - view_radius && x < point.x + view_radius	&& y > point.y - view_radius && y < point.y + view_radius) {
				return i;  //返回的是第几个点，从0开始
			}
		}
		return -1;
	}	
	
	
	/************************* 其他方法 *************************/
	
	/**
	 * 根据按压的顺序获取密码
	 */
	private void madePassword(){
		String pw = "";
		for(Integer i: order_list){
			// Order [0,4,8] concatenates KEY[0], KEY[4] and KEY[8], so the same cells drawn in
			// another order give a different password.
			pw +=KEY[i];
		}
		password = MyUtil.getMD5(pw);
	}
	
	
	public void setPassword(String string,onSetPasswordListener listener){
		setHintText(string, "#3291E0");
		operation = SET_PASSWORD;
		onSetPasswordListener = listener;
	}
	
	public void checkPassword(String string,OnCheckPasswordListener listener){
		setHintText(string, "#3291E0");
		operation = CHECK_PASSWORD;
		onCheckPasswordListener = listener;
	}
	
	/**
	 * 设置提示文字
	 * @param hint
	 */
	public void setHintText(String hint,String color){
		tv_hint.setText(hint);
		tv_hint.setTextColor(Color.parseColor(color));
	}
	
	
	public void setDesText(String des,String color){
		tv_des.setText(des);
		tv_des.setTextColor(Color.parseColor(color));
	}
}
