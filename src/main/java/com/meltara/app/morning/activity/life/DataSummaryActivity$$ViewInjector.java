/*
 * Binds four TextView fields of DataSummaryActivity by id: the merchant income value, its hint,
 * the WeChat fee line and the Alipay fee line. inject fetches each view through the ButterKnife
 * finder, which uses the quoted field description when a required view is missing. reset nulls all
 * four fields.
 */
package com.meltara.app.morning.activity.life;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltara.app.morning.R;

public class DataSummaryActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.meltara.app.morning.activity.life.DataSummaryActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.merchant_income, "field 'merchantIncome'");
    target.merchantIncome = (TextView) view;
    view = finder.findRequiredView(source, R.id.merchant_income_hint, "field 'merchantIncomeHint'");
    target.merchantIncomeHint = (TextView) view;
    view = finder.findRequiredView(source, R.id.wechat_rate, "field 'wechatRate'");
    target.wechatRate = (TextView) view;
    view = finder.findRequiredView(source, R.id.alipay_rate, "field 'alipayRate'");
    target.alipayRate = (TextView) view;
  }

  /**
   * Clears every bound reference. It must stay in step with inject, so a field added there also
   * needs clearing here.
   */
  public static void reset(com.meltara.app.morning.activity.life.DataSummaryActivity target) {
    target.merchantIncome = null;
    target.merchantIncomeHint = null;
    target.wechatRate = null;
    target.alipayRate = null;
  }
}
