/*
 * Lets the user choose a three-level store category (total, branch and child) and returns the ids
 * and names to the caller. setEvent splits each "id,name" string from the incoming StoreBean into
 * an id field and a row label. Each row opens SelectCategoryActivity with its parent level's id,
 * and the branch and child rows first require their parent to be filled. onActivityResult stores
 * the picked code and clears lower levels when the name changes. The right button returns the
 * deepest set id as categoryId, plus each level as "id,name".
 */
package com.meltara.app.morning.activity.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.store.select.SelectCategoryActivity;
import com.meltara.app.morning.bean.StoreBean;
import com.meltara.app.morning.view.ListViewItem;

public class StoreCategoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that route each picker result to its level in onActivityResult.
     */
    public static final int ACTIVITY_FOR_RESULT_TOTAL = 10;
    public static final int ACTIVITY_FOR_RESULT_BRANCH = 11;
    public static final int ACTIVITY_FOR_RESULT_CHILD = 12;

    private ListViewItem storebranchcategory;

    private ListViewItem storechildcategory;

    private ListViewItem storetotalcategory;

    /**
     * Category ids for each level; an empty string means the level is unset.
     */
    private String total = "";
    private String branch = "";
    private String child = "";

    public StoreCategoryActivity() {
        super(R.layout.activity_store_category);
    }

    @Override
    protected void init() {
        mTitleBar.setRightText("完成");
        mTitleBar.setTitleText("门店类目");
    }

    @Override
    protected void initView() {
        storechildcategory = (ListViewItem) findViewById(R.id.store_child_category);
        storebranchcategory = (ListViewItem) findViewById(R.id.store_branch_category);
        storetotalcategory = (ListViewItem) findViewById(R.id.store_total_category);
    }

    @Override
    public void rightClick(View v) {
        super.rightClick(v);
        if (!isTvEmpty(storetotalcategory.getValueTv(), "请选择总类目")) {
            Intent intent = new Intent();
            // The deepest set level wins: with total "1", branch "5" and child "", categoryId is
            // "5".
            if (!child.equals("")) {
                intent.putExtra("categoryId", child);
            } else if (!branch.equals("")) {
                intent.putExtra("categoryId", branch);
            } else {
                intent.putExtra("categoryId", total);
            }
            // Each level is rejoined as "id,name", the form that setEvent splits; a level with an
            // empty id yields a string that starts with the comma.
            intent.putExtra("totalCategory", total + "," + storetotalcategory.getValueText());
            intent.putExtra("branchCategory", branch + "," + storebranchcategory.getValueText());
            intent.putExtra("childCategory", child + "," + storechildcategory.getValueText());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void setEvent() {
        StoreBean store = getIntent().getExtras().getParcelable("store");
        // Only exactly two parts are accepted. An empty string splits into one element, and a name
        // that contains a comma gives more than two, so in both cases that level stays unset.
        String[] totalArr = store.totalCategory.split(",");
        String[] branchArr = store.branchCategory.split(",");
        String[] childArr = store.childCategory.split(",");
        if (totalArr.length == 2) {
            total = totalArr[0];
            storetotalcategory.setValueText(totalArr[1]);
        }
        if (branchArr.length == 2) {
            branch = branchArr[0];
            storebranchcategory.setValueText(branchArr[1]);
        }
        if (childArr.length == 2) {
            child = childArr[0];
            storechildcategory.setValueText(childArr[1]);
        }
    }

    @Override
    protected void setListener() {
        storetotalcategory.setOnClickListener(this);
        storebranchcategory.setOnClickListener(this);
        storechildcategory.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        // Every picker loads from the same URL; "id" is the parent level's id ("0" for the top
        // level), and "select" is the id currently set at that level.
        bundle.putString("httpUrl", Config.URL_GET_CATEGORY);
        switch (view.getId()) {
            case R.id.store_total_category:
                bundle.putString("title", "门店总类目");
                bundle.putString("select", total);
                bundle.putString("id", "0");
                gotoActivityForResult(SelectCategoryActivity.class, bundle, ACTIVITY_FOR_RESULT_TOTAL);
                break;
            case R.id.store_branch_category:
                // A branch can be picked only after a total, and a child only after a branch.
                if (!isTvEmpty(storetotalcategory.getValueTv(), "请先选择总类目")) {
                    bundle.putString("title", "门店分类目");
                    bundle.putString("select", branch);
                    bundle.putString("id", total);
                    gotoActivityForResult(SelectCategoryActivity.class, bundle, ACTIVITY_FOR_RESULT_BRANCH);
                }
                break;
            case R.id.store_child_category:
                if (!isTvEmpty(storebranchcategory.getValueTv(), "请先选择分类目")) {
                    bundle.putString("title", "门店子类目");
                    bundle.putString("select", child);
                    bundle.putString("id", branch);
                    gotoActivityForResult(SelectCategoryActivity.class, bundle, ACTIVITY_FOR_RESULT_CHILD);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            String code = data.getExtras().getString("code");
            String name = data.getExtras().getString("name");
            switch (requestCode) {
                case ACTIVITY_FOR_RESULT_TOTAL:
                    // The code is always taken, but lower levels are cleared only if the name
                    // differs, so picking the same total again keeps the branch and child.
                    total = code;
                    if (!storetotalcategory.getValueText().equals(name)) {
                        // Clearing both the label and the id keeps rightClick from returning a
                        // stale, deeper id.
                        storechildcategory.setValueText("");
                        child = "";
                        storebranchcategory.setValueText("");
                        branch = "";
                    }
                    storetotalcategory.setValueText(name);
                    break;
                case ACTIVITY_FOR_RESULT_BRANCH:
                    branch = code;
                    if (!storebranchcategory.getValueText().equals(name)) {
                        storechildcategory.setValueText("");
                        child = "";
                    }
                    storebranchcategory.setValueText(name);
                    break;
                case ACTIVITY_FOR_RESULT_CHILD:
                    child = code;
                    storechildcategory.setValueText(name);
            }
        }
    }
}
