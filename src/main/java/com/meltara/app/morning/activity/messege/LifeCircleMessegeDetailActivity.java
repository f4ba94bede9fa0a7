package com.meltara.app.morning.activity.messege;

import com.meltara.app.morning.activity.Html5;

/**
 * Detail of one life-circle payment message. Its callers (MessegeLifeCircleActivity,
 * MessegeMoneyView) pass only the extra "url" and expect nothing back, so this is the Html5 page
 * viewer (which loads "url") with its own title until the page reports one.
 */
public class LifeCircleMessegeDetailActivity extends Html5 {

    @Override
    protected void initView() {
        super.initView();
        mTitleBar.setTitleText("消息详情");
    }
}
