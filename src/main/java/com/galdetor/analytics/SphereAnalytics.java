package com.galdetor.analytics;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.galdetor.message.SphereInAppMessage;

import java.util.concurrent.Callable;

import org.json.JSONArray;

import unnamed.ActivityLifecycleTracker;
import unnamed.AppContext;
import unnamed.EventHandler;
import unnamed.IdentityManager;
import unnamed.Logger;
import unnamed.PreferenceStore;
import unnamed.SessionManager;
import unnamed.TaskExecutor;

/**
 * Static entry point; every call before a successful configure is a no-op with a warning, and
 * every throwable is logged rather than passed to the app.
 */
public class SphereAnalytics {
  private static SphereAnalytics instance = null;
  private static String sphereId = "";
  private final EventHandler eventHandler;

  private SphereAnalytics(Context context) {
    eventHandler = new EventHandler(context);
  }

  public static String getSphereId() {
    return sphereId;
  }

  public static SphereAnalytics getInstance(Application application) {
    return createInstance(application);
  }

  public static String setSphereId(String id) {
    sphereId = id;
    return id;
  }

  /**
   * Double-checked creation; the lifecycle callbacks are registered only by the thread that builds
   * the instance, so they are added once.
   */
  private static SphereAnalytics createInstance(Application application) {
    if (instance == null) {
      synchronized (SphereAnalytics.class) {
        if (instance == null) {
          instance = new SphereAnalytics(application.getApplicationContext());

          application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker.getInstance());
        }
      }
    }

    return instance;
  }

  /**
   * Returns true at once if an instance exists, so a second call with a different key changes
   * nothing.
   */
  public static boolean configure(final Application application, String sphereAppKey) {
    boolean result = false;

    try {
      // This early return skips onConfigureFinished below.
      if (instance != null)
        return true;

      Logger.print("Sphere Android SDK version 1.2.10(1210)");

      if (!IdentityManager.isValidAppKey(sphereAppKey)) {
        Logger.printError("***** Sphere SDK App Key is not valid *****");
        return false;
      }

      Logger.verbose("SphereAnalytics", "app key: " + sphereAppKey);
      IdentityManager.getInstance().setAppKey(sphereAppKey);

      Context context = application.getApplicationContext();
      // Blocks until the background setup finishes; the instance is created there only when
      // collection is enabled, so with collection disabled configure returns false and later calls
      // are no-ops.
      result = TaskExecutor.submitAndGet(new Callable<Boolean>() {
        @Override
        public Boolean call() {
          boolean ret = false;
          try {
            AppContext.init(context);

            String uid = IdentityManager.getInstance().getSphereId(context);
            SphereAnalytics.setSphereId(uid);
            Logger.verbose("SphereAnalytics", "uid:" + uid);

            if (!PreferenceStore.isCollectionEnabled(context)) {
              Logger.warn("SphereAnalytics", "Sphere Analytics collection disabled.");
            } else {
              if (SphereAnalytics.getInstance(application) != null) {

                if (SphereInAppMessage.isEnabled(context)) {
                  SphereInAppMessage.start();
                }

                ret = true;
              }
            }
          } catch (Throwable t) {
            Logger.logException(t);
          }
          return ret;
        }
      }, false);

      // Advertising-ID lookup runs asynchronously and does not affect the result.
      TaskExecutor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            IdentityManager instance = IdentityManager.getInstance();

            String adid = instance.getAdvertisingId(context);
            Logger.verbose("SphereAnalytics", "adid:" + instance.getAdIdSource() + ":" + adid);
          } catch (Throwable t) {
            Logger.logException(t);
          }
        }
      });
    } catch (Throwable t) {
      Logger.logException(t);
    }

    if (!result) {
        Logger.printError("Failed to initialize Sphere SDK.");
    }
    // Runs after both success and failure; it does nothing when no instance was created.
    EventHandler handler = getEventHandler();
    if (handler != null) {
      handler.onConfigureFinished();
    }

    return result;
  }

  public static void enableLog(boolean enabled) {
    try {
      Logger.setLogLevel(enabled ? 1 : 0);
    } catch (Throwable t) {
      Logger.logException(t);
    }
  }

  public static EventHandler getEventHandler() {
    return instance != null ? instance.eventHandler : null;
  }

  public static String getPropertyWithString(String property) {
    return instance != null ? instance.eventHandler.getPropertyString(property) : null;
  }

  public static String getSphereId(Context context) {
    try {
      return IdentityManager.getInstance().getSphereId(context);
    } catch (Throwable t) {
      Logger.logException(t);
    }
    return null;
  }

  public static boolean isConfigured() {
    if (instance == null || instance.eventHandler == null) {
      Logger.warn("SphereAnalytics", "Sphere Analytics is not configured. please check your app key.");
      return false;
    }
    return true;
  }

  public static void logEvent(final String eventName, final ParamBuilder params) {
    try {
      if (!isConfigured()){
        return;
      }

      if (params != null) {
        getEventHandler().logEvent(eventName, params.build());
      } else {
        getEventHandler().logEvent(eventName, null);
      }
    } catch (Throwable t) {
      Logger.logException(t);
    }
  }

  public static void printSphereId(Context context) {
    try {
      Logger.print("Sphere ID: " + getSphereId(context));
    } catch (Throwable t) {
      Logger.logException(t);
    }
  }

  public static void removePoints() {
    removePoints(null);
  }

  public static void removePoints(String pointName) {
    try {
      if (!isConfigured()){
        return;
      }

      // A null or empty name falls back to "point"; the set*Point methods apply the same default.
      String point = pointName == null || "".equals(pointName) ? "point" : pointName;
      getEventHandler().removePoints(point);
    } catch (Throwable t) {
      Logger.logException(t);
    }
  }

  public static void removeUserProperty(final String key) {
    try {
      if (!isConfigured()){
        return;
      }

      getEventHandler().removeUserProperty(key);
    } catch (Throwable t) {
      Logger.logException(t);
    }
  }

  public static void requestUpload() {
    try {
      if (!isConfigured()){
        return;
      }

      getEventHandler().requestUpload();
    } catch (Throwable t) {
      Logger.logException(t);
    }
  }

  public static void resetPoints() {
    try {
      if (!isConfigured()){
        return;
      }

      getEventHandler().resetPoints();
    } catch (Throwable t) {
      Logger.logException(t);
    }
  }

  public static void resetUserProperties() {
    try {
      if (!isConfigured()){
        return;
      }

      getEventHandler().resetUserProperties();
    } catch (Throwable t) {
      Logger.logException(t);
    }
  }

  public static void setAnalyticsCollectionEnabled(final boolean enabled) {
    try {
      if (!isConfigured()){
        return;
      }

      getEventHandler().setCollectionEnabled(enabled);
    } catch (Throwable t) {
      Logger.logException(t);
    }
  }

  public static void setAppLanguage(String language) {
    try {
      if (!isConfigured()){
        return;
      }

      getEventHandler().setAppLanguage(language);
    } catch (Throwable t) {
      Logger.logException(t);
    }
  }

  public static void setBirthYear(int year) {
    try {
      if (!isConfigured()){
        return;
      }

      // Zero or a negative year is passed on as null, which clears the birth year.
      Long birth = year > 0 ? (long) year : null;
      getEventHandler().setUserPropertyLong("sapBirthYear", birth);
    } catch (Throwable t) {
      Logger.logException(t);
    }
  }

  public static void setDeepLink(Uri uri) {
    try {
      if (!isConfigured()){
        return;
      }

      getEventHandler().setDeepLink(uri);
    } catch (Throwable t) {
      Logger.logException(t);
    }
  }

  public static void setEmail(String email) {
    setUserProperty("sapEmail", email);
  }

  public static void setGender(String gender) {
    try {
      // Only "m", "f" or null are accepted; null is passed through to clear the property.
      if (gender == null || "m".equals(gender) || "f".equals(gender)) {
        setUserProperty("sapGender", gender);
      } else {
        Logger.warn("SphereAnalytics", "The value of gender allows in 'f' or 'm'.");
      }
    } catch (Throwable t) {
      Logger.logException(t);
    }
  }

  public static void setGrade(String grade) {
    setUserProperty("sapGrade", grade);
  }

  public static void setPhoneNumber(String phoneNumber) {
    setUserProperty("sapPhone", phoneNumber);
  }

  public static void setRemainingPoint(int point) {
    setRemainingPoint(null, point);
  }

  public static void setRemainingPoint(String pointName, int point) {
    String name = pointName == null || "".equals(pointName) ? "point" : pointName;
    logPointEvent(name, "remain", point);
  }

  /**
   * Does not require configure; it acts on whatever SessionManager.getInstance() returns.
   */
  public static void setSessionTimeout(long milliSeconds) {
    try {
      SessionManager instance = SessionManager.getInstance();
      if (instance != null) {
        long oldValue = instance.getSessionTimeout();
        instance.setSessionTimeout(milliSeconds);

        Logger.info("SphereAnalytics", "Session timeout changed from " + oldValue + " to " + instance.getSessionTimeout() + " milliseconds.");
      }
    } catch (Throwable t) {
      Logger.logException(t);
    }
  }

  public static void setTotalEarnedPoint(int point) {
    setTotalEarnedPoint(null, point);
  }

  public static void setTotalEarnedPoint(String pointName, int point) {
    String name = pointName == null || "".equals(pointName) ? "point" : pointName;
    logPointEvent(name, "earned", point);
  }

  public static void setTotalUsedPoint(int point) {
    setTotalUsedPoint(null, point);
  }

  public static void setTotalUsedPoint(String pointName, int point) {
    String name = pointName == null || "".equals(pointName) ? "point" : pointName;
    logPointEvent(name, "used", point);
  }

  public static void setUserId(String userId) {
    try {
      if (!isConfigured()) {
        return;
      }

      getEventHandler().setUserId(userId);
    } catch (Throwable t) {
      Logger.logException(t);
    }
  }

  public static void setUserProperty(final String key, final String value) {
    try {
      if (!isConfigured()) {
        return;
      }

      getEventHandler().setUserProperty(key, value);
    } catch (Throwable t) {
      Logger.logException(t);
    }
  }

  public static void setUserPropertyArray(final String key, final JSONArray value) {
    try {
      if (!isConfigured()){
        return;
      }

      getEventHandler().setUserPropertyArray(key, value);
    } catch (Throwable t) {
      Logger.logException(t);
    }
  }

  public static void setUserPropertyLong(final String key, final long value) {
    try {
      if (!isConfigured()){
        return;
      }

      getEventHandler().setUserPropertyLong(key, value);
    } catch (Throwable t) {
      Logger.logException(t);
    }
  }

  public static void updateSessionBeforeProcessKill() {
    try {
      if (!isConfigured()) {
        return;
      }

      getEventHandler().updateSessionBeforeProcessKill();
    } catch (Throwable t) {
      Logger.logException(t);
    }
  }

  private static void logPointEvent(final String point, final String action, final int value) {
    try {
      if (!isConfigured()){
        return;
      }

      getEventHandler().logPoint(point, action, value);
    } catch (Throwable t) {
      Logger.logException(t);
    }
  }
}
