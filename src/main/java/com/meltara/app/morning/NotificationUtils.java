/*
 * Builds and posts the app-update notification under id 10. When a downloaded APK is passed and
 * its package name and signatures match the installed app, it also launches the system installer
 * and makes a tap on the notification open the installer again. getNotification returns its
 * builder so callers can post progress through updateNotification or their own
 * NotificationManager; cancelNotification removes the same id.
 */
package com.meltara.app.morning;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.util.Arrays;

public class NotificationUtils {

    public static NotificationCompat.Builder getNotification(final Context context, final int progress, final String msg, File file) {
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        // The installer is opened only when a file is given and the signature check passes;
        // otherwise the notification is purely informational.
        if (file != null && hasAppSignature(context, file)) {
            Intent intent = new Intent(Intent.ACTION_VIEW); //此处是点击安装logo，去安装apk包
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // The same intent is started at once and also attached as the content intent, so a
            // later tap opens the installer again; the request code is 0 and no flags are set.
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            builder.setContentIntent(pendingIntent);
            context.startActivity(intent);
        }
        // run() is called directly, so the body executes synchronously on the calling thread.
        new Runnable() {
            @Override
            public void run() {

                // The icon is chosen by matching the voice_info string resource against known
                // values; an unmatched value falls back to the default logo.
                String voice = context.getResources().getString(R.string.voice_info);
                if ("voice_info_youdian".equals(voice)) {
                    builder.setSmallIcon(R.drawable.logo);
                } else if ("voice_info_fubifu".equals(voice)) {
                    builder.setSmallIcon(R.drawable.logo_fubifu);
                } else if ("voice_info_boke".equals(voice)) {
                    builder.setSmallIcon(R.drawable.logo_boke);
                } else if ("voice_info_huifu".equals(voice)) {
                    builder.setSmallIcon(R.drawable.logo_huifu);
                } else if ("voice_info_wuyouzhifu".equals(voice)) {
                    builder.setSmallIcon(R.drawable.logo_wuyouzhifu);
                } else if ("voice_info_aashouyin".equals(voice)) {
                    builder.setSmallIcon(R.drawable.logo_aashouyin);
                } else if ("voice_info_fubeizhihui".equals(voice)) {
                    builder.setSmallIcon(R.drawable.logo_fubeizhihui);
                } else if ("voice_info_dazhihuishangquan".equals(voice)) {
                    builder.setSmallIcon(R.drawable.logo_dazhihuishangquan);
                } else if ("voice_info_fujiushenghuoquan".equals(voice)) {
                    builder.setSmallIcon(R.drawable.logo_fujiushenghuoquan);
                } else if ("voice_info_yipinqianba".equals(voice)) {
                    builder.setSmallIcon(R.drawable.logo_yipinqianba);
                } else {
                    builder.setSmallIcon(R.drawable.logo);
                }
                // A null msg produces progress text; for example, progress 40 gives "正在下载:40%".
                // progress <= 0 makes the bar indeterminate, which covers both 0 and the -1
                // failure case.
                Notification notification = builder
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(msg != null ? msg : "正在下载:" + progress + "%")
                        .setProgress(100, progress, progress <= 0).build();

                // Every post uses id 10, so each call replaces the previous notification instead
                // of adding another.
                notificationManager.notify(10, notification);

            }
        }.run();

        return builder;
    }

    /**
     * Returns true only if the archive parses, has at least one signature, declares this app's
     * package name, and has a signature array equal to the installed one element by element, in
     * order. If the installed package cannot be found, it returns false.
     */
    private static boolean hasAppSignature(Context context, File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 取消通知
     * @param context
     */
    public static void cancelNotification(Context context){
        ((NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(10);
    }

    /**
     * 跟新通知
     *
     * @param context
     * @param notification
     */
    public static void updateNotification(Context context, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the shared id 10, so updates replace the download notification.
        notificationManager.notify(10, notification);
    }
}
