package com.lorroza.ims;

import android.app.Dialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder for auth values, the loading dialog, API paths, error screens and notice
 * texts; all state is static and shared.
 */
@SuppressWarnings("SpellCheckingInspection")
public class AppConstants {

	/* HttpPoster */
	private static String authToken;			// HTTP 요청 AUTH TOKEN 정보
	/**
	 * Auth values live only in memory and are null until their setters run.
	 */
	private static String authKey;				// HTTP 요청 AUTH KEY 정보
	private static String authSecret;			// HTTP 요청 AUTH SECRET 정보
	
	/**
	 * Holding a Dialog statically keeps its Activity reachable until it is replaced or cleared.
	 */
	private static Dialog loadingDialog;		// progress loading
		
	/**
	 * Relative paths, each joined to a host by its caller; fields are public and non-final, so any
	 * code may reassign them.
	 */
	public static String easyPinUrl0101 = "/exBiz/login/login_01_001";				// SSO 로그인 API URL
	
	public static String socialLoginUrl = "/exBiz/login/sociLogin_01_001";			// SSO 로그인 API URL -social 로그인
	public static String ccoLoginUrl = "/exBiz/login/ccoLogin_01_001";				// SSO 로그인 API URL -CCO 로그인
	public static String ssoLoginUrl = "/exBiz/login/ssoLogin_01_001";				// SSO 로그인 API URL (생체인증)
	public static String autoLoginUrl = "/exBiz/login/autoLogin_01_001";			// SSO 자동 로그인 API URL (Local 암호화 토큰사용)
	
	public static String easyPinUrl0102 = "/bypass/fido/esyPin_01_001";				// FIDO 간편인증 등록 작업 시작 API URL
	public static String easyPinUrl0103 = "/bypass/fido/esyPin_01_002";				// FIDO 간편인증 등록 결과 조회 API URL
	public static String fidoLoginUrl01 = "/exBiz/login/fidoLogin_01_001";  		// FIDO 간편인증 인증 작업 시작 API URL
	public static String fidoLoginUrl02 = "/exBiz/login/fidoLogin_01_002";			// FIDO 간편인증 인증 결과 조회 API URL
	public static String ctfLoginUrl01  = "/exBiz/login/ctfLogin_01_001";			// CTFING 간편인증 등록 인증 작업 시작 API URL
	public static String ctfLoginUrl02  = "/exBiz/login/ctfLogin_02_001";			// CTFING 간편인증 등록 결과 조회 API URL
	public static String lv2CtfLoginUrl02 = "/exBiz/login/lv2CtfLogin_02_001";		// CTFING 간편인증 등록 결과 조회 API URL (VIR 사용)
	public static String easyPinUrl0201 = "/bypass/fido/esyPin_02_001";				// FIDO 간편인증 등록 결과 조회 API URL (Popup Layer용)   
	
	public static String easyPinUrl0501 = "/bypass/fido/esyPin_05_001";				// FIDO 간편인증 완료 (Popup Layer용)
	                                                                                
	public static String easyPinUrl0301 = "/bypass/fido/esyPin_03_001";				// FIDO 간편인증 등록 해지 유무 조회 API URL
	public static String easyPinUrl0401 = "/bypass/fido/esyPin_04_001";				// FIDO 간편인증 등록 해지 API URL
	
	public static String mgFidoUrl02 = "/biz/manage/mgFido_02_001";					// FIDO 간편인증 관리 조회
	public static String mgFidoUrl03 = "/biz/manage/mgFido_03_001";					// FIDO 간편인증 관리 해지
	
	public static String mgFidoUrl01 = "/biz/manage/mgFido_01_001";					// Fido 간편인증 관리 페이지
	public static String fidoCtfUrl02 = "/biz/manage/fidoCtf_02_001";				// Fido to CTFING 간편비밀번호 변경 (Local 토큰 재암호화)
	public static String fidoCtfSttKeyUrl01 = "/biz/manage/fidoCtfSttKey_01_001";	// FiDo to CTFING 현재단말 정보(단말설정값, 저장된FIDO정보) 업데이트 (Server Key 전달)
	
	public static String logoutUrl = "/biz/login/logout_01_001";					// 로그아웃 처리 API URL (Local 토큰 삭제)
	
	/* 공통 */
	public static String imsDeepLinkUrl = "samplehub://ims?type=LOG_01_001";		// deep link로그인 정의값
	public static String playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.partnerapp";	// store
	public static String esyRegUrl = "/exView/login/esyReg_01_001";					// 간편 간편 회원가입 화면 URL
	
	/**
	 * 에러 코드별 화면 URL    
	 */
	public static Map<String, Object> urlByErrorCode  = new HashMap<String, Object>() {{
	   // Error code to screen path; the 406, 407 and 408 codes share one screen. Lookup of an
	   // unknown code returns null.
	   put("URL_LOGIN_00_401", "/view/login/login_04_001"); // URL 값 셋팅, 일반회원 신규 회원가입 동의
	   put("URL_LOGIN_00_403", "/view/login/login_04_002"); // URL 값 셋팅, 일반회원 신규 회원가입 고객정보 입력
	   put("URL_LOGIN_44_404", "/exView/login/login_03_001"); // 메시지 셋팅, 통합회원 아이디 정보 확인
	   put("URL_LOGIN_44_405", "/exView/manage/fdPassword_01_001"); // URL 값 셋팅, 통합회원 비밀번호 찾기
	   put("URL_LOGIN_44_406", "/exView/login/login_05_001"); // URL 값 셋팅, 통합회원 계정 잠김 안내
	   put("URL_LOGIN_44_407", "/exView/login/login_05_001"); // URL 값 셋팅, 통합회원 계정 휴면 안내
	   put("URL_LOGIN_44_408", "/exView/login/login_05_001"); // URL 값 셋팅, 통합회원 계정 탈퇴 안내
	   put("URL_LOGIN_44_410", "/exView/manage/chPassword_03_001"); // URL 값 셋팅, 통합회원 비밀번호 변경
	   put("URL_LOGIN_44_414", "/exView/join/mbrJoin_16_001"); // URL 값 셋팅, 통합회원 해외 서비스 전환 안내
	   put("URL_LOGIN_44_419", "/exView/join/mbrJoin_04_001"); // URL 값 셋팅, 통합회원 회원가입 동의
	   put("URL_LOGIN_44_420", "/exView/join/mbrJoin_03_001"); // URL 값 셋팅, 통합회원 회원가입 정보 조회+입력 
	   put("URL_LOGIN_44_423", "/exView/login/socialReg_01_001"); // URL 값 셋팅, 통합회원 소셜 추가 가입
	   put("URL_LOGIN_44_434", "/exView/login/lv2CtfLogin_01_001"); // 메시지 셋팅, 통합회원 전화번호 정보 확인    
	}};
    

	/**
	 * Korean user-facing texts; noticeMessageG is the generic text logged on exceptions.
	 */
	public static String noticeMessageA = "정상 처리되었습니다.";
	public static String noticeMessageB = "제휴사화면정보은(는) 필수항목입니다.";
	public static String noticeMessageC = "요청URL은(는) 필수항목입니다.";
	public static String noticeMessageD = "간편인증구분코드은(는) 필수항목입니다.";
	public static String noticeMessageE = "결제구분코드은(는) 필수항목입니다.";
	public static String noticeMessageF = "콜백함수은(는) 필수항목입니다.";
	public static String noticeMessageG = "Exception Error";

	public AppConstants() {
		super();
	}

	/**
	 * getter and setter
	 */
	public static String getAuthToken() {
		return authToken;
	}

	public static String getAuthKey() {
		return authKey;
	}

	public static String getAuthSecret() {
		return authSecret;
	}

	public static Dialog getLoadingDialog() {
		return loadingDialog;
	}

	/**
	 * Setters store the value as given, null included, with no validation.
	 */
	public static void setAuthToken(String authToken) {
		AppConstants.authToken = authToken;
	}

	public static void setAuthKey(String authKey) {
		AppConstants.authKey = authKey;
	}

	public static void setAuthSecret(String authSecret) {
		AppConstants.authSecret = authSecret;
	}

	public static void setLoadingDialog(Dialog loadingDialog) {
		AppConstants.loadingDialog = loadingDialog;
	}
}
