package com.meltara.app.morning.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.meltara.app.morning.R;

/**
 * Builds the app's prompt dialogs. The getDialog forms show the dialog before returning it; a
 * button whose text is null or empty is left out. The left button calls leftbt, the right one
 * rightbt, both with the DialogInterface button id; the dialog closes after either.
 */
public class DialogFactory {

    /**
     * 单按钮提示框，按钮回调 leftbt。listener 可以为 null。
     */
    public AlertDialog getDialog(Context context, String msg, String btn, MDialogListener listener) {
        return getDialog(context, null, msg, btn, null, listener);
    }

    /**
     * 双按钮提示框（无标题）。
     */
    public AlertDialog getDialog(Context context, String msg, String left, String right, MDialogListener listener) {
        return getDialog(context, null, msg, left, right, listener);
    }

    /**
     * 带标题的双按钮提示框。
     */
    public AlertDialog getDialog(Context context, String title, String text, String left, String right,
            final MDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(text);
        if (!TextUtils.isEmpty(left)) {
            builder.setNegativeButton(left, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.leftbt(which);
                }
            });
        }
        if (!TextUtils.isEmpty(right)) {
            builder.setPositiveButton(right, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.rightbt(which);
                }
            });
        }
        AlertDialog dialog = builder.create();
        show(context, dialog);
        return dialog;
    }

    /**
     * A dialog that holds view, full width at the bottom of the screen. It is not shown here.
     */
    public Dialog getBottomDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return dialog;
    }

    /**
     * A finishing activity, or a context without a window, gets no dialog on screen; the
     * dialog is still returned.
     */
    private void show(Context context, Dialog dialog) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public interface MDialogListener {
        void leftbt(int key);

        void rightbt(int key);
    }
}
