/*
 * Lazily creates one ImageRequestQueue for the process and hands the same queue to every caller;
 * the queue starts itself when built.
 */
package network;

import request.ImageRequestQueue;

/** Holds the one Volley queue that the push SDK's server calls and image loads share. */
public class RequestManager {

    private static RequestManager instance;
    private final ImageRequestQueue requestQueue;

    private RequestManager() {
        requestQueue = new ImageRequestQueue();
    }

    /**
     * Synchronized so that two first callers cannot build two queues.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public ImageRequestQueue getRequestQueue() {
        return requestQueue;
    }
}
