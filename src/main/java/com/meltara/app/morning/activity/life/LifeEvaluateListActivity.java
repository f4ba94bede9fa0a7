/*
 * Lists customer comments store by store in one pinned-section list. It first loads the stores
 * grouped by city, then requests comments for the store at position. When a first load or refresh
 * returns fewer than 10 comments, it moves position to the next store and appends that store's
 * header, tags and comments, so several stores can fill one screen. A store chosen in the stores
 * screen arrives through onNewIntent and switches to single-store mode, where only that store's
 * comments load. Request keys drive the flow: 103 for stores, 1 for a new store, 2 for refresh and
 * 3 for the next page.
 */
package com.meltara.app.morning.activity.life;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.EvaluateAdapter;
import com.meltara.app.morning.adapter.EvaluateGvAdapter;
import com.meltara.app.morning.bean.Evaluate;
import com.meltara.app.morning.bean.Store;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.AppManager;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.util.ZoomTutorial;
import com.meltara.app.morning.util.loadImage.ImageLoader;
import com.meltara.app.morning.view.PinnedSectionListView;
import com.meltara.app.morning.view.TitleBar;
import com.meltara.app.morning.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeEvaluateListActivity extends BaseActivity implements XListView.IXListViewListener, EvaluateGvAdapter.GvSelectListener {

    private List<Evaluate> lists;
    private PinnedSectionListView listView;
    private EvaluateAdapter adapter;
    /**
     * Comment page last requested by load more; it is sent only with key 3 and reset to 1 after
     * any other successful load.
     */
    private int pageNum = 1;
    private List<Store> stores = new ArrayList<Store>();
    private int position = 0;// 当前加载到哪个下标的门店
    private TextView conutTv;
    private TitleBar titleBar;
    private ViewPager viewPager;
    private ZoomTutorial zoomTutorial;
    private RelativeLayout relativeLayout;
    private final int HTTP_GET_STORES = 103;
    private ImageLoader imageLoader;
    private boolean isSelectOne = false;//是否从评价选择框选择了一个门店
    /**
     * Flattened store list for the selection screen: a city header row (last argument 0) followed
     * by that city's stores (1). selectOnePosition indexes this list, not stores.
     */
    private List<Store> mainLists = new ArrayList<Store>();
    private boolean isStoresReday = false;//保存的门店抓取完毕。
    private int selectOnePosition = -1;
    private int recordPosition = -1;//当请求评论列表失败时，记录当前load的position，可以返回到上一个位置进行load；

	public LifeEvaluateListActivity() {
		super(R.layout.activity_evaluate_list);
	}

	@Override
	protected void init() {
		mTitleBar.setVisibility(View.GONE);
		imageLoader = new ImageLoader(mContext);
		titleBar = (TitleBar) getView(R.id.evaluate_list_title);
		titleBar.setTitleBarGreenStyle(false);
		titleBar.setTitleText("评价列表");
		// The store picker is offered only when the saved role is 0; rightClick checks the same
		// condition.
		if ((Integer)SPUtils.get(mContext,"role",-1)==0){
			titleBar.setRightText("选择门店");
		}
		listView = (PinnedSectionListView) getView(R.id.evaluate_list_lv);
		listView.setBackgroundColor(0xFFFFFFFF);
		listView.setXListViewListener(this);
		conutTv = (TextView) getView(R.id.evaluate_list_select);
		viewPager = (ViewPager) getView(R.id.evaluate_list_viewpager);
		viewPager.setVisibility(View.GONE);
		relativeLayout = (RelativeLayout) getView(R.id.evaluate_list_rel);
		
		lists = new ArrayList<Evaluate>();
		zoomTutorial = new ZoomTutorial(relativeLayout, viewPager,
				R.id.evaluate_list_rel);
		adapter = new EvaluateAdapter(mContext, lists, imageLoader, viewPager,
				zoomTutorial, this);
		// Loads stores first; comment loading starts from parseStores once they arrive.
		postHttp(Config.URL_GET_GETSTOREBYSORT, HTTP_GET_STORES, true);
	}

	@Override
	protected void initView() {
		titleBar.setTopBarListener(new TitleBar.topOnClickListener() {
			@Override
			public void rightClick(View view) {
				if (isStoresReday && (Integer) SPUtils.get(mContext,"role",-1)==0){
					Bundle bundle = new Bundle();
					if (!isSelectOne){
						// In single-store mode the bundle is sent without the list.
						bundle.putSerializable("list", (Serializable)mainLists);
					}
					gotoActivity(LifeEvaluateStoresActivity.class, bundle);
				}
			}

			@Override
			public void leftClick(View view) {
				// Also asks AppManager to finish the stores screen before closing this one.
				AppManager.getAppManager().finishActivity(LifeEvaluateStoresActivity.class);
				finish();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// A position other than -1 switches to single-store mode and reloads from the start
			// with a dialog.
			selectOnePosition = intent.getIntExtra("position", -1);
			if (selectOnePosition != -1) {
				isSelectOne = true;
				lists.clear();
				getEvaluate(1, true);
			}
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void httpOperation(JSONObject json, int key, int posTag)
			throws JSONException {
		if (key == HTTP_GET_STORES) {
			parseStores(json);
		} else {
			parseEvaluate(json, key);
		}
	}
	//解析门店列表
	private void parseStores(JSONObject json) throws JSONException {
		if (json.getInt("result") == 200) {
			JSONArray mainArray = json.getJSONArray("data");
			int length = mainArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject mainObject = mainArray.getJSONObject(i);
				JSONArray sendArray = mainObject.getJSONArray("data");
				int secondLength = sendArray.length();
				//先添加一个地区的item
				mainLists.add(new Store("",mainObject.getString("city"),0));
				for (int j = 0; j < secondLength; j++) {
					JSONObject secondObject = sendArray.getJSONObject(j);
					
					JSONArray tagarray = secondObject.getJSONArray("tags");
					int taglength = tagarray.length();
					String[] tags = new String[taglength];
					for (int k=0;k<taglength;k++){
						tags[k] = tagarray.getJSONObject(k).getString("content");
					}
					stores.add(new Store(secondObject
							.getString("id"), secondObject
							.getString("name"),tags));
					//以下就是要添加到下拉list中的数据
					mainLists.add(new Store(secondObject
							.getString("id"), secondObject
							.getString("name"), 1,tags));
				}
			}
			isStoresReday = true;
			// Comment loading only begins when at least one store came back.
			if (stores.size()>0){
				getEvaluate(1, true);
			}
		} else {
			MyUtil.showToast(mContext, json.getString("msg"), 0);
		}
	}
	//初始化/加载门店评论数据，此方法方便回调改变门店参数
	private void getEvaluate(int key,boolean isShowDialog){
		// Keys 1 and 2 start a store's section with a name row and a tag row before its comments;
		// key 3 appends to the current section.
		if (key == 1 || key == 2) {// 获取新门店的数据
			Store store = null;
			if (!isSelectOne){
				store = stores.get(position);
			}else {
				//如果从评价选择框选择门店，那么取的就是选中item的store。
				store = mainLists.get(selectOnePosition);
			}
			lists.add(new Evaluate(store.name));// 如果需要加载门店的评论，就要先加标题和标签
			lists.add(new Evaluate(store.getTags()));
		}
		postHttp(Config.URL_GET_GETCOMMENTS, key, isShowDialog);
	}

	@Override
	protected void addHttpParams(HttpUtil httpUtil, int key) {
		if (key!=HTTP_GET_STORES){
			//防止当position大于stores.size()时，抛出IndexOutOfBoundsException异常
			if (position>=stores.size()){
				position = stores.size()-1;
			}
			// selectOnePosition is clamped the same way, to the last row of mainLists.
			if (selectOnePosition>=mainLists.size()){
				selectOnePosition = mainLists.size()-1;
			}
			// Single-store mode sends the picked row's id; otherwise it sends the id of the store
			// at position.
			httpUtil.add("storeId", isSelectOne?mainLists.get(selectOnePosition).id:stores.get(position).id);
			httpUtil.add("page", key == 3 ? Integer.toString(pageNum) : "1");
		}
	}

	private void parseEvaluate(JSONObject json, int key) throws JSONException {
		listView.stopLoadMore();
		listView.stopRefresh();
		if (json.getInt("result") == 200) {
			// Any load other than load more starts paging over at 1.
			if (key != 3) {
				pageNum = 1;
			}
			JSONArray arrayComments = json.getJSONArray("data");
			boolean isShouldLoadMore = false;//默认为false
			int lengthComments = arrayComments.length();
			// A short load-more page with pageNum above 1 ends this store. An empty one rolls
			// pageNum back so the same page is asked for again later.
			if (lengthComments < 10 && key == 3 && pageNum >1) {// 加载更多时服务器返回的数据不足一页
				if (lengthComments<=0){//如果服务器没有数据，pageNum--;
					pageNum--;
				}
				isShouldLoadMore = true;
			}else if(lengthComments < 10 && key != 3){//如果列表第一次加载或刷新时没有数据要求加载下一个门店的数据，此处需添加一个item表示没有内容;
				if (lengthComments<=0){
					lists.add(new Evaluate(3,""));
				}
				isShouldLoadMore = true;
			}
			for (int i = 0; i < lengthComments; i++) {
				JSONObject jsonComment = arrayComments.getJSONObject(i);
				Evaluate evaluate = new Evaluate();
				evaluate.time = jsonComment.getString("time");
				evaluate.userName = jsonComment.getString("userName");
				List<String> imgs = new ArrayList<String>();
				JSONArray imgArray = jsonComment.getJSONArray("imgs");
				int imglength = imgArray.length();
				for (int j = 0; j < imglength; j++) {
					imgs.add(imgArray.getString(j));
				}
				evaluate.imgs = imgs;
				evaluate.value = jsonComment.getString("content");
				// level arrives as a string and is parsed to a float; a non-number throws
				// NumberFormatException.
				evaluate.ratingBar = Float.parseFloat(jsonComment.getString("level"));
				evaluate.itemType = 2;
				lists.add(evaluate);
			}
			// Example: with 3 stores, a first load of store 0 that returns 4 comments moves
			// position to 1 and requests store 1 with key 1 and no dialog. Past the last store,
			// position is stepped back so it stays on a valid store.
			if (isShouldLoadMore && !isSelectOne){// 如果应该自动加载获取下一个门店的评论
				position++;
				if (position<stores.size()){//如果没有超出门店数量
					getEvaluate(1,false);
				}else {//如果所有门店都没有，只能彻底加载完毕，position--
					position--;
				}
				// Saved so a failed request can put position back.
				recordPosition = position;//记录当前position
			}
			listView.setPullLoadEnable();
			adapter.onDateChange(lists);
			if (isSelectOne&&key==1){
				listView.setSelection(0);//每次选择item后，需要将listview默认定位到0
			}
		} else {
			// A failed page rolls pageNum back so the next load more asks for it again.
			if (key==3){
				pageNum--;
			}
			MyUtil.showToast(mContext, json.getString("msg"), 0);
		}
	}

	//服务器抛错时。由于下拉加载更多页数增加，每次需要在此方法中pagenum--，避免加载错误
	@Override
	protected void httpErrOperation(int key, int posTag) {
		if (key==3){
			pageNum--;
		}
		// position returns to the last value saved by a successful chain step or a refresh.
		if (recordPosition!=-1) {
			position=recordPosition;
		}
	}

	@Override
	protected void setEvent() {
		listView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based, so the third of five images reads 3/5.
				conutTv.setText(+(arg0 + 1) + "/"
						+ viewPager.getAdapter().getCount());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onRefresh() {
		// Refresh restarts from the first store. In single-store mode it reloads the picked store,
		// because addHttpParams then uses selectOnePosition instead of position.
		if (selectOnePosition != -1 || !isSelectOne) {
			position = 0;
			recordPosition = position;
			lists.clear();
			getEvaluate(2,false);
		}
	}

	@Override
	public void onLoadMore() {
		// pageNum is raised before the request; parseEvaluate or httpErrOperation lower it again
		// if that page fails or comes back empty.
		pageNum++;
		getEvaluate(3,false);
	}

	//选中
	@Override
	public void gvSelect(String select) {
		conutTv.setText(select);
		conutTv.setVisibility(View.VISIBLE);
	}

	//消失
	@Override
	public void gvDismiss() {
		// Sets the image loader's REQUIRED_SIZE field to 70 when the viewer closes.
		imageLoader.REQUIRED_SIZE = 70;
		conutTv.setVisibility(View.GONE);
	}

}
