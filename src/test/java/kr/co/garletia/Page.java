/*
 * Calls a JsBridge command from a separate thread named JavaBridge, the way the page would, and
 * blocks the caller until the call ends.
 */
package kr.co.garletia;

import app.web.JsBridge;

/** The page's part in the tests: a bridge command called as the page calls it. */
final class Page {

    private Page() {
    }

    /** Calls [function] on [bridge] from the page's own thread (the web view's JavaBridge thread) and waits until it returns. */
    static void jsExec(JsBridge bridge, String function, String args, String callbackId) throws InterruptedException {
        Thread page = new Thread(() -> {
            try {
                bridge.jsExec(function, args, callbackId);
            } catch (Exception e) {
                // The exception is rethrown unchecked to fit a Runnable. It ends only this thread,
                // and join still returns normally.
                throw new RuntimeException(e);
            }
        }, "JavaBridge");
        page.start();
        // join makes the call synchronous for the test, and an interrupt while waiting goes to the
        // caller.
        page.join();
    }
}
