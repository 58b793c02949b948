/*
 * Gives the plugin two helpers that work off the caller's thread. The first is a single app-wide
 * two-button dialog, built on the UI thread. The second is a JSON POST on a new thread, whose
 * outcome comes back through OnResponseListener. The dialog lives in one static field, so showing
 * a new one dismisses the old one, and hideDialog closes whichever is open. The listener methods
 * run on the worker thread, not on the UI thread.
 */
package com.dorrimex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MOMUtil {
    /**
     * The dialog now on screen, or null after hideDialog; each showDialog replaces it.
     */
    private static AlertDialog sDialog;

    public interface OnResponseListener {
        void onSuccess(String msg);

        void onError(String msg);
    }

    /** Shows, on the UI thread, a dialog that stays open until hideDialog(); its buttons call the listeners. */
    public static void showDialog(final Activity activity, final String title, final String message,
                                  final String okText, final View.OnClickListener okListener,
                                  final String cancelText, final View.OnClickListener cancelListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses any earlier dialog first, so only one is ever shown and the field
                // never loses track of an open one.
                hideDialog();
                sDialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(okText, null)
                        .setNegativeButton(cancelText, null)
                        .show();
                sDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(okListener);
                sDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(cancelListener);
            }
        });
    }

    public static void hideDialog() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    /** POSTs the JSON on a background thread; the body goes to onSuccess, an HTTP error or exception to onError. */
    public static void postRequest(final String url, final JSONObject json, final String charset,
                                   final OnResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=" + charset);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(json.toString().getBytes(charset));
                    }
                    int code = conn.getResponseCode();
                    // Any status outside 200 to 299 fails. For example, 204 passes (204 / 100 = 2)
                    // and 301 fails (3). On failure the body is never read.
                    if (code / 100 != 2) {
                        listener.onError("HTTP " + code);
                        return;
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            body.write(buf, 0, n);
                        }
                    }
                    // Decodes the collected bytes with the same charset that encoded the request
                    // body.
                    listener.onSuccess(body.toString(charset));
                } catch (Exception e) {
                    // Bad URLs, an unknown charset and network failures all end here. The message
                    // is the exception's toString, its class name and text.
                    listener.onError(e.toString());
                }
            }
        }).start();
    }
}
