/*
 * Sends one form-encoded POST per call on a new thread and hands the body or the error to a
 * MyStringCallback on the main thread. send does the network work; deliver then calls onError or
 * onSuccess, and calls onFinished last in every case. Only HTTP 200 counts as success; any other
 * status becomes an IOException and reaches onError.
 */
package com.evlatro.fun.xiaoehua.utils.Xutils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a form to the server on a worker thread and answers on the main thread.
 */
public class RequestSever {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(final String url, final Map<String, Object> map, final MyStringCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Throwable error = null;
                // Throwable rather than Exception, so even runtime errors in send come back as
                // onError instead of ending the worker thread.
                try {
                    body = send(url, map);
                } catch (Throwable e) {
                    error = e;
                }
                // Final copies are needed because body and error are reassigned, and the runnable
                // can only capture effectively final locals.
                final String result = body;
                final Throwable failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(callback, result, failure);
                    }
                });
            }
        }).start();
    }

    private static void deliver(MyStringCallback<String> callback, String result, Throwable failure) {
        try {
            if (failure != null) {
                callback.onError(failure, false);
            } else {
                try {
                    callback.onSuccess(result);
                } catch (Exception e) {
                    // An exception from onSuccess itself is reported with isOnCallback true, and
                    // MyStringCallback then skips its network-failure toast.
                    callback.onError(e, true);
                }
            }
        } finally {
            // The finally block makes onFinished run even if onError throws.
            callback.onFinished();
        }
    }

    private static String send(String url, Map<String, Object> map) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Null values are left out of the form, so {a=1, b=null} sends "a=1"; field order
            // follows the map's iteration.
            if (entry.getValue() == null) {
                continue;
            }
            if (form.length() > 0) {
                form.append('&');
            }
            // Keys and values are URL-encoded as UTF-8, so a space becomes "+" and "&" becomes
            // "%26".
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect and read each get 15 seconds; a timeout throws and ends in onError.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            // setDoOutput must be set before getOutputStream so the connection sends a body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // Any status other than 200 is a failure, including 201 or 204.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            in.close();
            // The body is decoded as UTF-8, whatever charset the response declares.
            return buffer.toString("UTF-8");
        } finally {
            // Disconnect runs on success and on failure alike.
            connection.disconnect();
        }
    }
}
