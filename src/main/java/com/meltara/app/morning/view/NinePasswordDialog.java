/*
 * Shows a full-screen, non-cancelable gesture-password dialog, but only when two stored flags say
 * a gesture password is both switched on and set, and then acts on the result of the NinePointView
 * check. The static isShow flag and the static dialogs list are shared by every instance, so any
 * second show call is ignored while a dialog is up. On success, the dialog closes and the caller's
 * callback runs; on failure, the stored password and flags are wiped, all activities finish and
 * IntroductionActivity starts.
 */
package com.meltara.app.morning.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.IntroductionActivity;
import com.meltara.app.morning.util.AppManager;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.nine.NinePointView;
import com.meltara.app.morning.view.nine.OnCheckPasswordListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格对话框
 */
public class NinePasswordDialog {
	private Dialog dialog;
	private Context context;
	/**
	 * Holds the dialog currently shown, and the dismiss listener empties it.
	 */
	public static List<Dialog> dialogs = new ArrayList<Dialog>();//主要是为了该Dialog的单例模式
	public static boolean isShow = false;
	
	public NinePasswordDialog(Context context) {
		this.context = context;

	}
	/**
	 * 展示九宫格页面
	 */
	public void show(final OnSuccessfulCheckListener onSuccessfulCheckListener) {
		if(isShow){//已经在显示时不再重复显示
			return;
		}
		// Both openNinePassword and hasNinePassword must be true, and a missing key counts as
		// false.
		if(!((Boolean) SPUtils.get(context, "openNinePassword", false) && (Boolean) SPUtils.get(context, "hasNinePassword", false)))
			return;
		dialog = new Dialog(context, R.style.NinePasswordDialgStyle);
		dialog.setCancelable(false);
		dialog.show();
		isShow = true;
		View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_nine_password, null);
		ImageView logo = (ImageView) view.findViewById(R.id.dialog_nine_password_logo);
		logo.setImageBitmap(MyUtil.getAssetsBitmap(context, R.string.listview_header1));
		final NinePointView ninePointView = (NinePointView) view.findViewById(R.id.ninePointview);
		dialog.setContentView(view);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Resets the shared state whenever the dialog goes away, whichever path closed it.
				dialogs.clear();
				isShow = false;
			}
		});
		dialogs.add(dialog);
		Window window = dialog.getWindow();//获得对话框窗口
		WindowManager.LayoutParams lp = window.getAttributes();
		// The window attributes are changed after show and written back with setAttributes so the
		// dialog window fills the screen.
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		
		
		ninePointView.checkPassword("请输入手势密码", new OnCheckPasswordListener() {
			
			@Override
			public void successOperation() {
				// isShow is cleared here, before the callback runs, and not only in the dismiss
				// listener.
				dialog.cancel();
				dialog.dismiss();
				isShow = false;
				if(onSuccessfulCheckListener != null)
					onSuccessfulCheckListener.operation();
			}
			
			@Override
			public void failOperation() {
				// Both flags are set to false before the activities finish, so any later show call
				// returns at the flag check.
				clearPassword();
				SPUtils.put(context, "hasNinePassword", false);
				SPUtils.put(context, "openNinePassword", false);
				MyUtil.exitLoadData(context);
				dialog.cancel();
				dialog.dismiss();
				AppManager.getAppManager().finishAllActivity();
				context.startActivity(new Intent(context,IntroductionActivity.class));
				isShow = false;
			}
		});		
		
	}
	/**
	 * 当手势密码验证失败时，则清除存储在手机里的手势密码。
	 */
	private void clearPassword() {
		// Only the row that moveToLast reaches, the last one the query returns, has its password
		// column overwritten, with its _id bound as the update argument.
		SQLiteDatabase db = context.openOrCreateDatabase("mydb.db", Context.MODE_PRIVATE, null);
		Cursor c = db.rawQuery("select * from usernameAndPassword_records", null);
		c.moveToLast();
		db.execSQL("update usernameAndPassword_records set password = '' where _id = ?", new String[]{c.getString(c.getColumnIndex("_id"))});
		c.close();
		db.close();
	}
	
	/**
	 * 当手势密码验证成功，需要进一步操作时
	 */
	public interface OnSuccessfulCheckListener{
		public void operation();
	}

}
