/*
 * Wraps the APMS push SDK for the app, as one shared instance obtained through
 * PushManager.manager. start() configures the SDK, then asks the push server for a device
 * certificate; a success reply triggers login with the device id, and a successful login sends the
 * current switches from PushSettings. mCurrentState records how that chain ended, and start() only
 * reruns it from None or Started_Fail. initialize(context) has to run first, because most calls
 * read context and preferences. The popup listeners send button taps and link touches to
 * MainActivity, the store, another app or a browser.
 */
package kr.co.garletia.domain.push

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast

import com.valtarel.sdk.APMS
import com.valtarel.sdk.APMSPopup
import com.valtarel.sdk.common.util.APMSPopupUtil
import com.igaworks.ssp.R

import java.io.Serializable
import java.net.URISyntaxException
import java.util.Locale

import kr.co.garletia.domain.utils.Utility
import kr.co.garletia.present.main.MainActivity

import org.json.JSONException
import org.json.JSONObject

import api.ApiClient
import app.brivatia.Logger
import app.push.device.DeviceCertRequest
import app.push.device.FlagSyncRequest
import model.PushMessage
import storage.DeviceIdProvider
import storage.PushSettings
import unnamed.LoginRequest
import unnamed.PreferenceStore

class PushManager : Serializable {

    @Transient
    private var context: Context? = null
    @Transient
    lateinit var apms: APMS
    @Transient
    private var preferences: PreferenceStore? = null
    lateinit var apmsPopup: APMSPopup
    /**
     * Changes only inside the reply callbacks of registerDevice and login, so it still reads None
     * or Started_Fail while a start is waiting for the server.
     */
    private var mCurrentState = PushManagerState.None

    /**
     * Must come before configurePush and before a device registration succeeds, since both use
     * context or preferences through !!; a later call replaces both.
     */
    fun initialize(context: Context) {
        this.context = context
        preferences = PreferenceStore(context)
    }

    fun hasContext(): Boolean {
        return context != null
    }

    /**
     * Sends the stored master switch: with isPushEnabled true and isMarketPushEnabled false the
     * server gets Y, Y, N.
     */
    fun refreshPushSetting() {
        updatePushSetting(PushSettings.instance.isPushEnabled)
    }

    /**
     * The web bridge's switches (push_enablePush, push_enablePushMarketing, push_enablePushNight):
     * PushSettings already holds the new value, so the push server is sent the switches as they
     * now stand. The context is taken when the manager has none yet.
     */
    fun setPushEnabled(context: Context, enable: Boolean) {
        // The passed context is used only when none is held yet; a context that is already held is
        // kept.
        if (!hasContext()) initialize(context)
        updatePushSetting(enable)
    }

    /**
     * The marketing value that is sent comes from PushSettings.instance.isMarketPushEnabled, read
     * inside updatePushSetting, so PushSettings has to hold the new value before this call.
     */
    fun setMarketingEnabled(context: Context, enable: Boolean) {
        if (!hasContext()) initialize(context)
        refreshPushSetting()
    }

    /**
     * updatePushSetting has no night parameter, so this call only resends the master and marketing
     * switches from PushSettings with the two fixed codes.
     */
    fun setNightEnabled(context: Context, enable: Boolean) {
        if (!hasContext()) initialize(context)
        refreshPushSetting()
    }

    /** Registers the device again, which sends the push server the current push token. */
    fun refreshPushToken(context: Context) {
        if (!hasContext()) initialize(context)
        registerDevice()
    }

    /**
     * From None or Started_Fail this runs the full chain; in any other state it only sends the
     * master switch as on. Because the state changes only when the server replies, a second
     * start() before that reply runs the whole chain again.
     */
    fun start() {
        if ((mCurrentState == PushManagerState.None) || (mCurrentState == PushManagerState.Started_Fail)
        ) {
            // Setting None first means a failed run is retried exactly like a first run.
            mCurrentState = PushManagerState.None
            configurePush()
            registerDevice()
            return
        }
        updatePushSetting(true)
    }

    /**
     * Asks the push server for a device certificate, and the result comes back on a callback. Only
     * the result code "000" counts as success and continues to login(). Any other code sets
     * Started_Fail and shows a toast with that code.
     */
    fun registerDevice() {
        APMS.getInstance(context)
        DeviceCertRequest(context).requestDeviceCert(
          null,
          object : ApiClient.ResponseCallback {
            override fun onResponse(
              resultCode: String?,
              jsonData: JSONObject?
            ) {
                Logger.info(
                  "PushManager",
                  "DeviceCert Reply: code:" + resultCode + "json:" + jsonData
                )
                var nextState: PushManagerState? = null
                if (resultCode == "000") {
                    Utility.noOp(
                      context,
                      "푸시 디바이스 등록 성공",
                      0
                    )
                    // login() is started before PREF_APP_FIRST is stored and before the state is
                    // set, and its own callback later sets mCurrentState again.
                    login()
                    // configurePush applies the one-time ring, vibration and sender options only
                    // while this value reads as false, so after the first successful registration
                    // later starts skip them.
                    preferences!!.putBoolean(
                      "PREF_APP_FIRST",
                      true
                    )
                    nextState =
                      PushManagerState.Started_Success
                } else {
                    Toast.makeText(
                      context, "푸시 디바이스 등록에 실패했습니다. (" + resultCode + ")",
                      0
                    ).show()
                    nextState =
                      PushManagerState.Started_Fail
                }
                mCurrentState = nextState
            }
        })
    }

    /**
     * Logs in to the push server with the device id, or with null when no context is held. Success
     * sets Started_Success and sends the switches. Failure sets Started_Fail, so the next start()
     * registers again from the beginning.
     */
    fun login() {
        val currentContext = context
        val id: String? =
          if ((currentContext == null)
          ) null
          else DeviceIdProvider.getDeviceId(currentContext)
        LoginRequest(context).execute(
          id,
          null,
          object : LoginRequest.ResultListener {
            override fun onLoginReply(
              resultCode: String?,
              jsonData: JSONObject?
            ) {
                Logger.debug(
                  "PushManager",
                  "LoginPms Reply: code:"
                    + resultCode + "json:" + jsonData
                )
                if (resultCode == "000") {
                    Utility.noOp(
                      context,
                      "푸시 로그인 성공",
                      0
                    )
                    mCurrentState =
                      PushManagerState.Started_Success
                    // After a fresh registration, this is the step that sends the user's
                    // PushSettings to the server.
                    refreshPushSetting()
                } else {
                    Toast.makeText(
                      context, "푸시 로그인이 실패했습니다. (" + resultCode + ")",
                      0
                    ).show()
                    mCurrentState = PushManagerState.Started_Fail
                }
            }
        })
    }

    /**
     * Runs before registerDevice in start(). It dereferences context and preferences with !!, so
     * initialize() must already have run. It finishes by building the popup in setupPopup.
     */
    fun configurePush() {
        apms = APMS.getInstance(context)
        apms.setPopupSetting(
          false,
          context!!.getString(R.string.app_name)
        )
        apms.setNotiOrPopup(true)
        // The ring, vibration, immediate-sender, popup-activity, location and sender options are
        // set only on this branch, that is, while PREF_APP_FIRST reads as false.
        if (preferences!!.getValue("PREF_APP_FIRST") == false) {
            apms.setRingMode(true)
            apms.setVibeMode(true)
            apms.setImmediatelySender(false)
            apms.setIsPopupActivity(false)
            apms.setLocationFlag(false)
            apms.setSenderCount(50)
            apms.setSenderTime(60)
        }
        setupPopup()
    }

    /**
     * Turns the booleans into the Y/N strings the server takes, and the same value fills the first
     * two slots. For example, isOnOff false with marketing on sends N, N, Y plus the fixed codes
     * "0000" and "0001". Only failures are shown to the user, as a toast with the result code; a
     * success is just logged.
     */
    fun updatePushSetting(isOnOff: Boolean) {
        val isPmsOnOff = if ((isOnOff)) "Y" else "N"
        val isPmsAdOnOff =
          if ((PushSettings.instance.isMarketPushEnabled)
          ) "Y" else "N"
        FlagSyncRequest(context).sendSettings(
          isPmsOnOff, isPmsOnOff, isPmsAdOnOff, "0000", "0001",
          object : ApiClient.ResponseCallback {
            override fun onResponse(
              resultCode: String?,
              jsonData: JSONObject?
            ) {
                Logger.debug("PushManager", "changePushSettingOnOff() isOnOff:" + (if (isOnOff) "on" else "off") + " result:" + resultCode)
                if (resultCode != "000") {
                    Toast.makeText(
                      context, "푸시 설정 저장에 실패했습니다. (" + resultCode + ")",
                      0
                    ).show()
                }
            }
        })
    }

    /**
     * Sends N as the master switch whatever PushSettings holds; the marketing flag still comes
     * from PushSettings.
     */
    fun disablePush() {
        updatePushSetting(false)
    }

    /**
     * Points the SDK popup at the apms_text_popup and apms_rich_popup layouts and the button tags
     * named in them. The text popup gets both listeners, btnEvent and then btnEvent1. The rich
     * popup gets btnEvent for its button and touchEvent for links.
     */
    fun setupPopup() {
        apmsPopup = APMS.getPopup()
        apmsPopup.setXmlAndDefaultFlag(true)
        apmsPopup.setLayoutTextResId("apms_text_popup")
        apmsPopup
          .setXmlTextButtonType("LinearLayout", "LinearLayout")
        apmsPopup.setXmlTextButtonTagName("button1", "button2")
        apmsPopup.setLayoutRichResId("apms_rich_popup")
        apmsPopup.setXmlRichButtonType("ImageView")
        apmsPopup.setXmlRichButtonTagName("button1")
        apmsPopup.setTextBottomBtnClickListener(
          btnEvent, btnEvent1
        )
        apmsPopup.setRichBottomBtnClickListener(btnEvent)
        apmsPopup.setRichLinkTouchListener(
          touchEvent
        )
        apmsPopup.commit()

        // A separate APMSPopupUtil loads its resource data into its own mResData field; the
        // manager does not keep this instance.
        val apmsPopupUtil = APMSPopupUtil()
        apmsPopupUtil.init(context)
        apmsPopupUtil.mResData = apmsPopupUtil.loadResData()
    }

    /**
     * Closes the popup activity, or logs an error when the popup has no activity.
     */
    private val btnEvent: APMSPopupUtil.btnEventListener =
      object : APMSPopupUtil.btnEventListener {
          private val serialVersionUID = 1L

          override fun onClick() {
              if (apmsPopup != null) {
                  if (apmsPopup.getActivity() == null) {
                      Logger.error(
                        "PushManager",
                        "Button Popup Listener - Cancel - Activity is null"
                      )
                  } else apmsPopup.getActivity().finish()
              }
          }
      }

    /**
     * Looks for an app-launch value in the popup's intent and, when one is found, opens
     * MainActivity with it.
     */
    private val btnEvent1: APMSPopupUtil.btnEventListener =
      object : APMSPopupUtil.btnEventListener {
          private val serialVersionUID = 1L

          override fun onClick() {
              if (apmsPopup != null) {
                  var callbackData: Any?
                  val extras = apmsPopup!!.getActivity()
                      .getIntent().extras!!
                  // The intent extra "l" is checked first. If it is absent, the message data is
                  // parsed as JSON and the key "I" is tried before "l". For example, data {"I":42}
                  // yields 42.
                  callbackData = extras["l"]
                  if (callbackData == null) {
                      val payload =
                        PushMessage(extras)
                      if ((payload.data != null
                            ) && (payload.data!!.isNotEmpty())
                      ) {
                          try {
                              val jsonObject =
                                JSONObject(payload.data!!)
                              callbackData = jsonObject.opt("I")
                              if (callbackData == null) {
                                  callbackData = jsonObject.opt("l")
                              }
                          } catch (jsone: JSONException) {
                              jsone.message!!
                          }
                      }
                  }
                  var strCallbackData: String? = null
                  // Int, Float and Double values become text, for example 42 becomes "42", and a
                  // String is used as it is. Any other type, such as a Long or a nested JSON
                  // object, leaves the value null, so the tap does nothing.
                  if (callbackData != null) {
                      if (callbackData is Int || callbackData is Float
                          || callbackData is Double
                      ) {
                          strCallbackData = callbackData.toString()
                      } else if (callbackData is String) {
                          strCallbackData = callbackData
                      }
                  }
                  if (strCallbackData != null) {
                      // 앱실행 캘백 data 가 있으면 앱실행 처리해줌
                      val notificationManager =
                        apmsPopup!!.getActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                      notificationManager.cancel(2438256)
                      val intent = Intent(
                        apmsPopup!!.getActivity().applicationContext,
                        MainActivity::class.java
                      )
                      // The value travels in the PushParam extra together with a custom action.
                      // CLEAR_TOP with SINGLE_TOP lets a running MainActivity receive it instead
                      // of having a new instance stacked on top.
                      intent.putExtra("PushParam", strCallbackData)
                      intent.action = "android.intent.action.PUSH"
                      intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                          Intent.FLAG_ACTIVITY_SINGLE_TOP or
                          Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                      )
                      // finish() only schedules the popup activity to close, so it can still start
                      // the new activity on the next line.
                      apmsPopup!!.getActivity().finish()
                      apmsPopup!!.getActivity().startActivity(intent)
                  }
              }
          }
      }

    private val touchEvent: APMSPopupUtil.touchEventListener =
      object : APMSPopupUtil.touchEventListener {
          private val serialVersionUID = 1L

          override fun onLinkTouched() {
              if (apmsPopup != null) {
                  val uri: Uri = Uri.parse(apmsPopup!!.getWebLinkUrl())
                  // The lowercased copy only picks the branch. Launches use uri, which keeps the
                  // original case, except the market branch, which parses the lowercased url.
                  val url: String = uri!!.toString()
                      .lowercase(Locale.KOREA)
                  Logger.debugFormat(
                    "PushManager",
                    "HybridWebviewClient.shouldOverrideUrlLoading: url=%s",
                    url
                  )
                  if (url.startsWith("intent:")) {
                      try {
                          val intent = Intent.parseUri(
                            uri.toString(),
                            Intent.URI_INTENT_SCHEME
                          )
                          // Clearing the component and selector leaves the intent to be resolved
                          // by its action, data and package, not by a component named in the link.
                          intent.component = null
                          intent.selector = null
                          val packageName = intent.getPackage()
                          val pm: PackageManager?
                          var startupApp: Intent? = null
                          pm =
                            apmsPopup!!.getActivity().getPackageManager()
                          // A null launch intent is taken to mean that the target package is not
                          // installed.
                          startupApp = pm.getLaunchIntentForPackage(
                            packageName!!
                          )
                          val bundle = intent.extras
                          Logger.debugFormat(
                            "PushManager",
                            "HybridWebviewClient.shouldOverrideUrlLoading: pkg:%s, exist:%s, bundle:%s",
                            packageName, if (startupApp == null) "false" else "true",
                            if ((bundle == null)) "null" else bundle.toString()
                          )
                          if (startupApp == null) {
                              // the target app is not installed, so open its store page
                              val referrer: String? = if ((bundle == null)) null else bundle.getString(
                                "market_referrer",
                                null
                              )
                              val intentUrl: String
                              if ((referrer == null) || (referrer.isEmpty())) {
                                  intentUrl = String.format(
                                    Locale.US,
                                    "market://details?id=%s",
                                    packageName
                                  )
                              } else {
                                  intentUrl = String.format(
                                    Locale.US,
                                    "market://details?id=%s&referrer=%s",
                                    packageName, referrer
                                  )
                              }
                              val appStartIntent = Intent(
                                Intent.ACTION_VIEW
                              )
                              appStartIntent.data = Uri.parse(intentUrl)
                              // Started from the manager's context, whereas the other branches
                              // start activities from the popup activity.
                              context!!.startActivity(
                                appStartIntent
                              )
                          } else {
                              // Starts the parsed intent, not startupApp, so the action, data and
                              // extras from the link are kept.
                              apmsPopup!!.getActivity().startActivity(intent)
                          }
                      } catch (ase: URISyntaxException) {
                          Logger.error(
                            "PushManager",
                            "URISyntaxException during executing shouldOverrideUrlLoading() of Push Popup - " + ase.localizedMessage
                          )
                      }
                  } else {
                      if (url.startsWith("closepushpopup://")) {
                          if (apmsPopup != null
                            && apmsPopup!!.getActivity() != null
                          ) {
                              apmsPopup!!.getActivity().finish()
                          }
                      } else if (url.startsWith("k7applaunch://")) {
                          val notificationManager =
                            apmsPopup!!.getActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                          notificationManager.cancel(2438256)
                          val strCallbackData = uri.toString().substring(14)
                          val intent = Intent(
                            apmsPopup!!.getActivity().applicationContext,
                            MainActivity::class.java
                          )
                          intent.putExtra("PushParam", strCallbackData)
                          intent.action = "android.intent.action.PUSH"
                          intent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                              Intent.FLAG_ACTIVITY_SINGLE_TOP or
                              Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                          )
                          apmsPopup!!.getActivity().finish()
                          apmsPopup!!.getActivity().startActivity(intent)
                      } else if (url.lowercase(Locale.getDefault()).startsWith("market://")
                        || url.lowercase(Locale.getDefault())
                          .startsWith("https://story.kakao.com")
                      ) {
                          val market =
                            Intent(Intent.ACTION_VIEW)
                          market.data = Uri.parse(url)
                          apmsPopup!!
                            .getActivity()
                            .startActivity(market)
                      } else if (url.startsWith("http:")
                        || url.startsWith("https:")
                      ) {
                          val browser =
                            Intent(Intent.ACTION_VIEW, uri)
                          apmsPopup!!.getActivity().startActivity(browser)
                      }
                  }
              }
          }
      }

    enum class PushManagerState {
        None, UnderStarting, Started_Success, Started_Fail;
    }

    /**
     * Creates the single shared manager lazily on first access, checking instance again inside a
     * lock on the companion object so that concurrent first calls create only one.
     */
    companion object {
        private const val serialVersionUID = 1L
        private var instance: PushManager? = null

        val manager: PushManager
            get() {
                if (instance == null) {
                    synchronized(this) {
                        if (instance == null) {
                            instance = PushManager()
                        }
                    }
                }
                return instance!!
            }
    }
}
