/*
 * A Volley request queue wired with no cache and an HttpURLConnection network, which starts its
 * dispatcher threads as soon as it is constructed.
 */
package request;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * The push SDK's Volley queue: no disk cache (so it needs no context), HttpURLConnection for the
 * network. Started when built.
 */
public class ImageRequestQueue extends RequestQueue {

    public ImageRequestQueue() {
        super(new NoCache(), new BasicNetwork(new HurlStack()));
        start();
    }
}
