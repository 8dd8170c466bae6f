package login

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import app.brivatia.AesCipher
import app.brivatia.Logger
import kr.co.garletia.domain.utils.Utility
import kr.co.garletia.present.BaseActivity
import kr.co.garletia.repository.K7Application
import notification.NotificationChannels
import storage.PushSettings
import storage.StorageManager

/**
 * 사용자 로그인/로그아웃 상태와 인증 정보를 관리하는 싱글톤 매니저.
 *
 * SharedPreferences에 사용자 식별자(CNO, OnlCno)와 민감 정보(userInfo)를 저장하며,
 * 로그인 상태 판정, 로그아웃 및 자동로그인 처리를 담당한다.
 */
object LoginManager {
	/**
	 * Built on first use, so the master key and encrypted file are created only when a getter
	 * first runs; K7Application.instance must be initialised by then.
	 */
	private val encryptedPrefsLazy = lazy {
		val masterKey = MasterKey.Builder(K7Application.instance)
			.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
			.build()
		EncryptedSharedPreferences.create(
			K7Application.instance,
			"UseInfo_encrypted",
			masterKey,
			EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
			EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
		)
	}

	fun clear() {
		getEncryptedPrefs().edit().clear().commit()
		getUserPrefs().edit().clear().commit()
		Logger.debug("LoginManager", "clear loginmanager and encrypted storage")
	}

	/**
	 * Encrypted value wins; the plain "UseInfo" value is only a fallback for data written before
	 * migration. setCno removes the plain copy on every change.
	 */
	fun getCno(): String? = getEncryptedPrefs().getString("KEY_CNO", getUserPrefs().getString("KEY_CNO", null))

	fun getOnlCno(): String? = getEncryptedPrefs().getString("KEY_ONL_CNO", getUserPrefs().getString("KEY_ONL_CNO", null))

	fun getEncryptedPrefs(): SharedPreferences = encryptedPrefsLazy.value

	fun getUserPrefs(): SharedPreferences = K7Application.instance.getSharedPreferences("UseInfo", Context.MODE_PRIVATE)


	//-- 사용자 정보 get/set
	/**
	 * 암호화된 SharedPreferences에서 사용자 정보를 조회한다.
	 * 레거시(일반 SharedPreferences) 데이터도 지원하며, 복호화에 성공하면 암호화 SP로 마이그레이션한다.
	 *
	 * @return 사용자 정보 문자열 (로그아웃 상태이거나 데이터 없으면 null)
	 */
	fun getUserInfo(): String? {
		if (!isLoggedIn()) return null

		// 1. 암호화 SP에서 조회
		val encrypted = getEncryptedPrefs().getString("KEY_USER_INFO", null)
		// Once a value sits in the encrypted store, the legacy copy is never read again.
		if (encrypted != null) return encrypted

		// 2. 레거시 SP에서 복호화 후 암호화 SP로 마이그레이션
		val legacy = getUserPrefs().getString("KEY_USER_INFO", null)
		if (legacy != null) {
			// A successful decrypt migrates the value: it is written encrypted first and the plain
			// copy removed after, so a crash between steps still leaves one readable copy.
			val decrypted = AesCipher.decrypt(legacy, null)
			if (decrypted != null) {
				// setUserInfo only stores when a CNO exists; isLoggedIn above guarantees that
				// here.
				setUserInfo(decrypted)
				getUserPrefs().edit{ remove("KEY_USER_INFO") }
				return decrypted
			}
			// 복호화 실패 시 레거시 값을 그대로 반환
			return legacy
		}

		return null
	}

	fun isLoggedIn(): Boolean = !getCno().isNullOrEmpty()

	/**
	 * 로그인 성공 후 사용자 식별자(CNO)를 저장하고 로그인 상태 변경을 알린다.
	 *
	 * @param cno 회원 식별번호
	 */
	fun onLogin(cno: String) {
		Logger.debug("LoginManager", "LoginCheck >> onLogin - $cno")
		setCno(cno)

		K7Application.instance.mainActivity.onUserLoggedIn()
		Utility.updateWidget()
	}

	/**
	 * 로그아웃 처리. 자동로그인 설정에 따라 자동로그인 시도 또는 일반 로그아웃을 결정한다.
	 *
	 * 자동로그인 조건: 로그인 상태 + checkAutoLogin=true + 설정에서 자동로그인 ON
	 * 일반 로그아웃: 자격증명 삭제 후 앱 저장소 데이터 정리
	 *
	 * @param checkAutoLogin true면 자동로그인 시도, false면 일반 로그아웃
	 * @param from 로그아웃 호출 출처 (로깅용)
	 */
	fun logout(checkAutoLogin: Boolean = false, from: String = "") {
		Logger.debug("LoginManager", "onLogout - from : $from / checkAutoLogin : $checkAutoLogin")
		// True when a CNO is present, i.e. the user is still logged in before this logout runs.
		val isLoggedOut = getCno().isNullOrEmpty().not()
		// Only the exact string "on", in any case, enables auto login; a missing or non-string
		// value counts as off.
		val isAutoLogin = (StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "login_autologin", null) as? String)?.lowercase() == "on"
		Logger.debug("LoginManager", "onLogout - mCurrentUserCNO : ${getCno()} / mCurrentUserOnlCNO : ${getOnlCno()}")
		Logger.debug("LoginManager", "LoginCheck >> onLogout() - isLoggedOut : $isLoggedOut / checkAutoLogin : $checkAutoLogin / isAutoLogin : $isAutoLogin "

		)
		// All three must hold; with no current BaseActivity the auto-login call is silently
		// skipped and credentials are kept.
		if (isLoggedOut && checkAutoLogin && isAutoLogin) {
			val activity = K7Application.instance.takeIf { it.hasCurrentActivity() }?.currentActivity as? BaseActivity
			activity?.startAutoLogin()
		} else {
			val targetUrl = K7Application.instance.deepLinkValue
			if (!targetUrl.isNullOrEmpty()) {
				Logger.debug("LoginManager", "LoginCheck >> onLogout() - targetUrl : ${K7Application.instance.deepLinkValue} ")

				val activity = K7Application.instance.takeIf { it.hasCurrentActivity() }?.currentActivity as? BaseActivity
				activity?.finishAutoLogin()
			}

			// Writing null through setCno and setOnlCno clears the encrypted keys and any legacy
			// plain copies, so getCno and getOnlCno have nothing to fall back to.
			setCno(null)
			setOnlCno(null)

			// 암호화 SP의 사용자 정보 삭제
			getEncryptedPrefs().edit{ remove("KEY_USER_INFO") }

			// Cast assumes the stored value is a Boolean; the flag is reset to false below so the
			// next logout clears storage again.
			val finishFlag = StorageManager.getOrCreate().readData("Dataname_AppStorage_sec", "finish_flag", false) as Boolean
			if (!finishFlag) {
				// 앱 종료가 아닌 로그아웃이면 포인트 값을 초기화하고 앱 저장소 데이터를 삭제
				StorageManager.getOrCreate().writeData("Dataname_AppStorage_sec", "available_lpoint", "0")
				// The point value written just before is removed along with the whole section.
				StorageManager.getOrCreate().removeData("Dataname_AppStorage_sec")
			}

			StorageManager.getOrCreate().writeData("Dataname_AppStorage_sec", "finish_flag", false)

		}

		// Listeners are notified on both the auto-login and plain logout paths.
		Utility.updateWidget()

	}

	fun setCno(cno: String?) {
		Logger.debug("LoginManager", "setCno - $cno")
		getEncryptedPrefs().edit{ putString("KEY_CNO", cno) }
		// The legacy copy is removed on every change, including logout with null.
		getUserPrefs().edit{ remove("KEY_CNO") }
		Logger.debug("LoginManager", "LoginManager() - mCurrentUserCNO")

		// Every CNO change, including logout with null, forces push back on before the channels
		// are synced.
		PushSettings.instance.setPushEnabled(true)
		val isPushEnabled = PushSettings.instance.isPushEnabled
		val isMarketPushEnabled = PushSettings.instance.isMarketPushEnabled
		val isNightPushEnabled = PushSettings.instance.isNightPushEnabled
		Logger.debug("Push", "LoginManager() - isPushEnabled : $isPushEnabled / isMarketPushEnabled : $isMarketPushEnabled / isNightPushEnabled : $isNightPushEnabled"
		)

		NotificationChannels.instance.syncChannels(K7Application.instance.currentActivity)
		NotificationChannels.instance.setPushEnabled(K7Application.instance.currentActivity, isPushEnabled)
		NotificationChannels.instance.setMarketPushEnabled(K7Application.instance.currentActivity, isMarketPushEnabled)
		NotificationChannels.instance.setNightPushEnabled(K7Application.instance.currentActivity, isNightPushEnabled)
	}

	fun setOnlCno(onlCno: String?) {
		Logger.debug("LoginManager", "setOnlCno - $onlCno")
		getEncryptedPrefs().edit{ putString("KEY_ONL_CNO", onlCno) }
		getUserPrefs().edit{ remove("KEY_ONL_CNO") }

		Logger.debug("LoginManager", "LoginManager() - mCurrentUserOnlCNO")
		val isPushEnabled = PushSettings.instance.isPushEnabled
		val isMarketPushEnabled = PushSettings.instance.isMarketPushEnabled
		val isNightPushEnabled = PushSettings.instance.isNightPushEnabled
		Logger.debug("LoginManager", "LoginManager() - isPushEnabled : $isPushEnabled / isMarketPushEnabled : $isMarketPushEnabled / isNightPushEnabled : $isNightPushEnabled"
		)

		NotificationChannels.instance.syncChannels(K7Application.instance.currentActivity)
		NotificationChannels.instance.setPushEnabled(K7Application.instance.currentActivity, isPushEnabled)
		NotificationChannels.instance.setMarketPushEnabled(K7Application.instance.currentActivity, isMarketPushEnabled)
		NotificationChannels.instance.setNightPushEnabled(K7Application.instance.currentActivity, isNightPushEnabled)
	}

	/** A member who is logged in: the barcode screen follows the server's QR view setting for them. */
	fun isSubscriber(): Boolean = isLoggedIn()

	/** The member's key (the CNO), which the L.PAY certification link carries; null when logged out. */
	fun getPersonKey(): String? = getCno()

	fun setUserInfo(userInfo: String): Boolean {
		// Returns false and stores nothing when no CNO is set.
		return if (!getCno().isNullOrEmpty()) {
			Logger.debug("LoginManager", "setUserInfo -  $userInfo")
			// 암호화 SP에 저장
			getEncryptedPrefs().edit{ putString("KEY_USER_INFO", userInfo) }
			true
		} else {
			false
		}
	}


}
