/*
 * Looks up the view with id rate through the ButterKnife finder, which fails when it is absent,
 * casts it into the activity's rate field, and nulls that field on reset.
 */
package com.meltara.app.morning.activity.user;

import android.view.View;

import butterknife.ButterKnife;

import com.meltara.app.morning.R;
import com.meltara.app.morning.view.ListViewItem;

public class UserInformationActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UserInformationActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rate, "field 'rate'");
    target.rate = (ListViewItem) view;
  }

  public static void reset(UserInformationActivity target) {
    target.rate = null;
  }
}
