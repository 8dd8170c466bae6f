/*
 * Offers static entry points that forward setup to SphereAnalytics and change diagnostic settings
 * based on a user level string. setUserLevel decodes the given string and compares the result
 * against a fixed set of encoded literals. A match raises the logger level, or turns on
 * test-server, message-test-server or offline-test flags in shared singletons. Anything else is
 * logged as a warning.
 */
package com.galdetor.core;

import android.app.Application;
import android.content.Context;

import com.galdetor.analytics.SphereAnalytics;

import unnamed.MessageDisplayManager;
import unnamed.SphereLogger;
import unnamed.StringDecoder;
import unnamed.TestServerConfig;

public class SphereApp {

    /**
     * Initialize SphereAnalytics framework.
     * @param application Application
     * @param appKey String
     */
    @Deprecated
    public static void configure(Application application, String appKey){
        SphereAnalytics.configure(application, appKey);
    }

    /**
     * 사용자 레벨을 설정한다.
     * @param context Context
     * @param user String user level id
     */
    public static void setUserLevel(Context context, String user){
        // Delegates to the three-argument form with a null sdkUserId.
        setUserLevel(context, user, null);
    }
    
    public static void setUserLevel(Context context, String user, String sdkUserId){
        try{
            // Any failure while decoding or while setting the singletons is caught below and only
            // logged.
            String decryptedUser = StringDecoder.decode(user);
            if(decryptedUser.equals("U3BoZXJlRGVidWdVc2VyIUAjJA==")){
                SphereLogger.setLogLevel(4);
            }
            else if(decryptedUser.equals("U3lzdGVtTG9nVXNlcg==")){
                SphereLogger.setLogLevel(3);
            }
            else if(decryptedUser.equals("dXNlVGVzdFNlcnZlciFAIyQ=")){
                // This branch turns on both the test server and the message test server, while the
                // next branch turns on only the message test server.
                TestServerConfig.getInstance().setUseTestServer(true);
                MessageDisplayManager.getInstance().setMessageTestServer(true);
            }
            else if(decryptedUser.equals("dXNlTWVzc2FnZVRlc3RTZXJ2ZXIhQCMk")){
                MessageDisplayManager.getInstance().setMessageTestServer(true);
            }
            else if(decryptedUser.equals("c2V0T2ZmbGluZVRlc3RNb2RlIUAjJA==")){
                TestServerConfig.getInstance().setOfflineTestMode(true);
            }
            else{
                // An unmatched value logs both the raw input and its decoded form.
                String message = "user:" + user + ", encoded:" + decryptedUser;
                SphereLogger.logWarning("SphereApp", message);
            }
        }
        catch(Exception e){
            SphereLogger.logException(e);
        }
    }
    
    
}
