/*
 * Static helpers used across the app: input checks, Gson parsing of server replies with a toast on
 * bad JSON, a SHA-256 password digest, Base64 encoding of bitmaps and files, window dimming,
 * version lookup and opening the store page. None of them keeps state.
 */
package com.brirono.idphoto.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.Toast;

import com.brirono.idphoto.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okio.ByteString;

public class PublicUtils {

    //null 或空串
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    //11位大陆手机号
    public static boolean isMobileNO(String mobiles) {
        // matches() needs the whole string to fit: a 1, then a digit from 3 to 9, then nine more
        // digits. So 13900030001 passes and 12900030010 fails at its second digit; a null argument
        // throws.
        return mobiles.matches("^1[3-9]\\d{9}$");
    }

    //解析服务器回复；不是 JSON 时提示请求失败并返回 null
    public static <T> T parseReply(Context context, String reply, Class<T> type) {
        try {
            // Only malformed JSON is caught here; JSON that lacks fields still yields an object
            // with default values.
            return new Gson().fromJson(reply, type);
        } catch (JsonSyntaxException e) {
            Apiutils.SetToast(context, R.string.request_failed);
            return null;
        }
    }

    //设备上只保存密码的 SHA-256，用来判断是否已设置密码
    public static String passwordDigest(String password) {
        // A null or empty password comes back unchanged rather than hashed, so an unset password
        // stays unset. Any other password's UTF-8 bytes give a 64-character lowercase hex SHA-256.
        return isEmpty(password) ? password : ByteString.encodeUtf8(password).sha256().hex();
    }

    //bitmap 转 base64（JPEG）；bitmap 为 null 时返回 null
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // NO_WRAP keeps the Base64 on one line, with no newline characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    //图片文件 转 base64；读不到时返回 null
    public static String imageToBase64(String path) {
        File file = new File(path);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // A missing file throws FileNotFoundException, which is an IOException, so the caller
            // gets null. readFully also throws if fewer bytes arrive than length() reported.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    //设置窗口透明度（弹窗时变暗）
    public static void getAttributes(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    //版本名
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    //去应用市场
    public static void toMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets a non-Activity context start the store screen; if no store app is
        // installed, the toast is shown instead.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未找到应用市场", Toast.LENGTH_SHORT).show();
        }
    }
}
