/*
 * Binds the two TextView fields of CashierDataSummaryActivity by id. inject looks each field up
 * through the ButterKnife finder, whose description string names the field if the view is missing.
 * reset nulls both fields.
 */
package com.meltara.app.morning.activity.life;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltara.app.morning.R;

public class CashierDataSummaryActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.meltara.app.morning.activity.life.CashierDataSummaryActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.merchant_income, "field 'merchantIncome'");
    target.merchantIncome = (TextView) view;
    view = finder.findRequiredView(source, R.id.merchant_income_hint, "field 'merchantIncomeHint'");
    target.merchantIncomeHint = (TextView) view;
  }

  /**
   * Drops both view references so the activity no longer holds views after unbinding.
   */
  public static void reset(com.meltara.app.morning.activity.life.CashierDataSummaryActivity target) {
    target.merchantIncome = null;
    target.merchantIncomeHint = null;
  }
}
