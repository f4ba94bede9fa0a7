package com.meltara.app.morning.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.meltara.app.morning.MorningApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers shared by the screens: toasts, money and time formatting, assets, the saved login,
 * QR codes, dialling customer service and a few view tweaks.
 */
public class MyUtil {

    /** SharedPreferences keys of the saved login, cleared by exitLoadData. */
    private static final String[] LOGIN_KEYS = {"access_token", "uid", "pwd", "role",
            "role_type", "service_phone", "record_time"};

    private static Typeface typeface;

    private MyUtil() {
    }

    /* ---------------------------------- toast ---------------------------------- */

    /**
     * Shows msg as a toast: duration 1 (Toast.LENGTH_LONG) shows it long, anything else short.
     * Safe to call from any thread.
     */
    public static void showToast(final Context context, final String msg, final int duration) {
        if (context == null)
            return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, msg, duration);
                }
            });
            return;
        }
        Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext()
                        : context, msg,
                duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /* ---------------------------------- money ---------------------------------- */

    /**
     * The amount with exactly two decimals, rounded half up, without grouping ("12.5" gives
     * "12.50"). Empty or unreadable text gives "0.00".
     */
    public static String getTwoPointNumber(String number) {
        if (number == null)
            return "0.00";
        String s = number.trim();
        if (s.length() == 0)
            return "0.00";
        try {
            return new BigDecimal(s).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return "0.00";
        }
    }

    public static String getTwoPointNumber(float number) {
        return getTwoPointNumber(Float.toString(number));
    }

    public static String getTwoPointNumber(double number) {
        return getTwoPointNumber(Double.toString(number));
    }

    /** For boxed numbers (Float, Double, an animator's value) and anything whose text is a number. */
    public static String getTwoPointNumber(Object number) {
        if (number == null)
            return "0.00";
        if (number instanceof Float)
            return getTwoPointNumber(((Float) number).floatValue());
        if (number instanceof BigDecimal)
            return getTwoPointNumber(((BigDecimal) number).toPlainString());
        if (number instanceof Number)
            return getTwoPointNumber(((Number) number).doubleValue());
        return getTwoPointNumber(number.toString());
    }

    /* ---------------------------------- assets, images ---------------------------------- */

    /**
     * Decodes the asset file whose name is the string resource stringResId (for example
     * R.string.welcome_bg names the splash picture). Null when the asset cannot be read.
     */
    public static Bitmap getAssetsBitmap(Context context, int stringResId) {
        InputStream in = null;
        try {
            in = context.getAssets().open(context.getString(stringResId));
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Universal Image Loader options that show defRes while loading, for no URL and on failure. */
    public static DisplayImageOptions getImageLoaderOption(int defRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defRes)
                .showImageForEmptyUri(defRes)
                .showImageOnFail(defRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** Loads url into imageView, showing defRes while loading, when url is empty and on failure. */
    public static void setImageByDefault(ImageView imageView, String url, int defRes) {
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            imageView.setImageResource(defRes);
            return;
        }
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(
                    imageView.getContext().getApplicationContext()));
        }
        loader.displayImage(url, imageView, getImageLoaderOption(defRes));
    }

    /**
     * A QR code of content (about 220dp square, at least 400 px), with the drawable logoRes drawn
     * in its centre when logoRes is not 0. Null when the text cannot be encoded.
     */
    public static Bitmap createQRImage(Context context, String content, int logoRes) {
        if (content == null)
            return null;
        int size = Math.max(DensityUtils.dp2px(context, 220), 400);
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logoRes != 0) {
                Drawable logo = ContextCompat.getDrawable(context, logoRes);
                if (logo != null) {
                    // The logo covers a fifth of the code; level H error correction keeps it readable.
                    int logoSize = width / 5;
                    int left = (width - logoSize) / 2;
                    int top = (height - logoSize) / 2;
                    Canvas canvas = new Canvas(bitmap);
                    logo.setBounds(left, top, left + logoSize, top + logoSize);
                    logo.draw(canvas);
                }
            }
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The number font of the amount screens (assets font/ios.ttf); the default font if missing. */
    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "font/ios.ttf");
            } catch (RuntimeException e) {
                return Typeface.DEFAULT;
            }
        }
        return typeface;
    }

    /* ---------------------------------- text ---------------------------------- */

    /**
     * MD5 of the text's UTF-8 bytes as 32 upper-case hex digits (callers lower-case it where the
     * server wants that).
     */
    public static String getMD5(String str) {
        if (str == null)
            str = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Turns half-width characters into full-width ones, so a TextView wraps mixed Chinese and
     * Latin text evenly.
     */
    public static String ToDBC(String input) {
        if (input == null)
            return null;
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] > ' ' && c[i] < '\177') {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    /* ---------------------------------- time ---------------------------------- */

    /**
     * Formats a server time with pattern. The time may be a Unix time in seconds (10 digits or
     * fewer) or milliseconds, or already a date text ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"); other
     * text comes back unchanged.
     */
    public static String getFormatTime(String time, String pattern) {
        if (TextUtils.isEmpty(time) || "null".equals(time))
            return "";
        Date date = toDate(time.trim());
        if (date == null)
            return time;
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date toDate(String time) {
        try {
            long value = Long.parseLong(time);
            if (time.replace("-", "").length() <= 10) {
                value = value * 1000;
            }
            return new Date(value);
        } catch (NumberFormatException e) {
            // not a number: try the usual date texts
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String p : patterns) {
            try {
                return new SimpleDateFormat(p, Locale.CHINA).parse(time);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** millis as "yyyy-MM-dd HH:mm:ss". */
    public static String getTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /** The date text read with format, in milliseconds; 0 when it cannot be read. */
    public static long date2TimeStamp2(String date, String format) {
        try {
            return new SimpleDateFormat(format, Locale.CHINA).parse(date).getTime();
        } catch (ParseException | RuntimeException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** "星期一" … "星期日" for the calendar's day. */
    public static String getWeekday(Calendar calendar) {
        String[] weekdays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        return weekdays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" time as people say it: 刚刚 (under a minute), N分钟前, today
     * "今天 HH:mm", "昨天 HH:mm", this year "MM-dd HH:mm", else "yyyy-MM-dd". Unreadable text comes
     * back unchanged.
     */
    public static String getStandradTime(String time) {
        Date date = TextUtils.isEmpty(time) ? null : toDate(time.trim());
        if (date == null)
            return time;
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff >= 0 && diff < 60 * 1000L)
            return "刚刚";
        if (diff >= 0 && diff < 60 * 60 * 1000L)
            return diff / (60 * 1000L) + "分钟前";
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        if (sameDay(now, then))
            return "今天 " + hm;
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(yesterday, then))
            return "昨天 " + hm;
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR))
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /* ---------------------------------- login, app ---------------------------------- */

    /**
     * Clears the saved login (token, uid, password, role, customer-service phone, last request
     * time) so the app starts signed out.
     */
    public static void exitLoadData(Context context) {
        MorningApplication app = MorningApplication.getApp();
        if (app != null) {
            app.setAccess("");
            app.setRoleId(-1);
        }
        for (String key : LOGIN_KEYS) {
            SPUtils.remove(context, key);
        }
    }

    /** Whether the signed-in user is a shop manager (a sub-account with role_type 1). */
    public static boolean isShopManager(Context context) {
        return (Integer) SPUtils.get(context, "role", -1) != 0
                && (Integer) SPUtils.get(context, "role_type", -1) == 1;
    }

    /** Whether this app's process is the one in the foreground. */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null)
            return false;
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null)
            return false;
        String packageName = context.getApplicationContext().getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (packageName.equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /** The app's version name ("" if unknown). */
    public static String getVerName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /* ---------------------------------- customer service ---------------------------------- */

    /** Offers to dial the customer-service phone saved at login (SP service_phone). */
    public static Dialog callPeople(Context context) {
        return callDialog(context, "拨打客服电话：%s");
    }

    /** Offers to dial customer service to unlock a locked account. */
    public static Dialog callPeople2(Context context) {
        return callDialog(context, "您的账号已经锁定，是否拨打客服电话 %s 解除锁定？");
    }

    /** Offers to dial customer service to change the password. */
    public static Dialog callPeople3(Context context) {
        return callDialog(context, "是否拨打客服电话 %s 修改密码？");
    }

    /**
     * A dialog "取消" / "呼叫" with message (the phone number put in for %s); 呼叫 opens the dialer
     * with the number. Without a saved number a toast says so and an empty dialog is not shown.
     */
    private static Dialog callDialog(final Context context, String message) {
        final String phone = (String) SPUtils.get(context, "service_phone", "");
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(String.format(message, phone))
                .setNegativeButton("取消", null)
                .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                })
                .create();
        if (TextUtils.isEmpty(phone)) {
            showToast(context, "暂无客服电话", Toast.LENGTH_SHORT);
            return dialog;
        }
        dialog.show();
        return dialog;
    }

    /* ---------------------------------- views, screens ---------------------------------- */

    /** Starts cls from activity with bundle as its extras (bundle may be null). */
    public static void gotoActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /** Turns a submit button on (enabled, selected look) or off. */
    public static void changeViewSelect(View view, boolean select) {
        view.setEnabled(select);
        view.setSelected(select);
    }

    /**
     * How far the activity's content starts below the top of the screen (the status bar, and a
     * system title bar if any), to turn screen coordinates into content coordinates.
     */
    public static int getTopBarHeight(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        if (content != null) {
            int[] location = new int[2];
            content.getLocationOnScreen(location);
            if (location[1] > 0)
                return location[1];
        }
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        if (frame.top > 0)
            return frame.top;
        return ScreenUtils.getStatusHeight(activity);
    }

    /**
     * Sets the list's height to the sum of its rows (so it can sit in a scrolling parent), at
     * most maxHeightDp dp.
     */
    public static void setListViewHeightBasedOnChildren(Context context, ListView listView, int maxHeightDp) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        if (adapter.getCount() > 1)
            totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
        int max = DensityUtils.dp2px(context, maxHeightDp);
        if (maxHeightDp > 0 && totalHeight > max)
            totalHeight = max;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
        } else {
            params.height = totalHeight;
        }
        listView.setLayoutParams(params);
    }
}
