/*
 * Static bridge between Cocos2d-x native code and the Adpopcorn SDK. initPlugin stores the
 * activity that the other methods use, and each public method posts its SDK call to that
 * activity's UI thread. Listeners created here forward each SDK event to a matching static native
 * method bound through JNI, so results flow from the SDK to a listener and then into native code.
 * Most callbacks first pass the tag, the event name and 3 to h_2.a. The activity field is the only
 * shared state. Every non-native method except getActivity and initPlugin dereferences it, so
 * initPlugin must run first.
 */
package com.igaworks.adpopcorn.plugin.cocos2dx;

import android.app.Activity;

import com.igaworks.adpopcorn.Adpopcorn;
import com.igaworks.adpopcorn.AdpopcornExtension;
import com.igaworks.adpopcorn.AdpopcornLegacy;
import com.igaworks.adpopcorn.cores.common.APPopupAdError;
import com.igaworks.adpopcorn.cores.common.APVideoError;
import com.igaworks.adpopcorn.cores.common.h_2;
import com.igaworks.adpopcorn.cores.model.APClientRewardItem;
import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAPLoadVideoAdEventListener;
import com.igaworks.adpopcorn.interfaces.IAPPopupAdEventListener;
import com.igaworks.adpopcorn.interfaces.IAPRewardInfoCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAPShowVideoAdEventListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;

public class AdpopcornCocos2dxPlugin
{
  /**
   * The callbacks pass this same text as a literal rather than referencing the constant, so
   * changing it here does not change their arguments.
   */
  public static final String TAG = "IgawAdpopcornCocos2dxPlugin";
  /**
   * Set only by initPlugin and null until then. The runnables read it through getActivity when
   * they run, not when they are posted.
   */
  private static Activity activity = null;
  
  public static Activity getActivity()
  {
    return activity;
  }
  
  /**
   * Like every wrapper here, this dereferences activity immediately, so calling it before
   * initPlugin throws NullPointerException on the caller's thread.
   */
  public static void checkRequiredPermission()
  {
    // runOnUiThread runs the runnable at once when called on the UI thread and otherwise queues
    // it, so the SDK call may happen after this method returns.
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        AdpopcornLegacy.checkRequiredPermission(AdpopcornCocos2dxPlugin.getActivity());
      }
    });
  }
  
  public static void didGiveRewardItem(final String rewardKey, final String rewardValue)
  {
    // The key and value are captured as finals and passed to the SDK on the UI thread, in the
    // order the SDK call takes them.
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        AdpopcornExtension.didGiveRewardItemWithRewardKey(AdpopcornCocos2dxPlugin.getActivity(), rewardKey, rewardValue);
      }
    });
  }
  
  public static void getClientPendingRewardItems()
  {
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        h_2.a(AdpopcornCocos2dxPlugin.getActivity(), "IgawAdpopcornCocos2dxPlugin", "getClientPendingRewardItems", 3);
        AdpopcornExtension.getClientPendingRewardItems(AdpopcornCocos2dxPlugin.getActivity());
      }
    });
  }
  
  public static void getEarnableTotalRewardInfo()
  {
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        // The result arrives later through this listener, and its three values are forwarded
        // unchanged to the native OnEarnableTotalRewardInfo.
        AdpopcornExtension.getEarnableTotalRewardInfo(AdpopcornCocos2dxPlugin.getActivity(), new IAPRewardInfoCallbackListener()
        {
          public void OnEarnableTotalRewardInfo(boolean isSuccess, int quantity, String cv)
          {
            h_2.a(AdpopcornCocos2dxPlugin.getActivity(), "IgawAdpopcornCocos2dxPlugin", "OnEarnableTotalRewardInfo", 3);
            AdpopcornCocos2dxPlugin.OnEarnableTotalRewardInfo(isSuccess, quantity, cv);
          }
        });
      }
    });
  }
  
  public static void initPlugin(Activity activity)
  {
    // The activity is stored first, so both this SDK call and every later wrapper use it; the
    // plugin flag is set again whenever setClientRewardCallbackListener runs.
    AdpopcornCocos2dxPlugin.activity = activity;
    AdpopcornExtension.setFromPluginAPI(activity, true);
  }
  
  public static void loadPopupAd()
  {
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        // Each load creates a new listener. Load and show events both route to their own native
        // methods, and failures forward both the error code and the message.
        AdpopcornLegacy.loadPopupAd(AdpopcornCocos2dxPlugin.getActivity(), new IAPPopupAdEventListener()
        {
          public void OnShowPopupAdSuccess()
          {
            h_2.a(AdpopcornCocos2dxPlugin.getActivity(), "IgawAdpopcornCocos2dxPlugin", "OnShowPopupAdSuccess", 3);
            AdpopcornCocos2dxPlugin.OnShowPopupAdSuccess();
          }
          
          public void OnShowPopupAdFailure(APPopupAdError error)
          {
            h_2.a(AdpopcornCocos2dxPlugin.getActivity(), "IgawAdpopcornCocos2dxPlugin", "OnShowPopupAdFailure", 3);
            AdpopcornCocos2dxPlugin.OnShowPopupAdFailure(error.getErrorCode(), error.getErrorMessage());
          }
          
          public void OnPopupAdClose()
          {
            h_2.a(AdpopcornCocos2dxPlugin.getActivity(), "IgawAdpopcornCocos2dxPlugin", "OnPopupAdClose", 3);
            AdpopcornCocos2dxPlugin.OnPopupAdClose();
          }
          
          public void OnLoadPopupAdSuccess()
          {
            h_2.a(AdpopcornCocos2dxPlugin.getActivity(), "IgawAdpopcornCocos2dxPlugin", "OnLoadPopupAdSuccess", 3);
            AdpopcornCocos2dxPlugin.OnLoadPopupAdSuccess();
          }
          
          public void OnLoadPopupAdFailure(APPopupAdError error)
          {
            h_2.a(AdpopcornCocos2dxPlugin.getActivity(), "IgawAdpopcornCocos2dxPlugin", "OnLoadPopupAdFailure", 3);
            AdpopcornCocos2dxPlugin.OnLoadPopupAdFailure(error.getErrorCode(), error.getErrorMessage());
          }
        });
      }
    });
  }
  
  public static void loadVideoAd()
  {
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        // A failure forwards the error code and message; a success forwards no data.
        AdpopcornLegacy.loadVideoAd(AdpopcornCocos2dxPlugin.getActivity(), new IAPLoadVideoAdEventListener()
        {
          public void OnLoadVideoAdFailure(APVideoError error)
          {
            h_2.a(AdpopcornCocos2dxPlugin.getActivity(), "IgawAdpopcornCocos2dxPlugin", "OnLoadVideoAdFailure", 3);
            AdpopcornCocos2dxPlugin.OnLoadVideoAdFailure(error.getErrorCode(), error.getErrorMessage());
          }
          
          public void OnLoadVideoAdSuccess()
          {
            h_2.a(AdpopcornCocos2dxPlugin.getActivity(), "IgawAdpopcornCocos2dxPlugin", "OnLoadVideoAdSuccess", 3);
            
            AdpopcornCocos2dxPlugin.OnLoadVideoAdSuccess();
          }
        });
      }
    });
  }
  
  /**
   * These native methods have no Java body and are bound through JNI. Calling one before its
   * library is loaded throws UnsatisfiedLinkError, and the listeners call them on whatever thread
   * the SDK uses.
   */
  public static native void onDidGiveRewardItemResult(boolean isSuccess, String message, int pendingRewardItemCount, String rewardKey);
  
  /**
   * Receives one reward item per call, and rewardQuantity here is a long, whereas
   * OnEarnableTotalRewardInfo takes an int quantity.
   */
  public static native void onGetRewardInfo(boolean isSuccess, String message, String campaignKey, String campaignTitle, long rewardQuantity, String cv, String rewardKey);
  
  public static native void OnAgreePrivacy();
  
  public static native void OnClosedOfferWallPage();
  
  public static native void OnCompletedCampaign();
  
  public static native void OnDisagreePrivacy();
  
  public static native void OnEarnableTotalRewardInfo(boolean isSuccess, int quantity, String cv);
  
  public static native void OnLoadPopupAdFailure(int errorCode, String errorMessage);
  
  public static native void OnLoadPopupAdSuccess();
  
  public static native void OnLoadVideoAdFailure(int errorCode, String errorMessage);
  
  public static native void OnLoadVideoAdSuccess();
  
  public static native void OnPopupAdClose();
  
  public static native void OnShowPopupAdFailure(int errorCode, String errorMessage);
  
  public static native void OnShowPopupAdSuccess();
  
  public static native void OnShowVideoAdFailure(int errorCode, String errorMessage);
  
  public static native void OnShowVideoAdSuccess();
  
  public static native void OnVideoAdClose();
  
  public static void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
  {
    // The permission arrays are captured by reference and read when the runnable runs, so changes
    // the caller makes before then reach the SDK.
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        AdpopcornLegacy.onRequestPermissionsResult(AdpopcornCocos2dxPlugin.getActivity(), requestCode, permissions, grantResults);
      }
    });
  }
  
  public static void openFeedOfferWall()
  {
    // The listener is registered before the open call and both go through runOnUiThread in that
    // order, so on either thread the listener is set before the offerwall opens.
    setAdpopcornOfferwallEventListener();
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        AdpopcornLegacy.openFeedOfferWall(AdpopcornCocos2dxPlugin.getActivity());
      }
    });
  }
  
  public static void openOfferwall()
  {
    setAdpopcornOfferwallEventListener();
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        AdpopcornLegacy.openOfferWall(AdpopcornCocos2dxPlugin.getActivity());
      }
    });
  }
  
  /**
   * Public, and also called by both offerwall openers, so each open registers a fresh listener
   * that forwards privacy and campaign events to native code.
   */
  public static void setAdpopcornOfferwallEventListener()
  {
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        Adpopcorn.setEventListener(AdpopcornCocos2dxPlugin.getActivity(), new IAdPOPcornEventListener()
        {
          public void OnAgreePrivacy()
          {
            h_2.a(AdpopcornCocos2dxPlugin.getActivity(), "IgawAdpopcornCocos2dxPlugin", "OnAgreePrivacy", 3);
            AdpopcornCocos2dxPlugin.OnAgreePrivacy();
          }
          
          public void OnClosedOfferWallPage()
          {
            h_2.a(AdpopcornCocos2dxPlugin.getActivity(), "IgawAdpopcornCocos2dxPlugin", "OnClosedOfferWallPage", 3);
            AdpopcornCocos2dxPlugin.OnClosedOfferWallPage();
          }
          
          public void OnCompletedCampaign()
          {
            h_2.a(AdpopcornCocos2dxPlugin.getActivity(), "IgawAdpopcornCocos2dxPlugin", "OnCompletedCampaign", 3);
            AdpopcornCocos2dxPlugin.OnCompletedCampaign();
          }
          
          public void OnDisagreePrivacy()
          {
            h_2.a(AdpopcornCocos2dxPlugin.getActivity(), "IgawAdpopcornCocos2dxPlugin", "OnDisagreePrivacy", 3);
            AdpopcornCocos2dxPlugin.OnDisagreePrivacy();
          }
        });
      }
    });
  }
  
  public static void setClientRewardCallbackListener()
  {
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        h_2.a(AdpopcornCocos2dxPlugin.getActivity(), "IgawAdpopcornCocos2dxPlugin", "setIgaworksRewardListener", 3);
        // Repeats the flag set in initPlugin, immediately before the reward listener is
        // registered.
        AdpopcornExtension.setFromPluginAPI(AdpopcornCocos2dxPlugin.getActivity(), true);
        AdpopcornExtension.setClientRewardCallbackListener(AdpopcornCocos2dxPlugin.getActivity(), new IAPClientRewardCallbackListener()
        {
          public void onDidGiveRewardItemResult(boolean isSuccess, String message, int pendingRewardItemCount, String rewardKey)
          {
            h_2.a(AdpopcornCocos2dxPlugin.getActivity(), "IgawAdpopcornCocos2dxPlugin", "onDidGiveRewardItemResult", 3);
            AdpopcornCocos2dxPlugin.onDidGiveRewardItemResult(isSuccess, message, pendingRewardItemCount, rewardKey);
          }
          
          public void onGetRewardInfo(boolean isSuccess, String message, APClientRewardItem[] itemList)
          {
            // Only a successful query with a non-empty list reaches native code; a failure or an
            // empty list goes only to h_2.a with a message.
            if (isSuccess)
            {
              if (itemList.length != 0)
              {
                h_2.a(AdpopcornCocos2dxPlugin.getActivity(), "IgawAdpopcornCocos2dxPlugin", "Detected Igaworks Reward Info.", 3);
                APClientRewardItem[] items = itemList;
                int count = items.length;
                // Makes one native call per item, each with the shared isSuccess and message plus
                // that item's fields; three items mean three calls.
                for (int i = 0; i < count; i++)
                {
                  APClientRewardItem rewardInfo = items[i];
                  AdpopcornCocos2dxPlugin.onGetRewardInfo(isSuccess, message, rewardInfo.getCampaignKey(), rewardInfo.getCampaignTitle(), rewardInfo.getRewardQuantity(), rewardInfo.getCV(), rewardInfo.getRTID());
                }
              }
              else
              {
                h_2.a(AdpopcornCocos2dxPlugin.getActivity(), "IgawAdpopcornCocos2dxPlugin", "There is no Reward Info for user.", 3);
              }
            }
            else {
              h_2.a(AdpopcornCocos2dxPlugin.getActivity(), "IgawAdpopcornCocos2dxPlugin", "Fail to get the Igaworks Reward Info.", 3);
            }
          }
        });
      }
    });
  }
  
  public static void setExceptionPermissionList(final int exceptionPermissionList)
  {
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        // The int is captured as a final so the runnable can pass it unchanged on the UI thread.
        AdpopcornExtension.setExceptionPermissionList(AdpopcornCocos2dxPlugin.getActivity(), exceptionPermissionList);
      }
    });
  }
  
  public static void setSensorLandscapeEnable(final boolean enable)
  {
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        // The flag is captured as a final and applied on the UI thread.
        AdpopcornLegacy.setSensorLandscapeEnable(AdpopcornCocos2dxPlugin.getActivity(), enable);
      }
    });
  }
  
  
  public static void setUserId(final String userId)
  {
	  activity.runOnUiThread(new Runnable()
	    {
	      public void run()
	      {
	    	  // Reads the static field directly instead of through getActivity; both give the
	    	  // value held when the runnable runs.
	    	  Adpopcorn.setUserId(activity, userId);
	      }
	    });
	  
  }
  
  public static void showPopupAd()
  {
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        AdpopcornLegacy.showPopupAd(AdpopcornCocos2dxPlugin.getActivity());
      }
    });
  }
  
  public static void showVideoAd()
  {
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        // Show failure forwards the code and message; success and close forward no data.
        AdpopcornLegacy.showVideoAd(AdpopcornCocos2dxPlugin.getActivity(), new IAPShowVideoAdEventListener()
        {
          public void OnShowVideoAdFailure(APVideoError error)
          {
            h_2.a(AdpopcornCocos2dxPlugin.getActivity(), "IgawAdpopcornCocos2dxPlugin", "OnShowVideoAdFailure", 3);
            AdpopcornCocos2dxPlugin.OnShowVideoAdFailure(error.getErrorCode(), error.getErrorMessage());
          }
          
          public void OnShowVideoAdSuccess()
          {
            h_2.a(AdpopcornCocos2dxPlugin.getActivity(), "IgawAdpopcornCocos2dxPlugin", "OnShowVideoAdSuccess", 3);
            AdpopcornCocos2dxPlugin.OnShowVideoAdSuccess();
          }
          
          public void OnVideoAdClose()
          {
            h_2.a(AdpopcornCocos2dxPlugin.getActivity(), "IgawAdpopcornCocos2dxPlugin", "OnVideoAdClose", 3);
            AdpopcornCocos2dxPlugin.OnVideoAdClose();
          }
        });
      }
    });
  }
}
