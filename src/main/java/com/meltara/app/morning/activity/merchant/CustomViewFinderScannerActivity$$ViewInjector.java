/*
 * Wires the scanner screen's views for ButterKnife: inject looks up the guide text and the close
 * icon by id, stores them in the activity's fields, and routes both clicks to the activity's
 * shared onClick. reset clears those two fields.
 */
package com.meltara.app.morning.activity.merchant;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltara.app.morning.R;

public class CustomViewFinderScannerActivity$$ViewInjector {
  /**
   * findRequiredView uses the quoted description in its error if the id is absent, so each view
   * must exist in the layout before the cast runs.
   */
  public static void inject(ButterKnife.Finder finder, final com.meltara.app.morning.activity.merchant.CustomViewFinderScannerActivity target, Object source) {
    View view;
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
    view = finder.findRequiredView(source, R.id.close, "field 'close' and method 'onClick'");
    target.close = (ImageView) view;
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
   * Only the field references are cleared; the click listeners stay attached to the views.
   */
  public static void reset(com.meltara.app.morning.activity.merchant.CustomViewFinderScannerActivity target) {
    target.lookUseGuide = null;
    target.close = null;
  }
}
