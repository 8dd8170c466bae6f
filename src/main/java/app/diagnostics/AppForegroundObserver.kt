package app.diagnostics

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kr.co.garletia.repository.K7Application

class AppForegroundObserver : DefaultLifecycleObserver{ //앱이 포그라운드로 들어올때 체크로직 수행 클래스
    /**
     * Runs when the app comes to the foreground (the process lifecycle's start); auth is synced
     * and the web page notified only when both an activity and the main fragment exist.
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)

        val app = K7Application.getInstance()
        if (app.hasCurrentActivity() && app.hasMainFragment()){
            K7Application.getInstance().mainFragment.syncAuthorization()
            val requestToWebHandler = K7Application.getInstance().mainFragment.webView.requestToWebHandler
            requestToWebHandler?.bypassJavascript("COMMON_UTILS.appForeground()")
        }

    }
}
