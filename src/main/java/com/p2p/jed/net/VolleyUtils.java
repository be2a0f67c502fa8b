/*
 * Sends POST requests through one static Volley queue, while a static dialog and counter keep a
 * single progress dialog up across overlapping calls. init must run before post, because post adds
 * the request to the stored queue. post counts the dialog up, flags both listeners and then queues
 * the request; each callback counts the dialog down before it passes the reply or error to
 * process.
 */
package com.p2p.jed.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class VolleyUtils {
    private static RequestQueue mQueue;
    private static ProgressDialog mProgressDialog;
    private static int cnt = 0;

    private VolleyUtils() {
    }

    /**
     * Each call builds a new queue and replaces the stored one, and later posts go to the newest
     * queue.
     */
    public static RequestQueue init(Context context) {
        mQueue = Volley.newRequestQueue(context);
        return mQueue;
    }

    public static void post(Context context, String url, final Map<String, String> params,
                            ProgressListener listener, DefaultErrorListener errorListener) {
        post(context, url, params, listener, errorListener, true);
    }

    public static void post(Context context, String url, final Map<String, String> params,
                            ProgressListener listener, DefaultErrorListener errorListener, boolean progress) {

        // request parameters may carry passwords, so only the url is logged
        Log.d("http-request", String.valueOf(url));

        // A null error listener is replaced by one that prints the stack trace, so the progress
        // flag below always has a target; listener itself must not be null, because it is
        // dereferenced.
        if (errorListener == null)
            errorListener = new DefaultErrorListener() {
                @Override
                public void process(VolleyError ve) {
                    ve.printStackTrace();
                }
            };
        StringRequest strReq = new StringRequest(Request.Method.POST, url, listener,
                errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        // The first attempt times out after 50000 ms and there is one retry; a multiplier of 1.0
        // doubles the timeout, so the retry waits 100000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(50 * 1000,
                1,
                1.0F));

        if (progress) {
            showDialog(context);
        }
        // The flags are set before add, so a callback always sees them; a listener reused by
        // another post takes that post's flag.
        listener.progress = progress;
        errorListener.progress = progress;
        mQueue.add(strReq);
    }

    public static abstract class ProgressListener implements
            Response.Listener<String> {
        /** Whether the post showed the dialog; only then does its reply count it down. */
        boolean progress;

        @Override
        public void onResponse(String response) {
            if (progress) dismissDialog();
            process(response);
        }

        public abstract void process(String response);
    }


    public static abstract class DefaultErrorListener implements Response.ErrorListener {
        boolean progress;

        @Override
        public void onErrorResponse(VolleyError error) {
            // This is the same count-down as on success, so a failed request also releases its
            // share of the dialog.
            if (progress) dismissDialog();
            process(error);
        }

        public abstract void process(VolleyError ve);

    }

    /**
     * Only the first of several overlapping calls creates the dialog, using the context it was
     * given; the later calls just raise cnt.
     */
    public static void showDialog(Context context) {
        if (mProgressDialog != null) {
            cnt++;
        } else {
            mProgressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            mProgressDialog.setTitle("提示");
            mProgressDialog.setMessage("数据加载中...");
            // Cancelled with the back key: forgotten, so the next post shows a dialog again.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mProgressDialog = null;
                    cnt = 0;
                }
            });
            mProgressDialog.show();
        }
    }

    public static void dismissDialog() {
        // Example: three overlapping posts leave cnt at 2; the first two replies lower it to 0,
        // and the third closes and forgets the dialog.
        if (cnt > 0) {
            cnt--;
        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }
}
