/*
 * Holds one set of auto-login arguments and, when a message with what 0 reaches it on its looper,
 * forwards them to the web view's request handler and then clears the fragment's shared pageLoaded
 * flag. The fragment builds a new instance for every request, so the arguments in the constructor
 * are the ones sent.
 */
package kr.co.garletia.present.intro

import android.os.Handler
import android.os.Looper
import android.os.Message

import app.brivatia.Logger

class AutoLoginHandler(private val myCcoSiteNo: String, private val myClntAkInf: String, private val myRnwTkn: String,
private val myAutoLgnRgDtti: String, private val deviceId: String, private val userId: String,
                       private val fragment: IntroWebviewFragment,
                       private val rspC:       String,
                       private val rspDtc:     String,
                       private val onlCno:     String,
                       private val acesTkn:    String,
                       private val rnwTkn:     String,
                       private val ssoTkn:     String,
                       private val osType:     String,
                       private val appVersion: String, looper: Looper
): Handler(looper) {
    override fun handleMessage(msg: Message) {
        if (msg.what == 0) {

            // myClntAkInf and myRnwTkn are written as *** in the log, while the other values are
            // printed as they are.
            Logger.error("CheckLogic",
                "IntroWebviewFragment >> nativeAutoLogin () - myCcoSiteNo:$myCcoSiteNo,  myClntAkInf:***, myRnwTkn:***, myAutoLgnRgDtti:$myAutoLgnRgDtti, deviceId:$deviceId, userId:$userId"
            )
            // The ?. chain sends nothing if the fragment has no web view or no request handler,
            // but the flag below is still reset.
            fragment.webView?.getRequestToWebHandler()?.nativeAutoLogin(
                myCcoSiteNo, myClntAkInf, myRnwTkn,myAutoLgnRgDtti, deviceId, userId,
                rspC, rspDtc, onlCno, acesTkn, rnwTkn, ssoTkn, osType, appVersion)


            IntroWebviewFragment.pageLoaded = false
        }
    }
}
