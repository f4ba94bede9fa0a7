/*
 * Wires the merchant ranking screen's views for ButterKnife: inject binds the scrolling feed, the
 * ranking list and two text links. The links' clicks go to the activity's onClick. reset clears
 * all four fields.
 */
package com.meltara.app.morning.activity.merchant;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltara.app.morning.R;
import com.meltara.app.morning.view.VerticalScrollerLayout;

public class MerchantTopActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.meltara.app.morning.activity.merchant.MerchantTopActivity target, Object source) {
    View view;
    // The feed and the ranking list are bound as fields only; the activity fills them from the
    // server reply.
    view = finder.findRequiredView(source, R.id.merchant_scroll, "field 'merchantScroll'");
    target.merchantScroll = (VerticalScrollerLayout) view;
    view = finder.findRequiredView(source, R.id.merchant_ranking_list, "field 'merchantRankingList'");
    target.merchantRankingList = (LinearLayout) view;
    // The rule link and the member link share the activity's onClick, which branches on the view
    // id.
    view = finder.findRequiredView(source, R.id.merchant_ranking_rule, "field 'merchantRankingRule' and method 'onClick'");
    target.merchantRankingRule = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.go_to_member, "field 'goToMember' and method 'onClick'");
    target.goToMember = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Clearing the references leaves the views and their listeners intact.
   */
  public static void reset(com.meltara.app.morning.activity.merchant.MerchantTopActivity target) {
    target.merchantScroll = null;
    target.merchantRankingList = null;
    target.merchantRankingRule = null;
    target.goToMember = null;
  }
}
