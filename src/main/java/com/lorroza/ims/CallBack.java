/*
 * Implementations receive the SSO screen's result as a map of named values.
 */
package com.lorroza.ims;

import java.util.Map;

/**
 * 간편인증, SSO 웹뷰 화면의 결과(rspC, rspDtc, rspClac, rspMsgCn ...)를 호출측에 돌려준다.
 */
public interface CallBack {
    void sSoCallBack(Map<String, Object> resultMap);
}
