/*
 * Binds the four views of LifeCircleAuthenticationActivity from the given source and routes clicks
 * on both auth images to the activity's onClick. reset clears the same fields.
 */
package com.meltara.app.morning.activity.life;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltara.app.morning.R;

public class LifeCircleAuthenticationActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final LifeCircleAuthenticationActivity target, Object source)
  {
    // ButterKnife's findRequiredView fails with this description when the id is missing from the
    // layout.
    View view = finder.findRequiredView(source, R.id.person_auth, "field 'personAuth' and method 'onClick'");
    target.personAuth = ((ImageView)view);
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.company_auth, "field 'companyAuth' and method 'onClick'");
    target.companyAuth = ((ImageView)view);
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
    // The two hint views are only bound as fields and get no click listener.
    target.personHint = ((TextView)finder.findRequiredView(source, R.id.person_hint, "field 'personHint'"));
    target.companyHint = ((TextView)finder.findRequiredView(source, R.id.company_hint, "field 'companyHint'"));
  }
  
  /**
   * Sets every field that inject filled back to null, so the target no longer holds those views.
   */
  public static void reset(LifeCircleAuthenticationActivity target)
  {
    target.personAuth = null;
    target.companyAuth = null;
    target.personHint = null;
    target.companyHint = null;
  }
}
