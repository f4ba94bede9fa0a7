/*
 * Manages one shared loading dialog held in a static field. show builds it through getDialog only
 * when none exists and then displays it. dismiss tears it down and clears the field, so the next
 * show builds a fresh one. setCancelable acts only on a dialog that already exists, so it must be
 * called after show.
 */
package com.meltara.app.morning.http;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltara.app.morning.MorningApplication;
import com.meltara.app.morning.R;

public class HttpDialog {
    private static Dialog dialog;

    private static void getDialog(Context context, String msg) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.dialog_text);// 提示文字

        // 加载动画

        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading_animation);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        // 设置加载信息
        if (!msg.equals("")) {
            tipTextView.setText(msg);
        }
        dialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
            }
        });
        dialog.setCancelable(false);// 不可以用“返回键”取消
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

    }

    public static void show(Context context, String msg) {
        // Whether this call built the dialog decides whether a failed show may retry.
        boolean created = dialog == null;
        if (created) {
            // An existing dialog is reused as it is, so a new msg or context is ignored until
            // dismiss is called.
            getDialog(context, msg);
        }
        if (!dialog.isShowing()) {
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                // A BadTokenException means the dialog's window is gone, so the dialog is dropped.
                // A reused dialog gets a single retry that builds a new dialog on the given
                // context. A freshly built one is not retried, which ends the recursion.
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
                if (!created) {
                    show(context, msg);
                }
            }
        }
    }

    public static void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
                dialog.cancel();
                dialog = null;
            } catch (IllegalArgumentException e) {
                // The field is cleared even when dismiss throws, so the next show rebuilds the
                // dialog.
                dialog = null;
            }
        }
    }

    public static void setCancelable(boolean cancelable, final String TAG) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);// 设置是否可以通过点击Back键取消
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // A back-key cancel hides the dialog and cancels queued requests under TAG.
                    HttpDialog.dismiss();
                    MorningApplication.getApp().cancelRequestQueue(TAG);
                }
            });// 监听Back键按下事件
        }
    }

}
