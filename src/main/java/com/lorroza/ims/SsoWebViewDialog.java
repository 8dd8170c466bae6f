/*
 * Shows a full-screen dialog that the user cannot cancel, holding a WebView that POSTs the given
 * key as a form field named jwt to the URL. A JavaScript bridge receives the dialog and callback
 * so the page can act on them. JavaScript alerts are redirected to the app's own alert dialog. The
 * close button hides the keyboard, dismisses the dialog and reports result code 00/005 to the
 * callback.
 */
package com.lorroza.ims;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class SsoWebViewDialog {

    private static final String logTag = PincodeManager.class.getSimpleName();

    public static String getLogTag() {
        return logTag;
    }

    public static void showSsoWebView(final Context context, String url, String CTF_SRV_KEY, final CallBack callBack, final String tabId, final Boolean isDebug) {

        final Dialog dialog = new Dialog(context, R.style.FullScreenDialogStyle);
        dialog.setContentView(R.layout.webview_ns_1001);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        WebView webView = (WebView) dialog.findViewById(R.id.webview);
        webView.setBackgroundColor(Color.WHITE);
        // Required so page script can run and call the bridge registered below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);

        // The isEmpty null check runs before unboxing, so a null isDebug does not throw.
        if(!AppUtil.isEmpty(isDebug) && isDebug) {
        	WebView.setWebContentsDebuggingEnabled(true);
        }

        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        // Page script reaches this object as ssoJsItf. It is given the dialog and callback so the
        // page can close the dialog and report results itself.
        webView.addJavascriptInterface(new SsoJavascriptInterface(context, webView, dialog, callBack, tabId, isDebug), "ssoJsItf");

        /*  JS alert 메시지를 앱의 Alert 창으로 표시 */
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                AppUtil.showAlert(context, message);
                // Confirming releases the page script that is waiting on alert(). Returning true
                // tells the WebView the alert was handled, so no default dialog appears.
                result.confirm();
            
                return true;
            }
        });

        String encodedJwt = null;
        
        try{        	
        	AppUtil.logMessage(isDebug, "d", "ScreenUtil.jwt Before:", CTF_SRV_KEY);
        	
        	// Example: a key "a b/c" becomes "jwt=a+b%2Fc". The form body is ASCII after encoding.
        	encodedJwt = "jwt=" + URLEncoder.encode(CTF_SRV_KEY, "UTF-8");
        	
        } catch (UnsupportedEncodingException exception) {
        	AppUtil.logMessage(isDebug, "e", "ScreenUtil", AppConstants.noticeMessageG);

        }

        // Uses the platform default charset, which is harmless because the encoded body is ASCII.
        webView.postUrl(url, encodedJwt.getBytes());
        
        AppUtil.logMessage(isDebug, "d", "ScreenUtil.jwt After:", encodedJwt);


        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runs before dismiss, while the button's view still has a window token.
                AppUtil.hideKeyboard(context, v);
                dialog.dismiss();

                AppUtil.logMessage(isDebug, "d", getLogTag(), context.getString(R.string.SUCCESS_MESSAGE_00_005));
                // Classification "S" is not "A", so no alert is shown. The map only carries rspC
                // "00" and rspDtc "005" to the callback.
                Map<String, Object> result = AppUtil.buildResponseMapWithAlert(context,"00","005","S",context.getString(R.string.SUCCESS_MESSAGE_00_005));
                callBack.sSoCallBack(result);

            }
        });

        dialog.show();

    }

}
