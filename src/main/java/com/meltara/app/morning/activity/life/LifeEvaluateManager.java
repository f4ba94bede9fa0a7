/*
 * Shows the merchant's comment statistics. A single request made in initView fills the comment
 * count, the rank text and two star ratings, and a tap on the detail row opens the comment list.
 */
package com.meltara.app.morning.activity.life;

import android.view.View;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.ListViewItem;
import com.meltara.app.morning.view.RatingBar;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeEvaluateManager extends BaseActivity {

	private ListViewItem evaluate_text;
	private RatingBar evaluatemanagerlevel;//我的星级
	private RatingBar evaluatemanagerlifelevel;//生活圈星级
	public LifeEvaluateManager() {
		super(R.layout.activity_life_evaluate_manager);
	}

	@Override
	protected void init() {
		mTitleBar.setTitleText("评价管理");
	}

	@Override
	protected void initView() {
		evaluatemanagerlevel = (RatingBar) findViewById(R.id.evaluate_manager_level);
		evaluatemanagerlifelevel = (RatingBar) findViewById(R.id.evaluate_manager_life_level);
		evaluate_text = (ListViewItem) findViewById(R.id.evaluate_text);
		evaluate_text.setTitleText(getResources().getString(R.string.bind_card_hint)+"平均星级");
		// Key 0 is the only request this screen makes, so httpOperation does not check the key.
		postHttp(Config.URL_COMMENT_INFO, 0, true);
	}

	@Override
	protected void setEvent() {
		
	}

	@Override
	protected void httpOperation(JSONObject json, int key, int posTag)
			throws JSONException {
		if (json.getInt("result")==200){
			setText(R.id.life_evaluate_manager_count, json.getString("myCommentCount")+"条");
			setText(R.id.life_evaluate_manager_power, "超过"+json.getString("commentRank")+"商户");
			// Both ratings are drawn 0.2 below the server average, e.g. "4.5" shows as 4.3; a
			// non-numeric average throws NumberFormatException.
			evaluatemanagerlevel.setRating(Float.parseFloat(json.getString("myAverage"))-0.2f);
			evaluatemanagerlifelevel.setRating(Float.parseFloat(json.getString("allAverage"))-0.2f);
		}else {
			MyUtil.showToast(mContext, json.getString("msg"), 0);
		}
		
	}

	@Override
	protected void setListener() {
		getView(R.id.life_evaluate_manager_detail).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoActivity(LifeEvaluateListActivity.class, null);
			}
		});
	}

}
