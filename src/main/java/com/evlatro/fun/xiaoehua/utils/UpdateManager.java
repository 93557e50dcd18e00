/*
 * Shows an update prompt, downloads the APK named by the "url" preference into update.apk in the
 * external cache on a worker thread, and opens the system installer on it. The positive button
 * starts downloadApk, which shows a non-cancelable progress dialog. The worker posts progress and
 * its final result back through a main-looper Handler, so all dialog changes happen on the main
 * thread. installApk is public and can be called again once the listener's permission path has
 * run.
 */
package com.evlatro.fun.xiaoehua.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The update dialog, the download of the stored "url" and the install of what it fetched.
 */
public class UpdateManager {
    private final Context mContext;
    private final OnNoPermissionListener mListener;
    /**
     * Every UI change from the download thread goes through this handler, because views must only
     * be touched on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created anew by each downloadApk call and dismissed on the main thread once download
     * returns.
     */
    private ProgressDialog mProgressDialog;

    public UpdateManager(Context context, OnNoPermissionListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * okText starts the download. The other two buttons run their listeners, which may be null;
     * a dialog given a negative listener is a forced update and can't be cancelled otherwise.
     */
    public void showNoticeDialog(String title, String message, String okText,
                                 String negativeText, DialogInterface.OnClickListener negativeListener,
                                 String neutralText, DialogInterface.OnClickListener neutralListener) {
        // A null button text leaves that button off the dialog.
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(negativeListener == null)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk();
                    }
                })
                .setNegativeButton(negativeText, negativeListener)
                .setNeutralButton(neutralText, neutralListener)
                .show();
    }

    private File getApkFile() {
        // download writes this same path and installApk reads it; a new download overwrites the
        // previous file.
        return new File(mContext.getExternalCacheDir(), "update.apk");
    }

    private void downloadApk() {
        // Read when the button is pressed. An empty value makes new URL throw, which download
        // catches and reports as a failure.
        final String url = SharedPreferencesUtils.getString("url", "");
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("正在下载");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back can't dismiss the progress dialog, so it stays until the worker's result is posted.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = download(url);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        if (done) {
                            installApk();
                        } else {
                            Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private boolean download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // This is -1 when the server sends no length, and progress then stays at 0.
            final int length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(getApkFile());
            byte[] buffer = new byte[8192];
            int read;
            int total = 0;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
                // Integer percentage, for example 4096 bytes read of 8192 gives 409600 / 8192 =
                // 50.
                final int progress = length > 0 ? total * 100 / length : 0;
                // One post per buffer read. progress is a final copy because the runnable runs
                // later on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.setProgress(progress);
                    }
                });
            }
            out.close();
            in.close();
            connection.disconnect();
            // true only after the whole stream has been written. Any exception gives false,
            // including the one getInputStream throws for an error status.
            return true;
        } catch (Exception e) {
            LogUtils.d("download failed: " + e);
            return false;
        }
    }

    /**
     * Opens the installer on the downloaded file, or asks the listener for the unknown-sources
     * permission where the app may not install.
     */
    public void installApk() {
        // From Android 8, installing from this app needs the user's per-app unknown-sources grant.
        // Without it the listener is asked and no installer opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !mContext.getPackageManager().canRequestPackageInstalls()) {
            mListener.requestPermission();
            return;
        }
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider". A content URI is used because file URIs can't be handed to other apps
        // from Android 7 on.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", getApkFile());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }

    public interface OnNoPermissionListener {
        void requestPermission();
    }
}
