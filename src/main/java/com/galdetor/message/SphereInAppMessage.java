/*
 * Keeps one lazily created in-app message handler and wires it into the analytics event handler.
 * start must run after SphereAnalytics is configured. It takes the EventHandler, creates the
 * singleton from that handler's context, and registers the singleton's InAppMessageHandler with
 * it; later calls return true at once. isEnabled reads an opt-out flag from the application's
 * manifest meta-data. The listener setters pass straight through to the MessageDisplayManager
 * singleton.
 */
package com.galdetor.message;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galdetor.analytics.SphereAnalytics;

import unnamed.EventHandler;
import unnamed.InAppMessageHandler;
import unnamed.MessageDisplayManager;
import unnamed.SphereLogger;

/**
 * Sphere In-App Message
 */
public class SphereInAppMessage {

    /**
     * Stays null until start succeeds. While it is null, getMessageHandler returns null.
     */
    private static SphereInAppMessage instance = null;

    private final InAppMessageHandler messageHandler;

    /**
     * Defaults to enabled. Only a SPHERE_IA_MESSAGE_ENABLED meta-data entry can turn it off. If
     * the entry is not a boolean, getBoolean falls back to true, and a lookup failure also leaves
     * it enabled.
     */
    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "RedundantSuppression"})
    public static boolean isEnabled(Context context){
        boolean enabled = true;
        try{
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            if(bundle != null && bundle.containsKey("SPHERE_IA_MESSAGE_ENABLED") == true){
                enabled = bundle.getBoolean("SPHERE_IA_MESSAGE_ENABLED", true);
            }
        } catch(Throwable te){
            SphereLogger.logException(te);
        }

        return enabled;
    }
    
    /**
     * MessageDisplayListener setter.
     * @param listener SphereMessageDisplayListener
     */
    public static void setMessageDisplayListener(SphereMessageDisplayListener listener){
        try{
            MessageDisplayManager manager = MessageDisplayManager.getInstance();
            manager.setMessageDisplayListener(listener);
        }
        catch(Throwable e){
            SphereLogger.logException(e);
        }
    }

    /**
     * OpenLinkListener setter.
     * @param listener SphereMessageOpenLinkListener
     */
    public static void setOpenLinkListener(SphereMessageOpenLinkListener listener){
        try{
            MessageDisplayManager manager = MessageDisplayManager.getInstance();
            manager.setOpenLinkListener(listener);
        }
        catch(Throwable e){
            SphereLogger.logException(e);
        }
    }

    /**
     * Start In-App-Message SubSystem.
     * @return boolean Result
     */
    public static boolean start(){
        boolean result = false;
        try{
            // Once the singleton exists, start returns early and does not register the handler
            // again.
            if(instance != null){
                return true;
            }

            EventHandler eventHandler = SphereAnalytics.getEventHandler();
            // A null EventHandler means analytics was never configured, so no instance is created.
            if(eventHandler == null){
                SphereLogger.logWarning("SphereInAppMessage", "Sphere Analytics is not configured.");
                return false;
            }
            else if(getInstance(eventHandler.getContext()) != null){
                result = true;
                // getMessageHandler reads the instance that getInstance has just built, so this
                // registration depends on the check above.
                eventHandler.setMessageHandler(getMessageHandler());
            }
        }
        catch(Throwable te){
            SphereLogger.logException(te);
            result = false;
        }

        if(result == true){
            SphereLogger.logInfo("SphereInAppMessage", "Sphere IAM initialized.");
        }
        else{
            SphereLogger.logError("SphereInAppMessage", "Failed to initialize Sphere IAM.");
        }

        return result;
    }

    /**
     * The handler is built from the EventHandler's context and lives as long as the singleton.
     */
    private SphereInAppMessage(Context context){
        messageHandler = new InAppMessageHandler(context);
    }

    /**
     * The second check inside the class lock means only the first caller constructs the instance.
     * Contexts passed by later callers are ignored.
     */
    @SuppressWarnings("UnusedReturnValue")
    private static SphereInAppMessage getInstance(Context context){
        if(instance == null){
            synchronized(SphereInAppMessage.class){
                if(instance == null){
                    instance = new SphereInAppMessage(context);
                }
            }
        }

        return instance;
    }

    public static InAppMessageHandler getMessageHandler(){
        if(instance != null){
            return instance.messageHandler;
        }

        return null;
    }
}
