package com.evlatro.fun.xiaoehua.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public class UIHelper {
    private static final int MIN_CLICK_DELAY_TIME = 800;
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    /**
     * True for a tap that comes within MIN_CLICK_DELAY_TIME ms after the last one let through.
     */
    public static boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        long gap = now - lastClickTime;
        if (gap >= 0 && gap < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Writes the image to the public pictures folder and asks the media scanner to add it to the
     * gallery.
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "code_" + System.currentTimeMillis() + ".png");
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the dialer on the service number that the cash tab stored.
     */
    public static void serviceTel(Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + SharedPreferencesUtils.getString("service_tel", "")));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens a QQ chat with the stored service QQ number.
     */
    public static void serviceQQ(Context context) {
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + SharedPreferencesUtils.getString("service_qq", "");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Toast.makeText(context, "请先安装QQ", Toast.LENGTH_SHORT).show();
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Copies the stored service WeChat account, to be pasted into WeChat's search.
     */
    public static void serviceWeChat(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("wechat",
                SharedPreferencesUtils.getString("service_wechat_num", "")));
        Toast.makeText(context, "微信号已复制", Toast.LENGTH_SHORT).show();
    }
}
