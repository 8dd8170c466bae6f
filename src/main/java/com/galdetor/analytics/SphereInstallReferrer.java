package com.galdetor.analytics;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import unnamed.Logger;
import unnamed.PreferenceStore;
import unnamed.ReferrerStateListener;
import unnamed.SafeRunnable;
import unnamed.TaskExecutor;

/**
 * Reaches the install referrer client through reflection, so the app builds and runs without the
 * library; this object is the handler behind a proxy of the listener interface.
 */
public class SphereInstallReferrer implements InvocationHandler {
    private final Context context;
    private final Object installReferrerClient;

    private SphereInstallReferrer(Context context, Object referrerClient) {
        this.context = context;
        this.installReferrerClient = referrerClient;
    }

    /**
     * Rethrows ClassNotFoundException so checkInstallReferrer can record that no referrer library
     * exists; other failures return null and a later launch tries again.
     */
    private static Object createReferrerClient(Context context) throws ClassNotFoundException {
        try {
            String clientClass = "com.android.installreferrer.api.InstallReferrerClient";
            Object builder = invokeStaticMethod(clientClass, "newBuilder", new Class[] { Context.class }, context);
            return invokeInstanceMethod(builder, "build", null);
        } catch (Exception e) {
            // a missing referrer library is reported to the caller
            if (e instanceof ClassNotFoundException)
                throw (ClassNotFoundException) e;
            Logger.logException(e);
        }
        return null;
    }

    private static void startConnection(Object referrerClient, Class listenerClass, Object listenerProxy) {
        try {
            invokeInstanceMethod(referrerClient, "startConnection", new Class[] { listenerClass }, listenerProxy);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private static Class getListenerClass() {
        return ReferrerStateListener.class;
    }

    private Object getReferrerDetails() {
        if (installReferrerClient == null)
            return null;

        try {
            return invokeInstanceMethod(installReferrerClient, "getInstallReferrer", null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    private long getReferrerClickTimestamp(Object details) {
        if (details == null)
            return -1;

        try {
            // The unboxing cast throws if the call returns null; that is caught and gives -1.
            return (long) invokeInstanceMethod(details, "getReferrerClickTimestampSeconds", null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return -1;
    }

    private long getInstallBeginTimestamp(Object details) {
        if (details == null)
            return -1;

        try {
            return (long) invokeInstanceMethod(details, "getInstallBeginTimestampSeconds", null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return -1;
    }

    private String getInstallReferrerValue(Object details) {
        if (details == null)
            return null;

        try {
            return (String) invokeInstanceMethod(details, "getInstallReferrer", null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    private void handleSetupResult(int result) {
        // 0 is a successful setup; -1 and 1 to 3 are reported as failures
        switch (result) {
            case -1:
            case 1:
            case 2:
            case 3:
                Logger.warn("SphereInstallReferrer", "install referrer setup failed: " + result);
                break;

            case 0:
                Object referrerDetails = getReferrerDetails();
                String referrer = getInstallReferrerValue(referrerDetails);
                long refClickTime = getReferrerClickTimestamp(referrerDetails);
                long beginTime = getInstallBeginTimestamp(referrerDetails);

                if (referrer != null) {
                    Logger.info("SphereInstallReferrer", "install referrer setup finished");
                } else {
                    Logger.info("SphereInstallReferrer", "install referrer: " + null);
                    // A missing referrer is stored as "" so a successful setup is still recorded.
                    referrer = "";
                }

                PreferenceStore.setInstallReferrer(context, referrer);
                PreferenceStore.setReferrerClickTimestamp(context, refClickTime);
                PreferenceStore.setInstallBeginTimestamp(context, beginTime);
                break;
        }
    }

    /**
     * Any listener method other than onInstallReferrerSetupFinished, including Object methods
     * called on the proxy, returns null.
     */
    private Object handleCallback(Object proxy, Method method, Object[] args) {
        String invalid = null;
        if (method == null) {
            invalid = "InstallReferrer invoke method null";
        } else {
            String methodName = method.getName();
            if (methodName == null) {
                invalid = "InstallReferrer invoke method name null";
            } else {
                if (args == null) {
                    Logger.error("SphereInstallReferrer", "InstallReferrer invoke args null");
                    args = new Object[0];
                }

                if (methodName.equals("onInstallReferrerSetupFinished")) {
                    if (args.length != 1) {
                        invalid = "InstallReferrer invoke onInstallReferrerSetupFinished args lenght not 1: " + args.length;
                    } else {
                        if (args[0] instanceof Integer) {
                            Integer responseCode = (Integer) args[0];
                            if (responseCode != null) {
                                handleSetupResult(responseCode.intValue());
                                return null;
                            } else {
                                invalid = "InstallReferrer invoke onInstallReferrerSetupFinished responseCode arg is null";
                            }
                        } else {
                            invalid = "InstallReferrer invoke onInstallReferrerSetupFinished arg not int";
                        }
                    }
                } else {
                    if (methodName.equals("onInstallReferrerServiceDisconnected")) {
                        Logger.debug("SphereInstallReferrer", "onInstallReferrerServiceDisconnected");
                    }
                    return null;
                }
            }
        }

        Logger.debug("SphereInstallReferrer", invalid);
        return null;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void runSafely() {
                try {
                    handleCallback(proxy, method, args);
                } catch (Throwable t) {
                    Logger.logException(t);
                }
            }
        });
        return null;
    }

    private static Object createProxy(InvocationHandler invocationHandler, Class listenerClass) {
        Object listener = null;
        try {
            listener = Proxy.newProxyInstance(listenerClass.getClassLoader(),
                new Class[] { listenerClass },
                invocationHandler
            );
        } catch (Exception e) {
            Logger.logException(e);
        }
        return listener;
    }

    public static Object invokeInstanceMethod(Object instance, String methodName, Class[] methodTypes, Object... args) {
        return invokeMethod(instance.getClass(), methodName, instance, methodTypes, args);
    }

    /**
     * Only public methods are found; reflection failures are rethrown unchanged so callers can
     * catch ClassNotFoundException.
     */
    public static Object invokeMethod(Class clazz, String methodName, Object instance, Class[] methodTypes, Object... args) {
        Method method = null;
        try {
            method = clazz.getMethod(methodName, methodTypes);
            if (method == null)
                return null;

            return method.invoke(instance, args);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static Object invokeStaticMethod(String className, String methodName, Class[] methodTypes, Object... args) {
        try {
            return invokeMethod(Class.forName(className), methodName, null, methodTypes, args);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Exits once the check is marked done; only a missing referrer library marks it here, so other
     * failures are retried next time.
     */
    public static void checkInstallReferrer(Context context) {
        try {
            if (PreferenceStore.isInstallReferrerChecked(context))
                return;

            Object client = createReferrerClient(context);
            if (client == null)
                return;

            SphereInstallReferrer sphereInstallReferrer = new SphereInstallReferrer(context, client);
            Class listenerClass = getListenerClass();
            if (listenerClass == null)
                return;

            Object listener = createProxy(sphereInstallReferrer, listenerClass);
            if (listener == null)
                return;

            startConnection(sphereInstallReferrer.getClient(), listenerClass, listener);
        } catch (ClassNotFoundException e) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("SphereInstallReferrer", "Google InstallReferrerClient not found. " + e.getMessage());
            }
            PreferenceStore.markInstallReferrerChecked(context);
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    private Object getClient() {
        return installReferrerClient;
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
