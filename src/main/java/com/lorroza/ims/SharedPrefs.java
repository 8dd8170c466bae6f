package com.lorroza.ims;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {


    //앱 전반적으로 쓰이는 쉐어드 파일 이름
    private static final String sharedPrefsName = "sso_shrdprf";
    //static field will leak - AppContext 지역변수( return에 영향 주지 않음 경우 아래문구 삽입 @suppress("StaticFieldLeak") )
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    /**
     * The constructor sets the static context, so one instance must be created before any static
     * method runs; until then appContext is null.
     */
    public SharedPrefs(Context context){
        this.appContext = context;
    }


    //쉐어드 값 저장
    public static void savePreference(String key, String value)
    {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, value);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    //쉐어드의 값을 삭제 할 때 아래 메소드를 사용.
    public static void removePreference(String key)
    {
        SharedPreferences settings = appContext.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
        // A stored empty string is treated as absent and left in place.
        String preference = sharedPreferences.getString(key, "");
        //데이터가 없을때
        if(preference.isEmpty())
            return;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
        return;
    }

    //쉐어드 값 조회
    public static String getPreference(String key)
    {
        SharedPreferences settings = appContext.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
        // A missing key returns an empty string, never null.
        return appContext.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).getString(key, "");
    }


}
