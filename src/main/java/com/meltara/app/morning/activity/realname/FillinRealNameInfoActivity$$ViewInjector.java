/*
 * Binds the four picture-hint views of FillinRealNameInfoActivity from its layout and clears them
 * again; inject must run before those fields are used.
 */
package com.meltara.app.morning.activity.realname;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meltara.app.morning.R;

public class FillinRealNameInfoActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final FillinRealNameInfoActivity target, Object source) {
        View view;
        // findRequiredView fails if the id is missing from the layout; the quoted text names the
        // field in that failure message.
        view = finder.findRequiredView(source, R.id.pic_name_hint, "field 'picNameHint'");
        target.picNameHint = (TextView) view;
        view = finder.findRequiredView(source, R.id.upload_pic_name_hint, "field 'uploadPicNameHint'");
        target.uploadPicNameHint = (TextView) view;
        view = finder.findRequiredView(source, R.id.pic_example_hint, "field 'picExampleHint'");
        target.picExampleHint = (TextView) view;
        view = finder.findRequiredView(source, R.id.pic_example, "field 'picExample'");
        target.picExample = (ImageView) view;
    }

    /**
     * Nulls the same four fields so the activity stops holding its views.
     */
    public static void reset(FillinRealNameInfoActivity target) {
        target.picNameHint = null;
        target.uploadPicNameHint = null;
        target.picExampleHint = null;
        target.picExample = null;
    }
}
