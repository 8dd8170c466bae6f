/*
 * Forwards calls from an AIR native extension to the Adpopcorn SDK. The first FREObject argument
 * names the operation, and any further arguments are read as its parameters. Each recognized name
 * triggers one static Adpopcorn, AdpopcornLegacy or AdpopcornExtension call on the context's
 * activity. Operations that take listeners register anonymous callbacks that turn each SDK event
 * into an asynchronous status event on the same FREContext, with the event name as code and a
 * string payload as level. Every path returns null, so results reach ActionScript only through
 * those status events.
 */
package com.igaworks.adpopcorn.plugin.ane;

import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.igaworks.adpopcorn.Adpopcorn;
import com.igaworks.adpopcorn.AdpopcornExtension;
import com.igaworks.adpopcorn.AdpopcornLegacy;
import com.igaworks.adpopcorn.cores.common.APPopupAdError;
import com.igaworks.adpopcorn.cores.common.APVideoError;
import com.igaworks.adpopcorn.cores.model.APClientRewardItem;
import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAPLoadVideoAdEventListener;
import com.igaworks.adpopcorn.interfaces.IAPPopupAdEventListener;
import com.igaworks.adpopcorn.interfaces.IAPRewardInfoCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAPShowVideoAdEventListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AdpopcornFunction implements FREFunction{
	
	/**
	 * Overwritten with object[0] at the start of every call and read only within that call.
	 */
	private String methodName = "";
	/**
	 * Refreshed from freContext.getActivity() on every call, before any argument is read, so each
	 * SDK call below gets the activity current at that call.
	 */
	private Context context;
	
	@Override
	public FREObject call(final FREContext freContext, FREObject[] object) {
		context = freContext.getActivity();
		try {
			// An empty argument array throws ArrayIndexOutOfBoundsException here, and a non-string
			// value throws FRETypeMismatchException; both are caught below and the call returns
			// null.
			methodName = object[0].getAsString();

			// Names are compared exactly and case-sensitively, so "openOfferWall" with a capital W
			// matches none of these checks and falls through to the final null return.
			if(methodName.equals("openOfferwall")) {
				AdpopcornLegacy.openOfferWall(context);
				return null;
			}
			
			if(methodName.equals("openFeedOfferWall")) {
				AdpopcornLegacy.openFeedOfferWall(context);
				return null;
			}
			
			if(methodName.equals("setUserId")) {
				// The second argument is read as a string; if it is missing, the index error is
				// caught below and setUserId is never called.
				Adpopcorn.setUserId(context, object[1].getAsString());
				return null;
			}
			
			if(methodName.equals("setSensorLandscapeEnable")) {
				AdpopcornLegacy.setSensorLandscapeEnable(context, object[1].getAsBool());
				return null;
			}
			
			if(methodName.equals("setEventListener")) {
				// The listener captures freContext; each callback checks it for null and
				// dispatches with an empty level, so ActionScript receives only the event code.
				Adpopcorn.setEventListener(context, new IAdPOPcornEventListener() {
					
					@Override
					public void OnCompletedCampaign() {
						if(freContext != null)
							freContext.dispatchStatusEventAsync("OnCompletedCampaign", "");
					}
					
					@Override
					public void OnClosedOfferWallPage() {
						if(freContext != null)
							freContext.dispatchStatusEventAsync("OnClosedOfferWallPage", "");
					}
					
					@Override
					public void OnAgreePrivacy() {
						if(freContext != null)
							freContext.dispatchStatusEventAsync("OnAgreePrivacy", "");
					}

					@Override
					public void OnDisagreePrivacy() {
						if(freContext != null)
							freContext.dispatchStatusEventAsync("OnDisagreePrivacy", "");
					}
				});
				return null;
			}
			
			if(methodName.equals("loadVideoAd")) {
				
				AdpopcornLegacy.loadVideoAd(context, new IAPLoadVideoAdEventListener() {
					
					@Override
					public void OnLoadVideoAdSuccess() {
						if(freContext != null)
							freContext.dispatchStatusEventAsync("OnLoadVideoAdSuccess", "");
					}
					
					@Override
					public void OnLoadVideoAdFailure(APVideoError apVideoError) {
						if(freContext != null)
							freContext.dispatchStatusEventAsync("OnLoadVideoAdFailure", apVideoError.getErrorMessage());
					}
				});
				
				return null;
			}
			
			if(methodName.equals("showVideoAd")) {
				
				AdpopcornLegacy.showVideoAd(context, new IAPShowVideoAdEventListener() {
					
					@Override
					public void OnVideoAdClose() {
						if(freContext != null)
							freContext.dispatchStatusEventAsync("OnVideoAdClose", "");
					}
					
					@Override
					public void OnShowVideoAdSuccess() {
						if(freContext != null)
							freContext.dispatchStatusEventAsync("OnShowVideoAdSuccess", "");
					}
					
					@Override
					public void OnShowVideoAdFailure(APVideoError apVideoError) {
						if(freContext != null)
							freContext.dispatchStatusEventAsync("OnShowVideoAdFailure", apVideoError.getErrorMessage());
					}
				});
				
				return null;
			}
			
			if(methodName.equals("useFlagShowWhenLocked")) {
				AdpopcornExtension.useFlagShowWhenLocked(context, object[1].getAsBool());
				return null;
			}
			
			if(methodName.equals("setClientRewardCallbackListener")){
				// The plugin flag is set before the reward listener is registered, the same order
				// the Cocos2d-x bridge uses.
				AdpopcornExtension.setFromPluginAPI(context, true);
				AdpopcornExtension.setClientRewardCallbackListener(context, new IAPClientRewardCallbackListener() {
					
					@Override
					public void onGetRewardInfo(boolean isSuccess, String message, APClientRewardItem[] itemList) {
						// A null or empty list returns without dispatching anything; isSuccess and
						// message are never forwarded.
						if (itemList == null || itemList.length == 0)
	                    {
	                        return;
	                    }
						
	                    // Each item becomes its own onGetRewardInfo event whose level is a JSON
	                    // object with keys campaignkey, campaignname, quantity, cv and rewardkey;
	                    // two items yield two events.
	                    for (APClientRewardItem item : itemList) 
	                    {
	                    	JSONObject rewardItem = new JSONObject();
	                        
	                        try 
	                        {
	                        	rewardItem.put("campaignkey", item.getCampaignKey());
	                            rewardItem.put("campaignname", item.getCampaignTitle());
	                            rewardItem.put("quantity", item.getRewardQuantity());
	                            rewardItem.put("cv", item.getCV());
	                            rewardItem.put("rewardkey", item.getRTID());
	                            
	                            if(freContext != null)
	    						freContext.dispatchStatusEventAsync("onGetRewardInfo", rewardItem.toString());
	                            
	                        } catch (JSONException e) {
	                            // A JSONException skips only this item's event; the loop continues
	                            // with the next item.
	                            e.printStackTrace();
	                        }
	                    	
	                    }
						
					}
					
					@Override
					public void onDidGiveRewardItemResult(boolean isSuccess, String message,
							int pendingRewardItemCount, String rewardKey) {
						// The level joins the reward key and success flag with a slash: key "abc"
						// with success true gives "abc/true", and a null key gives "null/true".
						// message and pendingRewardItemCount are dropped.
						String result = rewardKey + "/" + String.valueOf(isSuccess);
						if(freContext != null)
							freContext.dispatchStatusEventAsync("onDidGiveRewardItemResult", result);
						
					}
				});
				return null;
			}
			
			if(methodName.equals("getClientPendingRewardItems")){
				AdpopcornExtension.getClientPendingRewardItems(context);
				return null;
			}
			
			if(methodName.equals("didGiveRewardItem")){
				// The second and third arguments are passed, in that order, as the two strings the
				// SDK call takes; fewer than three arguments throws and is caught below.
				AdpopcornExtension.didGiveRewardItemWithRewardKey(context, object[1].getAsString(),object[2].getAsString());
				return null;
			}
			
			if(methodName.equals("setExceptionPermissionList")) {
				// The value is read as an int, so a non-numeric ActionScript value raises
				// FRETypeMismatchException, which is caught below.
				AdpopcornExtension.setExceptionPermissionList(context, object[1].getAsInt());
				return null;
			}
			
			if(methodName.equals("getEarnableTotalRewardInfo")){
				AdpopcornExtension.getEarnableTotalRewardInfo(context, new IAPRewardInfoCallbackListener() {
					
					@Override
					public void OnEarnableTotalRewardInfo(boolean isSuccess,
							int quantity, String cv) {
						// Any exception here, from building the JSON or from dispatching, is
						// swallowed without logging, so nothing reaches ActionScript on failure.
						try{
							JSONObject jso = new JSONObject();
							// The level is JSON with queryResult (boolean), totalCount (int) and
							// totalReward (string).
							jso.put("queryResult", isSuccess);
							jso.put("totalCount", quantity);
							jso.put("totalReward", cv);
							
							freContext.dispatchStatusEventAsync("OnEarnableTotalRewardInfo",
									jso.toString());
						}catch(Exception e){
							
						}
					}
				});
				return null;
			}
			
			if(methodName.equals("checkRequiredPermission")){
				AdpopcornLegacy.checkRequiredPermission(freContext.getActivity());
				return null;
			}
			
			if(methodName.equals("onRequestPermissionsResult")){
				return null;
			}
			
			if(methodName.equals("loadPopupAd")){
				// Load and show outcomes share this single listener; the failure events carry the
				// error message as level, and the others an empty level.
				AdpopcornLegacy.loadPopupAd(context, new IAPPopupAdEventListener() {
					
					@Override
					public void OnShowPopupAdSuccess() {
						if(freContext != null)
							freContext.dispatchStatusEventAsync("OnShowPopupAdSuccess", "");
					}
					
					@Override
					public void OnShowPopupAdFailure(APPopupAdError error) {
						if(freContext != null)
							freContext.dispatchStatusEventAsync("OnShowPopupAdFailure", error.getErrorMessage());
					}
					
					@Override
					public void OnPopupAdClose() {
						if(freContext != null)
							freContext.dispatchStatusEventAsync("OnPopupAdClose", "");
					}
					
					@Override
					public void OnLoadPopupAdSuccess() {
						if(freContext != null)
							freContext.dispatchStatusEventAsync("OnLoadPopupAdSuccess", "");
					}
					
					@Override
					public void OnLoadPopupAdFailure(APPopupAdError error) {
						if(freContext != null)
							freContext.dispatchStatusEventAsync("OnLoadPopupAdFailure", error.getErrorMessage());
					}
				});
				return null;
			}
			
			if(methodName.equals("showPopupAd")){
				AdpopcornLegacy.showPopupAd(freContext.getActivity());
				return null;
			}
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached for unrecognized names and after any caught exception.
		return null;
	}

}
