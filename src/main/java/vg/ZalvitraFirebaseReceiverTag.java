/*
 * Declares no fields or methods; its private constructor only blocks instantiation.
 */
package vg;

/** Names the log tag of io.zalvitra.message.ZalvitraFirebaseReceiver. */
public final class ZalvitraFirebaseReceiverTag {
    private ZalvitraFirebaseReceiverTag() {
    }
}
