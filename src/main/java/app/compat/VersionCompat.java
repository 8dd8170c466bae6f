package app.compat;

import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * 버전 코드 조회를 위한 호환성 클래스
 */
public abstract class VersionCompat {

    /**
     * 시스템 버전에 맞는 함수 호출
     *
     * @param packageInfo 패키지 정보
     * @return versionCode
     */
    public static long getVersionCode(PackageInfo packageInfo) {
        long versionCode = 0;

        // API 28 이상
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Only reached on API 28 or later, so the newer call never runs on older systems.
            versionCode = PackageInfoApi28.getLongVersionCode(packageInfo);
        } else {
            // The int field is widened to long so both branches return the same type.
            versionCode = packageInfo.versionCode;   // API 28 미만
        }

        return versionCode;
    }

    /**
     * Keeps the API 28 call in its own class, apart from the version check.
     */
    public abstract static class PackageInfoApi28 {
        /**
         * API 28 이상에서 long 타입 버전 코드 조회
         */
        public static long getLongVersionCode(PackageInfo info) {
            return info.getLongVersionCode();
        }
    }
}
