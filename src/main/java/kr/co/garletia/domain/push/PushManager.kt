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

import unnamed.AppLogger
import unnamed.DeviceCertRequest
import unnamed.DeviceIdentifier
import unnamed.LoginRequest
import unnamed.Member
import unnamed.PreferenceStore
import unnamed.PushPayload
import unnamed.PushSettingRequest

/**
 * Context, APMS and preferences are transient, so after deserialization they are null until
 * initialize() is called again; hasContext() reports whether that has happened.
 */
class PushManager : Serializable {

    /**
     * Calls made before initialize() pass a null context into the requests, and the !! accesses in
     * configurePush throw.
     */
    @Transient
    private var context: Context? = null
    @Transient
    lateinit var apms: APMS
    @Transient
    private var preferences: PreferenceStore? = null
    lateinit var apmsPopup: APMSPopup
    private var mCurrentState = PushManagerState.None

    fun initialize(context: Context) {
        this.context = context
        preferences = PreferenceStore(context)
    }

    fun hasContext(): Boolean {
        return context != null
    }

    fun refreshPushSetting() {
        // Nothing is sent when no member exists.
        val member: Member? = Member.getInstance()
        if (member != null) {
            updatePushSetting(member.isPushEnabled)
        }
    }

    fun start() {
        // Setup and device registration run only from None or after a failed start; a started
        // manager only re-sends the push setting as on.
        if ((mCurrentState == PushManagerState.None) || (mCurrentState == PushManagerState.Started_Fail)
        ) {
            // The state is reset to None here and is set again only once the device certificate
            // reply arrives, so a second start() before that reply runs setup again.
            mCurrentState = PushManagerState.None
            configurePush()
            registerDevice()
            return
        }
        updatePushSetting(true)
    }

    fun registerDevice() {
        APMS.a(context)
        DeviceCertRequest(context).execute(
          null,
          object : DeviceCertRequest.ResultListener {
            override fun onDeviceCertReply(
              resultCode: String?,
              jsonData: JSONObject?
            ) {
                AppLogger.info(
                  "PushManager",
                  "DeviceCert Reply: code:" + resultCode + "json:" + jsonData
                )
                var nextState: PushManagerState? = null
                // Login runs only after device registration succeeds, and the first-run flag is
                // stored at that point, so configurePush applies its one-time settings on every
                // start until a registration has succeeded.
                if (resultCode == "000") {
                    Utility.noOp(
                      context,
                      "푸시 디바이스 등록 성공",
                      0
                    )
                    login()
                    preferences!!.putBoolean(
                      "PREF_APP_FIRST",
                      true
                    )
                    // Success is recorded before the login reply arrives; a later failed login
                    // overwrites it with Started_Fail.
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

    fun login() {
        val currentContext = context
        val id: String? =
          if ((currentContext == null)
          ) null
          else DeviceIdentifier.getDeviceId(currentContext)
        LoginRequest(context).execute(
          id,
          null,
          object : LoginRequest.ResultListener {
            override fun onLoginReply(
              resultCode: String?,
              jsonData: JSONObject?
            ) {
                AppLogger.debug(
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
                    updatePushSetting(true)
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

    fun configurePush() {
        apms = APMS.a(context)
        apms.h(
          false,
          context!!.getString(R.string.app_name)
        )
        apms.g(true)
        // Compares to false, so these one-time settings apply only when the stored value is
        // exactly false.
        if (preferences!!.getValue("PREF_APP_FIRST") == false) {
            apms.i(true)
            apms.l(true)
            apms.e(false)
            apms.f(false)
            apms.d(false)
            apms.j(50)
            apms.k(60)
        }
        setupPopup()
    }

    fun updatePushSetting(isOnOff: Boolean) {
        // The same on/off flag fills both of the first two request fields; the third field follows
        // the member's marketing consent, not isOnOff.
        val isPmsOnOff = if ((isOnOff)) "Y" else "N"
        val isPmsAdOnOff =
          if ((Member.getInstance()
              ?.isMarketingAgreed() == true)
          ) "Y" else "N"
        PushSettingRequest(context).execute(
          isPmsOnOff, isPmsOnOff, isPmsAdOnOff, "0000", "0001",
          object : PushSettingRequest.IPushSettingListener {
            override fun onPushSettingChanged(
              resultCode: String?,
              jsonData: JSONObject?
            ) {
                AppLogger.debug("PushManager", "changePushSettingOnOff() isOnOff:" + (if (isOnOff) "on" else "off") + " result:" + resultCode)
                if (resultCode != "000") {
                    Toast.makeText(
                      context, "푸시 설정 저장에 실패했습니다. (" + resultCode + ")",
                      0
                    ).show()
                }
            }
        })
    }

    fun disablePush() {
        updatePushSetting(false)
    }

    fun setupPopup() {
        apmsPopup = APMS.b()
        apmsPopup.z(true)
        apmsPopup.m("apms_text_popup")
        apmsPopup
          .y("LinearLayout", "LinearLayout")
        apmsPopup.x("button1", "button2")
        apmsPopup.l("apms_rich_popup")
        apmsPopup.w("ImageView")
        apmsPopup.v("button1")
        apmsPopup.q(
          btnEvent, btnEvent1
        )
        apmsPopup.o(btnEvent)
        apmsPopup.p(
          touchEvent
        )
        apmsPopup.b()

        val apmsPopupUtil = APMSPopupUtil()
        apmsPopupUtil.b0(context)
        apmsPopupUtil.mResData = apmsPopupUtil.x()
    }

    private val btnEvent: APMSPopupUtil.btnEventListener =
      object : APMSPopupUtil.btnEventListener {
          private val serialVersionUID = 1L

          override fun onClick() {
              if (apmsPopup != null) {
                  if (apmsPopup.c() == null) {
                      AppLogger.error(
                        "PushManager",
                        "Button Popup Listener - Cancel - Activity is null"
                      )
                  } else apmsPopup.c().finish()
              }
          }
      }

    private val btnEvent1: APMSPopupUtil.btnEventListener =
      object : APMSPopupUtil.btnEventListener {
          private val serialVersionUID = 1L

          override fun onClick() {
              if (apmsPopup != null) {
                  var callbackData: Any?
                  val extras = apmsPopup!!.c()
                      .getIntent().extras!!
                  // Callback data is looked up first under "l" in the intent extras, then under
                  // "I" and finally "l" in the push payload JSON; the first non-null value wins.
                  callbackData = extras["l"]
                  if (callbackData == null) {
                      val payload =
                        PushPayload(extras)
                      if ((payload.payloadJson != null
                            ) && (payload.payloadJson!!.isNotEmpty())
                      ) {
                          try {
                              val jsonObject =
                                JSONObject(payload.payloadJson!!)
                              callbackData = jsonObject["I"]
                              if (callbackData == null) {
                                  callbackData = jsonObject["l"]
                              }
                          } catch (jsone: JSONException) {
                              jsone.message!!
                          }
                      }
                  }
                  var strCallbackData: String? = null
                  if (callbackData != null) {
                      // Only numbers and strings are accepted as callback data; any other type
                      // leaves strCallbackData null, and the popup then stays open with nothing
                      // launched.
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
                        apmsPopup!!.c().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                      // Both launch paths cancel notification id 2438256 before opening
                      // MainActivity, so the tray entry for this push is dropped once it has been
                      // acted on.
                      notificationManager.cancel(2438256)
                      val intent = Intent(
                        apmsPopup!!.c().applicationContext,
                        MainActivity::class.java
                      )
                      intent.putExtra("PushParam", strCallbackData)
                      intent.action = "android.intent.action.PUSH"
                      // CLEAR_TOP with SINGLE_TOP delivers the push to a running MainActivity
                      // through onNewIntent instead of stacking a second copy.
                      intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                          Intent.FLAG_ACTIVITY_SINGLE_TOP or
                          Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                      )
                      // The popup activity is finished before the launch, yet it is still used as
                      // the context for startActivity just after.
                      apmsPopup!!.c().finish()
                      apmsPopup!!.c().startActivity(intent)
                  }
              }
          }
      }

    private val touchEvent: APMSPopupUtil.touchEventListener =
      object : APMSPopupUtil.touchEventListener {
          private val serialVersionUID = 1L

          override fun h0() {
              if (apmsPopup != null) {
                  val uri: Uri = Uri.parse(apmsPopup!!.e())
                  val url: String = uri!!.toString()
                      .lowercase(Locale.KOREA)
                  AppLogger.debugFormat(
                    "PushManager",
                    "HybridWebviewClient.shouldOverrideUrlLoading: url=%s",
                    url
                  )
                  if (url.startsWith("intent:")) {
                      try {
                          val intent = Intent.parseUri(
                            url,
                            Intent.URI_INTENT_SCHEME
                          )
                          // Clearing the component and selector leaves only the package to pick
                          // the launch target, so a parsed intent URI cannot name a specific
                          // component inside the target app.
                          intent.component = null
                          intent.selector = null
                          val packageName = intent.getPackage()
                          val pm: PackageManager?
                          var startupApp: Intent? = null
                          pm =
                            apmsPopup!!.c().getPackageManager()
                          // A null launch intent means the package has no launchable activity
                          // here, which is taken as not installed; packageName!! throws if the
                          // intent URI carried no package.
                          startupApp = pm.getLaunchIntentForPackage(
                            packageName!!
                          )
                          val bundle = intent.extras
                          AppLogger.debugFormat(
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
                              // The store page is launched from the stored context, not from the
                              // popup activity; if that context is not an activity the platform
                              // may need FLAG_ACTIVITY_NEW_TASK to start it.
                              context!!.startActivity(
                                appStartIntent
                              )
                          } else {
                              apmsPopup!!.c().startActivity(intent)
                          }
                      } catch (ase: URISyntaxException) {
                          AppLogger.error(
                            "PushManager",
                            "URISyntaxException during executing shouldOverrideUrlLoading() of Push Popup - " + ase.localizedMessage
                          )
                      }
                  } else {
                      if (url.startsWith("closepushpopup://")) {
                          if (apmsPopup != null
                            && apmsPopup!!.c() != null
                          ) {
                              apmsPopup!!.c().finish()
                          }
                      } else if (url.startsWith("k7applaunch://")) {
                          val notificationManager =
                            apmsPopup!!.c().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                          notificationManager.cancel(2438256)
                          val strCallbackData = url.substring(14)
                          val intent = Intent(
                            apmsPopup!!.c().applicationContext,
                            MainActivity::class.java
                          )
                          intent.putExtra("PushParam", strCallbackData)
                          intent.action = "android.intent.action.PUSH"
                          intent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                              Intent.FLAG_ACTIVITY_SINGLE_TOP or
                              Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                          )
                          apmsPopup!!.c().finish()
                          apmsPopup!!.c().startActivity(intent)
                      } else if (url.lowercase(Locale.getDefault()).startsWith("market://")
                        || url.lowercase(Locale.getDefault())
                          .startsWith("https://story.kakao.com")
                      ) {
                          val market =
                            Intent(Intent.ACTION_VIEW)
                          // Unlike the http branch, market and story links open the lowercased
                          // url.
                          market.data = Uri.parse(url)
                          apmsPopup!!
                            .c()
                            .startActivity(market)
                      } else if (url.startsWith("http:")
                        || url.startsWith("https:")
                      ) {
                          // This opens the original parsed uri rather than the lowercased url, so
                          // the browser receives the link with its case intact.
                          val browser =
                            Intent(Intent.ACTION_VIEW, uri)
                          apmsPopup!!.c().startActivity(browser)
                      }
                  }
              }
          }
      }

    enum class PushManagerState {
        /**
         * UnderStarting is never assigned in this class.
         */
        None, UnderStarting, Started_Success, Started_Fail;
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * Double-checked lazy init; the field is not volatile, so visibility across threads rests
         * only on the synchronized block.
         */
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
