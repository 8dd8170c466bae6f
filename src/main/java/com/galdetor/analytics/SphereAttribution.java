package com.galdetor.analytics;

import unnamed.Logger;
import unnamed.SessionManager;

/**
 * Forwards third-party attribution IDs to the event handler once the SDK is configured.
 */
public class SphereAttribution {
    public static final String VENDOR_ADJUST = "adjust";

    public interface VendorCallback {
        void updateAttributionId();
    }

    public static void setAttributionId(String vendor, String attributionId) {
        try {
            if (!SphereAnalytics.isConfigured()) {
                return;
            }

            // An empty ID is dropped, but null is still forwarded.
            if ("".equals(attributionId)) {
                return;
            }

            SphereAnalytics.getEventHandler().setAttributionId(vendor, attributionId);
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    /**
     * Does not need configure, unlike setAttributionId.
     */
    public static void setVendorCallback(VendorCallback callback) {
        try {
            SessionManager.getInstance().setVendorCallback(callback);
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }
}
