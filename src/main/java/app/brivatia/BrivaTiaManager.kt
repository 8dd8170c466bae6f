package app.brivatia

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import kr.co.garletia.present.main.MainFragment
import kr.co.garletia.repository.K7Application
import app.webview.dialog.PopupFragment

/**
 * Keeps a stack of open popups; the last element is the topmost, and only popups opened through
 * openPopup are tracked.
 */
class BrivaTiaManager(private val activity: AppCompatActivity?) {
    private val popupStack: ArrayList<PopupFragment>? = ArrayList() //팝업 스택

    interface OnPopupListener {
        fun onPopupResult(key: String?, param: Any?)
    }

    //오픈 가장 위에있는 팝업 닫고, 가장위부터 포커스 이벤트 전달
    fun resumeTopPopup(param: Any?) {
        val topPopup: PopupFragment? = getTopPopup()
        if (topPopup != null) {
            topPopup.mTag = param
            topPopup.close()
            // Removed after close(), so a dismiss callback fired during close() still finds the
            // popup in the stack and reports its result.
            popupStack!!.remove(topPopup) //스텍에서 제거
        }

        //가장 위 팝업부터 포커스 이벤트 전달
        if (popupStack!!.size > 0) {
            val topPopup = getTopPopup()
            if(topPopup != null && topPopup.webView != null)
                topPopup.webView!!.requestToWebHandler?.sendEvent("event_pagestate", arrayOf<Any?>("resume"))
        } else {
            val mainFragment = K7Application.getInstance().mainActivity.supportFragmentManager.fragments
                .filterIsInstance<MainFragment>().firstOrNull()
            mainFragment?.webView?.mRequestToWebHandler?.sendEvent("event_pagestate", arrayOf<Any?>("resume"))
        }
    }

    /**
     * Returns null on an empty stack instead of throwing.
     */
    fun getTopPopup():PopupFragment?{
        return if (popupStack!!.size > 0)
            popupStack!![popupStack!!.size - 1]
        else
            null
    }
 

    //팝업창 오픈
    fun openPopup(url: String, key: String?, popupType: Int, onPopupListener: OnPopupListener) {
        //팝업창 열때 가장 위 화면에 포커스 뺏음
        //가장 위에 팝업 열려있으면 가장 위 팝업 이벤트 발생
        if (popupStack!!.size > 0) {
            val topPopup = getTopPopup()
            if(topPopup != null)
                topPopup.webView?.requestToWebHandler?.sendEvent("event_pagestate", arrayOf<Any?>("puase"))
        } else {
            K7Application.getInstance().mainFragment?.webView?.mRequestToWebHandler?.sendEvent("event_pagestate", arrayOf<Any?>("puase"))
        }
 
        val popupFragment = PopupFragment()
        popupFragment.flags = popupType
        popupFragment.dismissListener = object: PopupFragment.OnPopupDismissedListener {
            override fun onPopupDismissed(popup: PopupFragment) {
                // Popups already removed from the stack are ignored, so a listener is told the
                // result only while its popup is still tracked.
                if(popupStack!!.indexOf(popup) != -1)//스택에 있는 경우에만 처리
                    onPopupListener.onPopupResult(key, popup.mTag)
            }
        }


        val fm: FragmentManager = this.activity!!.getSupportFragmentManager()
        popupFragment.showUrl(fm, "PopupController", url)

        // Pushed after showUrl, so getTopPopup during the pause step above still returns the
        // previous popup.
        popupStack!!.add(popupFragment)
    }
}
