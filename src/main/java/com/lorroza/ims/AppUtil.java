package com.lorroza.ims;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers for dialogs, the soft keyboard, locale, browser launch, response maps and click
 * throttling; every method that casts its Context expects an Activity.
 */
public class AppUtil {
    public static final String logTag = "b";

    /**
	 * String.isEmpty 처리  
	 * @param obj
	 * @return 
	 */
	public static boolean isEmpty(Object obj){		
		// Only null, whitespace-only strings, empty maps and empty Object or char arrays count as
		// empty; any other object, including an empty Collection or a primitive array other than
		// char[], returns false.
		if( obj == null) return true;		
		if( (obj instanceof String) && (((String)obj).trim().length() == 0) ) return true;
		if( obj instanceof Map ) return ((Map<?, ?>)obj).isEmpty();		
		if( obj instanceof Object[]) return (((Object[])obj).length == 0);
		if( obj instanceof char[]) return (((char[])obj).length == 0);		
		
		return false;		
	}	
	
	
	
	/**
	 * Alert Message
	 * @param ctx 	: 현재 Activity
	 * @param msg 	: 메세지 내용
	 */
	public static Dialog createDialog(Context ctx, String msg) {
		
		final Dialog dialog = new Dialog(ctx, R.style.AlertDialogStyle);
        dialog.setContentView(R.layout.alert_ns_1001);
		
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		TextView tv = (TextView)dialog.findViewById(R.id.str_alert_msg);
		tv.setText(msg);

        dialog.show();
		return dialog;
	}


	
	

    /**
     * 키보드 show / hide 상태 확인 (show:true / hide:false)
     *
     * @param context activity context
     * @return show / hide
     */
    public static boolean isKeyboardShown(Context context) {
        // The context is cast to Activity, so any other Context type throws ClassCastException.
        Rect r = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenHeight = ((Activity) context).getWindow().getDecorView().getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - r.bottom;

        // 0.15 ratio is perhaps enough to determine keypad height.
        return (keypadHeight > screenHeight * 0.15);
    }
    
    
    /**
     *  앱 서명 Key Hash(facetID) 값 생성
     *
     * @param context Activity Context
     * @return key hash
     */

    public static String getKeyHash(Context context) {
        PackageInfo packageInfo = null; 
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            String packageName = context.getPackageName();//패키지네임
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            AppUtil.logMessage(true, "d", logTag, "PackageManager.NameNotFoundException Error");
        }

        // Only the first signing certificate is used.
        ByteArrayInputStream byteArrays = new ByteArrayInputStream(packageInfo.signatures[0].toByteArray());

        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
            Certificate certificate = certificateFactory.generateCertificate(byteArrays);
            // The SHA-1 digest is 20 bytes, which Base64 without padding or line breaks turns into
            // 27 characters after the prefix.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            byte[] publicKey = messageDigest.digest(certificate.getEncoded());
            return "android:apk-key-hash:" + Base64.encodeToString(publicKey, Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (CertificateException e) {
            AppUtil.logMessage(true, "d", logTag, "CertificateException Error");
        } catch (NoSuchAlgorithmException e) {
            AppUtil.logMessage(true, "d", logTag, "NoSuchAlgorithmException Error");
        }
        
        AppUtil.logMessage(true, "d", logTag, "facetID:");
        // Reached only when the certificate cannot be parsed or SHA-1 is unavailable.
        return null;
    }

    
    
	/**
	 * Object가 비어 있으면 기본값을 반환한다.
	 * @param obj
	 * @param defaultStr
	 * @return
	 */
	public static String valueOrDefault(Object obj, String defaultStr) {

		// Only null falls back to the default; an empty or blank string is returned as it is.
		return obj != null ? obj.toString() : defaultStr;

	}

    /**
     * Localize(현지화) 시스템 또는 애플리케이션이 동작하는 모국어 및 국가 설정 정보를 설정한다.
     * @param context 앱 환경에 대한 글로벌 정보를 포함하고 있는 Context 객체
     * @param language 언어구분 코드('ko', 'en', 'ja', 'zh_cn', 'zh_tw' 중 택1)
     */
    @SuppressWarnings("deprecation")
	public static void setLocale(Context context, String language)
    {
        Locale locale;

        // A null language throws NullPointerException; any unlisted code keeps the locale
        // currently in the configuration.
        switch (language){
            case "zh_tw" :
            {
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            }
            case "zh_cn" :
            {
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            }
            case "ja" :
            {
                locale = Locale.JAPANESE;
                break;
            }
            case "en" :
            {
                locale = Locale.ENGLISH;
                break;
            }
            case "ko" :
            {
                locale = Locale.KOREAN;
                break;
            }
            default:
            {
                locale = context.getResources().getConfiguration().locale;
                break;
            }
        }


        // The new Configuration carries only the locale before it is applied to this context's
        // resources.
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

	/**
	 *  브라우저 열기 위한 url  Encoding 값 추가 
	 *
	 * @param context Activity Context
	 * @return boolean
	 */
    @SuppressWarnings("WeakerAccess")
	public static boolean openBrowser(Context context, String url, String requestParam1, String requestUrl) {

        try {

            // Only requestUrl is encoded; url and the parameter name are joined as given, so a url
            // that already has a query gains a second '?'.
            url = url + "?" + requestParam1 + "=" + URLEncoder.encode(requestUrl, "UTF-8");

			Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(uri);
            context.startActivity(intent);

            return true;

		} catch (Exception e) {
			// Any failure, including no activity able to open the URI, is reported as false.
			return false;
		}
	}

    /**
     * 외부 브라우저로 url 열기
     *
     * @param context     Activity Context
     * @param url         열 주소
     * @param packageName 브라우저 앱 패키지 (없으면 기본 브라우저)
     * @param extra       브라우저에 함께 넘길 값 (Intent extra "extra")
     * @return boolean
     */
    public static boolean openExternalBrowser(Context context, String url, String packageName, String extra) {

        try {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!isEmpty(packageName)) intent.setPackage(packageName);
            if (!isEmpty(extra)) intent.putExtra("extra", extra);
            context.startActivity(intent);

            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 키보드 show / hide 상태 변경
     *
     * @param context activity context
     */
    public static void toggleKeyboard(Context context) {

        // The toggle runs only when the keyboard is shown, so this can hide it but never open it.
        boolean isShown = isKeyboardShown(context);

        if (isShown) {
            ((InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                    .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }
    
    
    /**
     * 타임스탬프 생성
     *
     * @return String
     */
    public static String getTimestamp() {

        // Uses the device default time zone and locale; always 14 digits, year to second, without
        // separators.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return timestamp;
    }


	/**
	 * Alert Message
	 * @param ctx 	: 현재 Activity
	 * @param msg 	: 메세지 내용
	 */
    @SuppressWarnings("WeakerAccess")
	public static void showAlert(final Context ctx, String msg){

		showAlertDialog(ctx, msg, "");
				
	}

    
    /**
     * Alert Message & Dilaog Activity 
     * @param ctx 	: 현재 Activity
     * @param msg 	: 메세지 내용
     */
    @SuppressWarnings("WeakerAccess")
	public static void showAlertDialog(final Context ctx, String msg, final String mode) {
			
    		// Mode "P" hides the keyboard while the alert is up and shows it again after
    		// confirmation.
    		if("P".equals(mode)) {
    			toggleKeyboard(ctx);
    		}
    		
	        final Dialog dialog = new Dialog(ctx, R.style.AlertDialogStyle);
	        dialog.setContentView(R.layout.alert_ns_1001);
	        	
	        dialog.setCancelable(false);
	        dialog.setCanceledOnTouchOutside(false);
	        
	        TextView tv = (TextView)dialog.findViewById(R.id.str_alert_msg);
			tv.setText(msg);

			
			Button btn = (Button)dialog.findViewById(R.id.btn_confirm);
	        btn.setOnClickListener(new View.OnClickListener() {
	   			@Override
	   			public void onClick(View v) {
		   			 dialog.dismiss();
		   			 
		   			 if("P".equals(mode)) {
		   				 showKeyboard(ctx);
		   			 }			    			
	   			}
	        });
	        
	        dialog.show();
    }

    
    /**
     * Log 메시지 구성 함수
     *
     * @param isDebug debug, log 출력 여부
     * @param level   debugging 로그 level (e :: error, i :: info, d :: debug)
     * @param tag     log tag
     * @param msg     log message string
     */
    @SuppressWarnings("WeakerAccess")
	public static void logMessage(Boolean isDebug, String level, String tag, String msg) {

        // A null flag is treated as false.
        if (AppUtil.isEmpty(isDebug)) {
            isDebug = false;
        }

        // 함수 호출한 라인 번호
        String lineNo = "(" + Thread.currentThread().getStackTrace()[4] + ")";

        // thread id & name
        String thId = " [##SSOLIB##]" + tag + "(" + Thread.currentThread().getId() + ":" + Thread.currentThread().getName() + ")";

        // 메시지만 구성하고 실제 로그 출력은 하지 않는다
        String logLine = null;

        // The line is built but never written; "d" messages are built only when isDebug is true.
        if (level.equals("e")) {
            logLine = lineNo + msg;
        } else if (level.equals("i")) {
            logLine = lineNo + msg;
        }

        if (isDebug) {
            if (level.equals("d")) {
                logLine = lineNo + msg;
            }
        }
    }
    
    
    /**
     * [화면처리용] 정상 결과값 반환
     *
     * @param rspC    응답코드
     * @param rspDtc  상세 응답코드
     * @param rspClac 응답건별 결과분류코드
     * @param rspMsg  응답 메시지 내용
     * @return Java Map 형태의 리턴 정보
     */
    public static Map<String, Object> buildResponseMap(String rspC, String rspDtc, String rspClac, String rspMsg) {
    	
        Map<String, Object> result = new HashMap<String, Object>();
        
        result.put("rspC", rspC);
        result.put("rspDtc", rspDtc);
        result.put("rspClac", rspClac);
        result.put("rspMsgCn", rspMsg);

        return result;
    }

    /**
     * [화면처리용] 정상 결과값 반환 Alert 처ㅣ리
     *
     * @param  ctx 현재 Activity
     * @param rspC    응답코드
     * @param rspDtc  상세 응답코드
     * @param rspClac 응답건별 결과분류코드
     * @param rspMsg  응답 메시지 내용
     * @return Java Map 형태의 리턴 정보
     */
    @SuppressWarnings("WeakerAccess")
	public static Map<String, Object> buildResponseMapWithAlert(Context ctx, String rspC, String rspDtc, String rspClac, String rspMsg) {
    	
        Map<String, Object> result = new HashMap<String, Object>();
        
        result.put("rspC", rspC);
        result.put("rspDtc", rspDtc);
        result.put("rspClac", rspClac);
        result.put("rspMsgCn", rspMsg);

        // rspClac must not be null; only class "A" shows an alert.
        if(rspClac.equals("A")){
        	showAlert(ctx, rspMsg);
        }

        return result;
    }
    
    
    /**
     * [화면처리용] 정상 결과값 반환 Alert 처ㅣ리
     *
     * @param  ctx 현재 Activity
     * @param rspC    응답코드
     * @param rspDtc  상세 응답코드
     * @param rspClac 응답건별 결과분류코드
     * @param rspMsg  응답 메시지 내용
     * @param mode  ("P" and keyboard resume)
     * @return Java Map 형태의 리턴 정보
     */
    @SuppressWarnings("WeakerAccess")
    public static Map<String, Object> buildResponseMapWithAlertKey(Context ctx, String rspC, String rspDtc, String rspClac, String rspMsg, String mode) {

        Map<String, Object> result = new HashMap<String, Object>();

        result.put("rspC", rspC);
        result.put("rspDtc", rspDtc);
        result.put("rspClac", rspClac);
        result.put("rspMsgCn", rspMsg);

        if(rspClac.equals("A")){
            showAlertDialog(ctx, rspMsg, mode);
        }

        return result;
    }    
    
    
    /**
     * 소프트키보드 노출
     * @param ctx 	: 현재 Activity
     */
    public static void showKeyboard(Context ctx){
    	
    	InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        inputManager.toggleSoftInput(InputMethodManager.RESULT_SHOWN, InputMethodManager.SHOW_IMPLICIT);
        
    }
    
    /**
     * 소프트키보드 감추기
     * @param ctx 	: 현재 Activity 
     * @param v  		: 현재 Activity의 View
     */
    public static void hideKeyboard(Context ctx, View v) {


        // Hiding is skipped when the keyboard is not detected as shown, so v is then never read.
        if (isKeyboardShown(ctx)) {

            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(ctx.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

    }
    
    /**
     * 더블 클릭 검사
     */
	private static long lastClickTime;
	
	/**
	 * Any call within 5000 ms of the previous one returns true. Every call resets the time, so
	 * steady tapping keeps returning true. The first call compares against 0 and returns false.
	 */
	@SuppressWarnings("WeakerAccess")
	public static boolean isDoubleClick() {
	    long currentClickTime = System.currentTimeMillis();
	    long elapsedTime = currentClickTime - lastClickTime;
	    lastClickTime = currentClickTime;

	    // If click is under given time like 5 sec., regard as double click
	    if (elapsedTime <= 1000 * 5) {
	        return true;
	    }
	    return false;
	}
	
	

	
}
