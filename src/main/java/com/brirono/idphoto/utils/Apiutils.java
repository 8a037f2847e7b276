/*
 * Static helpers shared across the app: sharing a web link through the share library, loading
 * images with Glide, creating and querying a local calendar, checking network state, toasts,
 * logging, a loading popup, a time-of-day window test and two small lookup tables. The calendar
 * helpers run in order: checkAndAddCalendarAccount first asks checkCalendarAccount for a calendar.
 * Only if none exists does it insert one with addCalendarAccount and query again. The loading
 * popup keeps its instance in the static popupWindows field, so closepopup dismisses whichever
 * popup windows created last.
 */
package com.brirono.idphoto.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brirono.idphoto.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class Apiutils {
    public static    JSONObject success_Object;
    public static PopupWindow popupWindows;
    public static String GANZHI="";


    /*
       分享到微信
    title 标题
    description 内容
    imageUrl 链接的图片
    weburl 网页链接
     */
    public static void Share_wx(Activity activity, String description, String title, String imageUrl, String weburl){
        // Parameter order is description before title. The title is used both as the link title
        // and as the share text, and imageUrl becomes the link's thumbnail.
        UMImage image = new UMImage(activity, imageUrl);

        /* 缩略图*/
        UMWeb web = new UMWeb(weburl);
        web.setTitle(title);/*标题*/
        web.setThumb(image);  //缩略图
        web.setDescription(description);/*描述*/
        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withText(title)
                .withMedia(web)
                .share();
    }


    /*
    获取图片
     */
    public static  void GET_IMAGE(Context context, String url,ImageView imageView){
        // Plain load with Glide's default options: no placeholder, error image or transformation.
        Glide.with(context)
                .load(url)
                .into(imageView);
    }
    /**
     * Identity of the calendar this class creates; addCalendarAccount writes these values into the
     * row and also passes the account name and type as query parameters.
     */
    public static     String CALENDARS_NAME = "boohee";
    public static     String CALENDARS_ACCOUNT_NAME = "BOOHEE@boohee.com";
    public static     String CALENDARS_ACCOUNT_TYPE = "com.android.boohee";
    public static    String CALENDARS_DISPLAY_NAME = "BOOHEE账户";
    /**
     * Provider URIs for the calendar tables used below.
     */
    public static  String CALENDER_URL = "content://com.android.calendar/calendars";
    public static  String CALENDER_EVENT_URL = "content://com.android.calendar/events";
    public static  String CALENDER_REMINDER_URL = "content://com.android.calendar/reminders";
    /**
     * 检查日历账户，不存在则添加，返回账户id，失败返回-1
     */
    public static int checkAndAddCalendarAccount(Context context) {
        // Returns an existing id without inserting. After a successful insert, the id is read back
        // by querying again, so the result is the first calendar row and not necessarily the
        // inserted one; a failed insert returns -1.
        int oldId = checkCalendarAccount(context);
        if( oldId >= 0 ) {
            return oldId;
        } else {
            long addId = addCalendarAccount(context);
            if (addId >= 0) {
                return checkCalendarAccount(context);
            } else {
                return -1;
            }
        }
    }
    //时间转成时间戳的方法
    public static long dateToStamp(String date) throws ParseException {
        // Parses in the default time zone, so the result is that day's local midnight in
        // milliseconds. Text that doesn't start with a year-month-day pattern throws
        // ParseException. The format is lenient by default, so an out-of-range month or day rolls
        // over into the next field instead of failing.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date d = simpleDateFormat.parse(date);
        long ts = d.getTime();
        return ts;
    }

    /**
     * 检查是否存在现有账户，存在则返回账户id，否则返回-1
     */
    public static int checkCalendarAccount(Context context) {
        // Queries every calendar with no filter, so any calendar on the device, not only one added
        // here, counts as existing.
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDER_URL), null,null, null, null);
        // The finally block closes the cursor on each return below, including the early -1.
        try {
            if (cursor == null) {//查询返回空值
                return -1;
            }
            int count = cursor.getCount();
            if (count > 0) { //存在现有账户，取第一个账户的id返回
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {
                return -1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * 添加日历账户，账户创建成功则返回账户id，否则返回-1
     */
    public static long addCalendarAccount(Context context) {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        // Values for a visible, owner-access calendar that syncs events, set to the device's
        // default time zone.
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
        Uri calendarUri = Uri.parse(CALENDER_URL);
        // The calendar provider accepts calendar inserts only from a sync adapter. The URI
        // therefore marks the caller as one and names the account the new row belongs to.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(
                        CalendarContract.CALLER_IS_SYNCADAPTER,
                        "true")

                .appendQueryParameter(
                        CalendarContract.Calendars.ACCOUNT_NAME,
                        CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(
                        CalendarContract.Calendars.ACCOUNT_TYPE,
                        CALENDARS_ACCOUNT_TYPE)
                .build();
        Uri result = context.getContentResolver().insert(calendarUri, value);
        // insert returns null on failure; otherwise the new row id is the last path segment of the
        // returned URI.
        long id = result == null ? -1 : ContentUris.parseId(result);
        return id;
    }
    /**
     * Ignores its argument and returns the current time as "HH:mm". The value that
     * checkCalendarEvent logs is therefore the current clock, not dtend.
     */
    public static String gettime(String time) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        Date nowDate = new Date(System.currentTimeMillis());//获取当前时间
        String dateStr = timeFormat.format(nowDate);
        return dateStr;
    }
    /**
     * Same as SetLog: both write at debug level under the apidebug tag.
     */
    public static void setlog(String mesage) {
        Log.d("apidebug", mesage);
    }
    //查询日历提醒
    public static boolean checkCalendarEvent(Context mContext, String account, String title) {
        // 参数的合法性判断
        if (mContext == null) {
            return false;
        }
        // Walks every event row unfiltered, logging each row's description with its start time.
        Cursor eventCursor = mContext.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL), null, null, null, null);
        try {
            if (eventCursor == null) { // 查询返回空值
                return false;
            }
            SetLog("" + eventCursor.getCount());
            if (eventCursor.getCount() > 0) {
                while (eventCursor.moveToNext()) {

                    String eventTitle = eventCursor.getString(eventCursor.getColumnIndex("title"));
                    String descs = eventCursor.getString(eventCursor.getColumnIndex("description"));
                    String time = eventCursor.getString(eventCursor.getColumnIndex("dtstart"));
                    // dtstart is expected to hold milliseconds as text; a null or non-numeric
                    // value makes Long.parseLong throw, and the finally block still closes the
                    // cursor.
                    long longtime = Long.parseLong(time);
                    SetLog(descs+"："+longtime);
                    String time2 = eventCursor.getString(eventCursor.getColumnIndex("dtend"));
                    // a recurring event has no dtend
                    if (time2 == null) {
                        continue;
                    }
                    long longtime2 = Long.parseLong(time2);
                    SetLog(gettime(""+longtime2));
                }
            }
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
        return false;
    }

    //判断是否有网络
    public static boolean isNetworkConnected(Context context) {
        // A null context, or no active network, gives false; otherwise the active network's
        // availability is returned.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
    //判断移动网络是否可用
    public static boolean isMobileConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Asks for the mobile network type directly, so it reports on mobile data even while
            // another network is the active one.
            NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobileNetworkInfo != null) {
                return mMobileNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public static void SetToast(Context mContext, String str) {
        Toast.makeText(mContext, str,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * resId is taken as a string resource id.
     */
    public static void SetToast(Context mContext, int resId) {
        Toast.makeText(mContext, resId,
                Toast.LENGTH_SHORT).show();
    }
    public static boolean isCurrentInTimeScope(int beginHour, int beginMin, int endHour, int endMin) {
        // Builds today's start and end from the current time with only the hour and minute
        // replaced, then checks the current time against them inclusively. With 8:00–14:00, both
        // 9:30 and 14:00 give true. When start is not before end, the window crosses midnight.
        boolean result = false;
        // 86,400,000 ms; the product fits in an int before being widened to long.
        final long aDayInMillis = 1000 * 60 * 60 * 24;
        final long currentTimeMillis = System.currentTimeMillis();
        Time now = new Time();
        now.set(currentTimeMillis);

        Time startTime = new Time();
        startTime.set(currentTimeMillis);
        startTime.hour = beginHour;
        startTime.minute = beginMin;

        Time endTime = new Time();
        endTime.set(currentTimeMillis);
        endTime.hour = endHour;
        endTime.minute = endMin;

        // Take 22:00–8:00 as an example. Start moves back to yesterday 22:00, so 07:00 today lies
        // between it and today's 08:00 and gives true. At 23:00 that test fails, but 23:00 is not
        // before today's 22:00, so the second check sets true. Equal begin and end, such as
        // 8:00–8:00, also lands here and makes every time of day true.
        if (!startTime.before(endTime)) {
            // 跨天的特殊情况(比如22:00-8:00)
            startTime.set(startTime.toMillis(true) - aDayInMillis);
            result = !now.before(startTime) && !now.after(endTime); // startTime <= now <= endTime
            Time startTimeInThisDay = new Time();
            startTimeInThisDay.set(startTime.toMillis(true) + aDayInMillis);
            if (!now.before(startTimeInThisDay)) {
                result = true;
            }
        } else {
            // 普通情况(比如8:00 - 14:00)
            result = !now.before(startTime) && !now.after(endTime); // startTime <= now <= endTime
        }
        return result;
    }
    public static void SetLog(String mesage) {
        Log.d("apidebug", mesage);
    }
    //关闭弹窗
    public static void closepopup() {
        // Does nothing when no popup is held.
        if (popupWindows != null) {
            popupWindows.dismiss();
            // the popup and its listener hold the activity; let it go once closed
            popupWindows = null;
        }
    }
    /*
    加载中弹窗
    @param context
    @param parent 在父布局 弹出
    @param title 提示文字
     */
    public static void windows(final Activity context, View parent, String title) {
        //利用layoutInflater获得View
        View view = LayoutInflater.from(context).inflate(
                R.layout.popupwindow_loding, null);

        TextView loding_text = view.findViewById(R.id.loding_text);//标题

        loding_text.setText(title);
        // Each call replaces the static reference, so each windows call needs its closepopup
        // before the next windows call.
        popupWindows = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindows.setAnimationStyle(R.style.popwin_anim_style);
        // Not touchable, not focusable and not closed by outside taps, so only closepopup removes
        // it. The host window is dimmed to 0.4 alpha while it shows and restored to 1 by the
        // dismiss listener.
        popupWindows.setTouchable(false);
        //当popupwindow消失的时候，窗口背景透明度调整为不透明
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });
        popupWindows.setFocusable(false);
        popupWindows.setOutsideTouchable(false);
        //当popupwindow弹出的时候，窗口背景透明度调整为半透明
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.4f;
        context.getWindow().setAttributes(lp);
        popupWindows.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public static String GetWeekday(int index) {
        // Indexes 1 to 7 each map to one character, with 1 the Sunday one and 2 to 7 following in
        // week order, matching java.util.Calendar's DAY_OF_WEEK numbering; any other index returns
        // null.
        String reval = null;
        if (index == 1) {
            reval = "天";
        }
        if (index == 2) {
            reval = "一";
        }
        if (index == 3) {
            reval = "二";
        }
        if (index == 4) {
            reval = "三";
        }
        if (index == 5) {
            reval = "四";
        }
        if (index == 6) {
            reval = "五";
        }
        if (index == 7) {
            reval = "六";
        }
        return reval;
    }
    //根据时辰选主题颜色
    public static int selectcolor(int secue) {
        int resul = 0;//时辰颜色 0-11
        // Two-hour bands counted up from 1: 1–2 gives 1, 3–4 gives 2, and so on up to 21–22, which
        // gives 11; for example, 14 gives 7. Zero, 23 and anything else outside 1–22 give 0. The
        // last two tests use & instead of &&, which gives the same result for these booleans.
        if (secue >= 1 && secue < 3) {
            resul = 1;
        } else if (secue >= 3 && secue < 5) {
            resul = 2;
        } else if (secue >= 5 && secue < 7) {
            resul = 3;
        } else if (secue >= 7 && secue < 9) {
            resul = 4;
        } else if (secue >= 9 && secue < 11) {
            resul = 5;
        } else if (secue >= 11 && secue < 13) {
            resul = 6;
        } else if (secue >= 13 && secue < 15) {
            resul = 7;
        } else if (secue >= 15 && secue < 17) {
            resul = 8;
        } else if (secue >= 17 && secue < 19) {
            resul = 9;
        } else if (secue >= 19 & secue < 21) {
            resul = 10;
        } else if (secue >= 21 & secue < 23) {
            resul = 11;
        }
        return resul;
    }
}
