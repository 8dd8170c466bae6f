/*
 * Shows a push message as a popup window over the current screen. onCreate loads the popup style
 * through popupUtil, sizes the popup, registers a broadcast receiver and calls showPopup, and
 * onNewIntent calls showPopup again for each later message. showPopup turns the intent extras into
 * pushData and either inflates a layout and binds it or builds the views in code. Types "H" and
 * "L" get a WebView and all other types get a TextView; buttons pass their index to popupUtil. A
 * one-second timer closes the activity when the showing time runs out, and touching the WebView
 * resets that time.
 */
package com.valtarel.sdk.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarel.sdk.common.util.APMSPopupUtil;

import model.PushMessage;

import apms.ApmsLog;
import apms.ApmsProperties;
import apms.ApmsSettings;
import apms.DeviceInfo;
import apms.StringUtil;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import app.bridge.RichClickBridge;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PushPopupActivity extends Activity {
	public LayoutInflater layoutInflater = null;
	public Context context = null;
	
	/**
	 * Button captions indexed by button position, filled by loadPopupConfig; createButtonBar reads
	 * one label per button it creates.
	 */
	public String[] buttonLabels = null;
	
	public RelativeLayout rootLayout = null;
	/**
	 * Shared scratch field that each builder method overwrites before use, so its value is only
	 * meaningful right after the assignment that precedes each use.
	 */
	public LinearLayout.LayoutParams layoutParams = null;
	
	/**
	 * Set by createRichPopup or bindXmlRichPopup and read by the receiver, onResume, onDestroy and
	 * setupWebView; it stays null while only a text popup has been built.
	 */
	public WebView webView = null;
	public TextView textView = null;
	
	/**
	 * Message currently on screen, replaced by both showPopup and the receiver; setupWebView and
	 * the button builders read its type.
	 */
	public PushMessage pushData = null;
	
	// 팝업 내용 변경 요청을 받아 현재 팝업의 내용을 갱신한다.
	public BroadcastReceiver popupChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
      	
        	pushData = new PushMessage(intent.getExtras());
        	
        	// onReceive runs on the main thread, so this handler is bound to the main looper and
        	// the update runs after onReceive returns.
        	Handler handler = new Handler();
        	handler.post(new Runnable() {
                public void run() {
                	ApmsLog.logError("Push Popup Receiver!!!");
            		if ("T".equals(pushData.type)) {
                		textView.setText(pushData.notiMsg);
                	} else if ("H".equals(pushData.type) || "L".equals(pushData.type)) {
                		// The page is blanked first so the old content is not seen while the new
                		// one loads.
                		webView.loadData("", "Text/html", "UTF8");
                		// Only "L" content starting with "http" is loaded as a URL; other "H" or
                		// "L" content is rendered directly as HTML, without the parsing done in
                		// setupWebView.
                		if ("L".equals(pushData.type) && pushData.content.startsWith("http")) {
                			webView.loadUrl(pushData.content);
                		} else {
                			webView.loadDataWithBaseURL(null, pushData.content, "text/html", "utf-8", null);
                		}
                	}
                }
            });
        }
	};

	/**
	 * Replaced on every showPopup call, because a cancelled Timer cannot be scheduled again.
	 */
	public Timer timer = null;
	public int[] buttonResIds = null;
	public int buttonCount = 0;
	public int htmlButtonCount = 0;
	public int popupWidth = 0;
	/**
	 * Milliseconds, read from the "push_popup_showing_time" property; it stays 0 when that
	 * property is empty.
	 */
	public int showingTime = 0;
	/**
	 * Counted down by 1000 on each timer tick and reset to showingTime by touches on the WebView.
	 */
	public int remainingTime = 0;
	public APMSPopupUtil popupUtil = null;
	
    /**
     * Static reference set in onCreate to the most recently created popup activity.
     */
    public static Activity currentActivity;

	/**
     * 버튼 위에 표시할 텍스트 뷰를 만든다.
     *
     * @param text 버튼 텍스트
     * @return 텍스트 뷰
     */
    public final View createButtonText(String text) {
    	
    	TextView buttonText = new TextView(context);
    	
    	buttonText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	buttonText.setText(text);
    	
    	// An unparsable color is logged and the TextView keeps its default text color.
    	try {
    		buttonText.setTextColor(Color.parseColor(popupUtil.getButtonTextColor()));
    	} catch (Exception e) {
    		ApmsLog.logError(e.getMessage());
    	}
    	
    	buttonText.setGravity(Gravity.CENTER);
    	buttonText.setPadding(10, 10, 10, 10);
    	buttonText.setTextSize(popupUtil.getButtonTextSize());
    	
    	return buttonText;
    }
	
	public final View createButtonBar() {
        LinearLayout layout = new LinearLayout(context);
        // The bar's background color takes precedence over its background resource when both keys
        // exist.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        try {
			 if (popupUtil.mResData.containsKey("bottom_Background_color")) {
				 layout.setBackgroundColor(Color.parseColor(popupUtil.getBottomBgColor()));
		     } else if(popupUtil.mResData.containsKey("bottom_Background_res_id")) {
		    	 layout.setBackgroundResource(popupUtil.getBottomBgResId());
		     }
		} catch (Exception e) {
			ApmsLog.logError(e.getMessage());
		}
		LinearLayout[] buttons = null;
		
		// Types "H" and "L" use the rich button count and the others use the text button count,
		// both loaded by loadPopupConfig, which must run first.
		if ("H".equals(pushData.type) || "L".equals(pushData.type)) {
			buttons = new LinearLayout[htmlButtonCount];
		} else {
			buttons = new LinearLayout[buttonCount];
		}
		
		int buttonTotal = buttons.length;
		if (buttonTotal != 0) {
			for (int i = 0; i < buttonTotal; i++) {
				// The label array must hold at least as many entries as the chosen count, or
				// indexing it fails.
				buttons[i] = (LinearLayout) createButton(buttonLabels[i], i, buttonTotal);
				layout.addView(buttons[i]);
			}
		}
		
		return (View) layout;
	}

	public final View createButton(String buttonName, final int index, int buttonTotal) {
		int resId = 0;
		LinearLayout buttonImage = new LinearLayout(context);
		// With exactly two buttons each gets width 0 and weight 50, so they split the bar equally;
		// any other count gives each a fixed width of half the popup, e.g. 432 px when popupWidth
		// is 864.
		if (buttonTotal == 2) {
			layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 50f;
		} else {
			layoutParams = new LinearLayout.LayoutParams(popupWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		layoutParams.setMargins(15, 15, 15, 15);
		buttonImage.setLayoutParams(layoutParams);
		// 버튼 이미지 혹은 텍스트 등록부분
		View buttonComp = null;
		// With a button image configured, the wrapper layout itself is the clickable button with
		// that background, optionally with a caption; otherwise a platform Button is placed inside
		// the wrapper.
		if (popupUtil.mResData.containsKey("bottom_btn_res_id")) {
			resId = buttonResIds[index];
			buttonImage.setBackgroundResource(resId);
			if (popupUtil.isButtonTextUsed()){
				// 텍스트로 지정되어진 값을 설정한다.
				buttonImage.addView(createButtonText(buttonName));
			}
			buttonComp = (View) buttonImage;
		} else {
			buttonComp = new Button(context);
			((Button)buttonComp).setText(buttonName);
			buttonImage.addView(buttonComp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		// The index sent to popupUtil is the button's position in the bar, so it must line up with
		// the configured labels and image ids.
		if ("H".equals(pushData.type) || "L".equals(pushData.type)) {
			buttonComp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupUtil.onRichButtonClick(index);
				}
			});
		} else {
			buttonComp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupUtil.onButtonClick(index);
				}
			});
		}
		
		return (View) buttonImage;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only takes effect before setContentView, which is why it comes
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// resource 정보 저장용 객체 생성
		context = (Context) this;
		popupUtil = new APMSPopupUtil();
		popupUtil.init(context);
		
		// mResData must be loaded here because every builder method checks its keys to pick colors
		// and backgrounds.
		popupUtil.mResData = popupUtil.loadResData();

		currentActivity = (Activity) this;
		popupUtil.setPopupActivity(this);

		int[] screenSize = DeviceInfo.getScreenSize(this);
		int screenWidth = screenSize[0];
		int screenHeight = screenSize[1];
		// The popup is sized from the smaller screen side so it fits in either orientation.
		int tmpSmallSide = (screenWidth < screenHeight) ? screenWidth : screenHeight;
		
		double calWidth = tmpSmallSide * 0.8;
		// For example, a 1080 x 1920 screen gives 1080 * 0.8 = 864 px.
		popupWidth = (int) Math.round(calWidth);
		
		rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT));
		rootLayout.setGravity(Gravity.CENTER);
		rootLayout.setPadding(50, 50, 50, 50);
		timer = new Timer();
		// Integer.valueOf throws NumberFormatException if the property is not a whole number.
		if(!StringUtil.isEmpty(ApmsProperties.getProperty(context, "push_popup_showing_time"))){
			showingTime = Integer.valueOf(ApmsProperties.getProperty(context, "push_popup_showing_time")); 
		}
		
    	// RECEIVER_NOT_EXPORTED is only defined from API 33, hence the version check.
    	if (Build.VERSION.SDK_INT >= 33) {
    		context.registerReceiver(popupChangeReceiver, new IntentFilter("receiver_popup_change"), Context.RECEIVER_NOT_EXPORTED);
    	} else {
    		// Before 13 the flag is not honoured: the app's own signature permission keeps other apps out.
    		context.registerReceiver(popupChangeReceiver, new IntentFilter("receiver_popup_change"), context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    	}

		// The receiver is registered before the first popup is built so updates sent while it is
		// shown are received.
		showPopup(getIntent());
		setContentView(rootLayout);
	}
	
	/**
	 * HTML 에서 target-densitydpi 파라미터를 제거한다.
	 *
	 * @param html HTML 데이터
	 * @return 파라미터가 제거된 HTML 데이터
	 */
	public final String removeDensityParam(String html) {
		// Only the exact text ", target-densitydpi=device-dpi" is removed; for example
		// "width=device-width, target-densitydpi=device-dpi" becomes "width=device-width", while a
		// form without the leading comma is returned unchanged.
		if (html.indexOf("target-densitydpi") != -1) {
			return html.replace(", target-densitydpi=device-dpi", "");
		} else {
			return html;
		}
	}
	
	public void onDestroy() {
		super.onDestroy();
		
		// Loading an empty page stops any content still running in the WebView.
		if (webView != null) {
			webView.loadData("", "Text/html", "UTF8");
		}
		
    	// Pairs with the registration in onCreate.
    	context.unregisterReceiver(popupChangeReceiver);
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// The same activity instance is reused, so the new message replaces the current popup and
		// restarts its timer.
		showPopup(intent);
	}
	
	@Override
	public void onResume() {
		// WebView.onResume is called through reflection; any exception, including the one raised
		// when no WebView exists for a text popup, is ignored and resumeTimers is then skipped.
		try {
			Method method = WebView.class.getMethod("onResume");
			method.invoke(webView);
			webView.resumeTimers();
		} catch(Exception e) {
			
		}
		
		super.onResume();
		
		// Passing 0 for both animations shows the popup without a transition.
		this.overridePendingTransition(0, 0);
	}

	/**
	 * 팝업 버튼 설정 정보를 불러온다.
	 */
	public final void loadPopupConfig() {
        // Only the code-built popup path uses these values; the XML path reads its button ids
        // directly in the bind methods.
        buttonCount = popupUtil.getButtonCount();
        htmlButtonCount = popupUtil.getRichButtonCount();
		buttonResIds = popupUtil.getButtonResIds();
		buttonLabels = popupUtil.getButtonLabels();
	}
	
	public final View createRichPopup(String content) {
		ApmsLog.logDebug("getRichPopup");
		layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1f;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		try {
			 if (popupUtil.mResData.containsKey("content_background_color")) {
				 layout.setBackgroundColor(Color.parseColor(popupUtil.getContentBgColor()));
		     } else if(popupUtil.mResData.containsKey("content_background_res_id")) {
		    	 layout.setBackgroundResource(popupUtil.getContentBgResId());
		     }
		} catch (Exception e) {
			ApmsLog.logError(e.getMessage());
		}
		
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1.0f;
		
		// Stored in the field so the receiver, onResume and onDestroy can reach it; setupWebView
		// also requires it to be set first.
		webView = new WebView(context);
		webView.setLayoutParams(layoutParams);
		
		// A horizontal bar starting at 50, updated by the WebChromeClient and hidden once loading
		// reaches 100.
		final ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setProgress(50);
		progressBar.setLayoutParams(layoutParams);
		
		final String contentResult = content;
		
		setupWebView(progressBar, contentResult);
		
		// The order of addView calls fixes the vertical order: optional top bar, page, progress
		// bar, button bar.
		if (popupUtil.isTopBarUsed()) {
			layout.addView(createTopBar());
		}
		
		layout.addView(webView);
		layout.addView(progressBar);
		layout.addView(createButtonBar());
		
		return (View) layout;
	}
	/**
	 * @return 알림글 용으로 팝업을 띄운다.(자바 코드)
	 */
	public final View createTextPopup(String msg) {
		ApmsLog.logDebug("getTextPopup");
		LinearLayout layout = new LinearLayout(context);
		layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1f;
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		try {
			 if (popupUtil.mResData.containsKey("content_background_color")) {
				 layout.setBackgroundColor(Color.parseColor(popupUtil.getContentBgColor()));
		     } else if(popupUtil.mResData.containsKey("content_background_res_id")) {
		    	 layout.setBackgroundResource(popupUtil.getContentBgResId());
		     }
		} catch (Exception e) {
			ApmsLog.logError(e.getMessage());
		}
		
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(15, 15, 15, 15);
		
		textView = new TextView(context);
		textView.setLayoutParams(layoutParams);
				
		final String msgTmp = msg;
		
		// Color and size share one try, so an unparsable color also leaves the text size at its
		// default.
		try {
        	textView.setTextColor(Color.parseColor(popupUtil.getContentTextColor()));
        	textView.setTextSize(popupUtil.getContentTextSize());
        } catch (Exception e) {
        	ApmsLog.logError(e.getMessage());
        }
		textView.setText(msgTmp);
		
		if (popupUtil.isTopBarUsed()) {
			layout.addView(createTopBar());
		}

		layout.addView(textView);
		layout.addView(createButtonBar());
		
		return (View) layout;
	}
	
	public final View createTopBar() {
		LinearLayout tmpLayout = new LinearLayout(context);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        tmpLayout.setOrientation(LinearLayout.VERTICAL);
        tmpLayout.setLayoutParams(layoutParams);
        tmpLayout.setPadding(15, 15, 15, 15);
        
        try {
			 if (popupUtil.mResData.containsKey("top_background_color")) {
				 tmpLayout.setBackgroundColor(Color.parseColor(popupUtil.getTopBgColor()));
		     } else if(popupUtil.mResData.containsKey("top_background_res_id")) {
		    	 tmpLayout.setBackgroundResource(popupUtil.getTopBgResId());
		     }
		} catch (Exception e) {
			ApmsLog.logError(e.getMessage());
		}

		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		
		// Any top type other than "text" or "image" leaves an empty padded bar.
		if ("text".equals(popupUtil.getTopType())) {
			TextView tmpTV = new TextView(context);
			tmpTV.setLayoutParams(layoutParams);
			tmpTV.setGravity(Gravity.CENTER);
			
			try {
				tmpTV.setTextColor(Color.parseColor(popupUtil.getTopTextColor()));
				tmpTV.setTextSize(popupUtil.getTopTextSize());
				tmpTV.setText(popupUtil.getTopText());
	        } catch (Exception e) {
	        	ApmsLog.logError(e.getMessage());
	        }
			
			tmpLayout.addView(tmpTV);
		} else if("image".equals(popupUtil.getTopType())) {
			ImageView tmpIV = new ImageView(context);
			tmpIV.setLayoutParams(layoutParams);
			tmpIV.setScaleType(ImageView.ScaleType.FIT_CENTER);			
			
			try {
				tmpIV.setImageResource(popupUtil.getTopImageResId());
			} catch(Exception e) {
				ApmsLog.logError(e.getMessage());
			}
			
			tmpLayout.addView(tmpIV);
		}
		
		return (View) tmpLayout;
	}
	
	public final void bindXmlRichPopup(View root, String content) {
		ApmsLog.logDebug("getXMLRichPopup");
		final String contentResult = content;
		
		// The numeric arguments to findView are passed through unchanged together with the view
		// names expected in the inflated layout.
		ProgressBar progressBar = (ProgressBar) popupUtil.findView(root, 4, "ContentProgressBar");
		
		webView = (WebView) popupUtil.findView(root, 3, "ContentWebView");
		
		setupWebView(progressBar, contentResult);
		
		final String[] buttonTypes = popupUtil.getRichButtonTypes();
		final String[] buttonIds = popupUtil.getRichButtonIds();
		
		// Button 설정 부분 //

		for (int i=0; i < buttonTypes.length; i++) {
			final int position = i;
			// Button types and ids are parallel arrays; the id array must be at least as long as
			// the type array, and position i is passed to onRichButtonClick.
			popupUtil.findView(root, popupUtil.getResourceType(buttonTypes[i]), buttonIds[i])
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupUtil.onRichButtonClick(position);
					}
				});
		}
	}
	
	public final void bindXmlTextPopup(View root, String msg) {
		ApmsLog.logDebug("getXMLTextPopup");
		final String msgTmp = msg;
		
		// The inflated text layout must contain a view named "ContentTextView"; it is stored in
		// the field so the receiver can update it.
		textView = (TextView) popupUtil.findView(root, 1, "ContentTextView");
		
		textView.setText(msgTmp);

		final String[] buttonTypes = popupUtil.getTextButtonTypes();
		final String[] buttonIds = popupUtil.getTextButtonIds();
		// Same pairing as the rich popup, but clicks go to onButtonClick.
		for (int i=0; i < buttonTypes.length; i++) {
			final int position = i;
			popupUtil.findView(root, popupUtil.getResourceType(buttonTypes[i]), buttonIds[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupUtil.onButtonClick(position);
				}
			});
		}
	}
	
	/**
	 * Maps each closing tag name to either its src or href value when the parser reports
	 * attributes, or otherwise to the text collected since the last start tag. Later tags with the
	 * same name overwrite earlier ones. For example "<p>Hi</p>" yields {p=Hi}. Any parse error
	 * returns null instead of a map.
	 */
	public final HashMap parseHtml(String parseData) {
		ApmsLog.logVerbose("parserHtml data : " + parseData);
		
        HashMap map = new HashMap();
        StringBuffer sBuffer = new StringBuffer();
        
        try{
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // getBytes uses the platform default charset, and a null encoding lets the parser
            // detect one.
            parser.setInput(new ByteArrayInputStream(parseData.getBytes()), null);
            int parserEvent = parser.getEventType();
            String endTag;
            String strSAppend;
            String strSBuffer;
            int lenAttr;
            
            while (parserEvent != XmlPullParser.END_DOCUMENT) {               
                // Clearing on each start tag means only text after the innermost start tag reaches
                // the map.
                if (parserEvent == XmlPullParser.START_TAG) {
                	
                	// 하위 태그가 있는 경우 버퍼에 모아진 Body 부분을 지워준다.
                	sBuffer.delete(0, sBuffer.capacity());
                } else if (parserEvent == XmlPullParser.END_TAG) {
                    endTag = parser.getName();
                    
                    if (endTag != null && endTag.length() > 0) {
                    	// attribute가 존재하는지 판단하여 태그에 존재하는 속성 및 값을 가져온다.
                        lenAttr = parser.getAttributeCount();
                        if (lenAttr > 0) {
                        	for (int i=0; i<lenAttr; i++) {
                        		String attrName = parser.getAttributeName(i);
                        		
                        		if (attrName.equals("src")) {
                        			map.put(endTag, parser.getAttributeValue(i));
                        		}

                        		if (attrName.equals("href")) {
                        			map.put(endTag, parser.getAttributeValue(i));
                        		}
                        	}
                        } else {
                        	strSBuffer = sBuffer.toString();
                        	ApmsLog.logVerbose("endTag : " + endTag + " / strSBuffer : " + strSBuffer);
                        	map.put(endTag, strSBuffer);
                        }
                    }
                } else if (parserEvent == XmlPullParser.TEXT) {
                	strSAppend = parser.getText();
                	sBuffer.append(strSAppend);
                	ApmsLog.logVerbose("sBuffer : " + sBuffer.toString() + " / strSAppend : " + strSAppend);
                }
                parserEvent = parser.next();
            }
        } catch (Exception ex) {
        	ApmsLog.logError(ex.getMessage());
        	// Callers check for null, so content that is not well formed simply falls back to the
        	// plain text path.
        	map = null;
        }
        return map;
    }
	
	public void showPopup(Intent intent) {
		if (context == null) {
			context = (Context) this;
		}
		
        // pushData is replaced before anything is built, because the builders and setupWebView
        // read its type.
        pushData = new PushMessage(intent.getExtras());
        
        ApmsLog.logDebug("" + pushData);
        
        popupUtil.setMessageId(pushData.messageId);
        
		// Inflated XML layouts are the default; code-built views are used only when popupUtil
		// returns false.
		boolean isUseXMLPopup = true;
		if (popupUtil.isXmlPopupUsed() != null) {
			isUseXMLPopup = popupUtil.isXmlPopupUsed().booleanValue();
		}
			
		try {
			// Clearing the root lets a new intent replace the previous popup instead of stacking
			// on top of it.
			rootLayout.removeAllViews();
			if (isUseXMLPopup) {
				View popup = null;
				if ("H".equals(pushData.type) || "L".equals(pushData.type)) {
					popup = layoutInflater.inflate(popupUtil.getRichLayoutId(), null);
					bindXmlRichPopup(popup, pushData.content);
				} else {
					popup = layoutInflater.inflate(popupUtil.getTextLayoutId(), null);
					bindXmlTextPopup(popup, pushData.notiMsg);
				}
				rootLayout.addView(popup);
			} else {
				// Loads button counts, labels and image ids before createButtonBar reads them.
				loadPopupConfig();
				LinearLayout layout = new LinearLayout(context);
				// The container has the width computed in onCreate and wraps its content in
				// height.
				layoutParams = new LinearLayout.LayoutParams(popupWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		        layoutParams.gravity = Gravity.CENTER;
		        layout.setLayoutParams(layoutParams);
		        layout.setOrientation(LinearLayout.VERTICAL);
		        
				if (popupUtil.mResData.containsKey("popup_background_color")) {
					layout.setBackgroundColor(Color.parseColor(popupUtil.getPopupBgColor()));
				} else if(popupUtil.mResData.containsKey("popup_background_res_id")) {
					layout.setBackgroundResource(popupUtil.getPopupBgResId());
				}
		        
				// Types "H" and "L" get the web popup; every other type, including null, gets the
				// text popup.
				if ("H".equals(pushData.type) || "L".equals(pushData.type)) {
					layout.addView(createRichPopup(pushData.content));	
				} else {
					layout.addView(createTextPopup(pushData.notiMsg));	
				}
				
				rootLayout.addView(layout);
			}
		} catch (NullPointerException e) {
			ApmsLog.logError(e.getMessage());
		}
		
		// 팝업창을 삭제할 Timer Schedule 을 생성한다.
		remainingTime = showingTime;
		// The previous schedule is cancelled so two countdowns never run together.
		timer.cancel();
		timer = new Timer();

		// Ticks immediately and then every second. With showingTime 3000 the ticks leave 2000,
		// 1000, 0 and -1000, and the fifth tick, about 4 s in, finishes the activity; with 0 it
		// closes after about 1 s.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The decrement happens on the timer thread while touches reset the value on the
				// UI thread.
				if (remainingTime > -1) {
					remainingTime = remainingTime - 1000;
				} else {
					timer.cancel();
					finish();
				}
			};
		}, 0, 1000);
	}

	public final void setupWebView(final ProgressBar progressBar, final String contentResult) {
		// Clearing cache, history and form data keeps earlier pages from appearing in a reused
		// WebView.
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();

		try {
			webView.setBackgroundColor(android.R.style.Theme_Translucent);
		} catch (Exception e) {
			ApmsLog.logError(e.getMessage());
		}

		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		WebSettings webSettings = webView.getSettings();
		// JavaScript and DOM storage are enabled because the injected script asset and the "pms"
		// bridge depend on script running in the page.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);
		
		webSettings.setUseWideViewPort(true);

		webSettings.setPluginState(WebSettings.PluginState.ON);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ApmsLog.logError("webViewClient:url=" + url);
				// Returning true for "pms:" URLs stops the WebView from loading them; other URLs
				// load in place until the first touch replaces this client.
				return (url.startsWith("pms:"));
			}
		});

		// Mirrors page load progress on the bar and removes the bar from layout at 100 percent.
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				progressBar.setProgress(progress);

				if (progress >= 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});

		// Exposes the bridge to page script under the name "pms".
		RichClickBridge jsInterface = new RichClickBridge(context);
		webView.addJavascriptInterface(jsInterface, "pms");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// "L" content starting with "http" is loaded as a URL; "L" content that does not
				// start with "http" goes to the HTML branch, because urlFromHtml stays null for
				// that type.
				if ("L".equals(pushData.type) && contentResult.startsWith("http")) {
					webView.loadUrl(contentResult);
				} else {
					String urlFromHtml = null;
					// For "H" content the first tag found among dlink, img and a supplies the URL;
					// otherwise the whole content is reduced to plain text, so content whose
					// visible text begins with "http" is also opened as a URL.
					if ("H".equals(pushData.type)) {
						HashMap parseData = parseHtml(contentResult);
						if (parseData != null && parseData.get("dlink") != null) {
							urlFromHtml = Html.fromHtml((String) parseData.get("dlink")).toString();
						} else if (parseData != null && parseData.get("img") != null) {
							urlFromHtml = Html.fromHtml((String) parseData.get("img")).toString();
						} else if (parseData != null && parseData.get("a") != null) {
							urlFromHtml = Html.fromHtml((String) parseData.get("a")).toString();
						} else {
							urlFromHtml = Html.fromHtml(contentResult).toString();
						}
					}
					
					if (urlFromHtml == null || !urlFromHtml.startsWith("http")) {
						String asset = ApmsSettings.loadScriptAsset(context, "apms-sdk.js");
						// Content that is not a URL is rendered together with the appended script
						// asset, under a fixed base URL that relative links resolve against.
						webView.loadDataWithBaseURL("tms://pms.sdk.example/", removeDensityParam((contentResult + asset)), "text/html", "utf-8", null);
					} else {
						webView.loadUrl(urlFromHtml);
					}
				}
		    }
		});
		
		// Any touch, including a move, restores the full showing time if some of it has passed.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
		    public boolean onTouch(View v, MotionEvent event) {
				// 터치 시 팝업 유지 시간을 다시 초기화한다.
				if (remainingTime < showingTime) {
					remainingTime = showingTime;
				}
				
			    // After the first non-move touch, link loads go through popupUtil.openLink and
			    // return true, so they no longer load inside the popup or keep the "pms:" handling
			    // above.
			    if (event.getAction() != MotionEvent.ACTION_MOVE) {
			    	((WebView) v).setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							ApmsLog.logError("webViewClient:url=" + url);
							
							popupUtil.setLinkUrl(url);
							popupUtil.openLink();
							return true;
						}
					});
			    }
			    
			    // Returning false lets the WebView still handle the touch for scrolling and
			    // clicks.
			    return false;
			}
		});
	}
}
