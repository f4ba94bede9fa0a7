/*
 * Wires the member-code screen's views for ButterKnife: inject binds the QR image, back text and
 * guide text to the activity's fields and sends clicks on the last two to its onClick. reset nulls
 * all three.
 */
package com.meltara.app.morning.activity.merchant;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltara.app.morning.R;

public class MemberRechargeCodeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.meltara.app.morning.activity.merchant.MemberRechargeCodeActivity target, Object source) {
    View view;
    // The QR image only gets a field; unlike the other two views it has no click listener.
    view = finder.findRequiredView(source, R.id.member_code, "field 'memberCode'");
    target.memberCode = (ImageView) view;
    // Back and guide share one listener target, and the activity's onClick tells them apart by
    // view id.
    view = finder.findRequiredView(source, R.id.back_consume, "field 'backConsume' and method 'onClick'");
    target.backConsume = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.look_use_guide, "field 'lookUseGuide' and method 'onClick'");
    target.lookUseGuide = (TextView) view;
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
   * Only the references are dropped; the listeners on the views are left in place.
   */
  public static void reset(com.meltara.app.morning.activity.merchant.MemberRechargeCodeActivity target) {
    target.memberCode = null;
    target.backConsume = null;
    target.lookUseGuide = null;
  }
}
