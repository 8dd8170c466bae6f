package com.lorroza.ims;

import android.os.Looper;

/**
 * 통신 중계 모듈을 세션을 제어
 * - Thread 환경과 Main 환경에서 모두 사용될 수 있다.
 */
public class HttpRequester {

    // Thread를 사용한 Async Evensloop 적용
    public static String postRequest(String url, String request_msg){

    	// UI Activity와 경쟁관계에 있는 경우
    	if(Looper.myLooper() != Looper.getMainLooper()){
    		
    		// Off the main thread the request runs directly and blocks only the caller.
    		return HttpPoster.httpPost(url, request_msg); 

    	} else {
    		
        	HttpAsyncTask httpAsyncTask = new HttpAsyncTask();
            httpAsyncTask.execute(url, request_msg);

            // 응답을 기다린다.
            while (!httpAsyncTask.isFinished()) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ex) {
                	AppUtil.logMessage(true, "e", "SubThread", "Exception Error");
                }
            }

            return httpAsyncTask.getResult();
        	
        }

    }

    // 메인 스레드상에서 동기적으로 동작시키는 경우, 사용.
    public static String postRequestSync(String url, String parameters){
        return HttpPoster.httpPost(url, parameters);
    }
}
