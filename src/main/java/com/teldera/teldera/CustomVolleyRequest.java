/*
 * Keeps one Volley RequestQueue for the whole process. getInstance builds it on the first call and
 * returns the same object after that, and addToRequestQueue hands each request to that queue,
 * which sends it.
 */
package com.teldera.teldera;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

// The app's one Volley request queue.
public class CustomVolleyRequest {

    private static CustomVolleyRequest customVolleyRequest;
    private final RequestQueue requestQueue;

    private CustomVolleyRequest(Context context) {
        // The application context is used because the queue lives as long as the static field, so
        // it should not hold on to the Activity that was passed in.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so that two threads calling at once can't both see null and build two queues;
     * only the first caller's context is ever used.
     */
    public static synchronized CustomVolleyRequest getInstance(Context context) {
        if (customVolleyRequest == null) {
            customVolleyRequest = new CustomVolleyRequest(context);
        }
        return customVolleyRequest;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
