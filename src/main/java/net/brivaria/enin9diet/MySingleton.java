/*
 * The app-wide Volley queue. Every request is sent to the backend named by R.string.base_url: the
 * scheme and host written in the calling code are replaced by it, path and query are kept.
 */
package net.brivaria.enin9diet;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class MySingleton {

    private static MySingleton mInstance;
    private final Context mCtx;
    private RequestQueue mRequestQueue;

    private MySingleton(Context context) {
        // Callers pass their Activity; only the application context is kept.
        Context app = context.getApplicationContext();
        mCtx = (app != null) ? app : context;
    }

    public static synchronized MySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySingleton(context);
        }
        return mInstance;
    }

    synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            final String baseUrl = mCtx.getString(R.string.base_url);
            mRequestQueue = Volley.newRequestQueue(mCtx, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return toBaseUrl(baseUrl, originalUrl);
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Puts baseUrl in place of the url's scheme and host (and port), e.g.
     * "https://meals.example/api/v1/areas?x=1" becomes baseUrl + "/api/v1/areas?x=1".
     */
    static String toBaseUrl(String baseUrl, String url) {
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int end = start + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        return base + url.substring(end);
    }
}
