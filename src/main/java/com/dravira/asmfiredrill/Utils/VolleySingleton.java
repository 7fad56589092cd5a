package com.dravira.asmfiredrill.Utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dravira.asmfiredrill.Model.MyApp;
import com.dravira.asmfiredrill.R;

/**
 * Holds the app's one Volley request queue, and makes the web service's addresses.
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;
    private RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    /**
     * The address of a web service operation: the ws_url setting followed by its name.
     */
    public static String getWSUrl(String operation) {
        return MyApp.getContext().getString(R.string.ws_url) + operation;
    }
}
