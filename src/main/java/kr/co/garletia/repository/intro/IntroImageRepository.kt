package kr.co.garletia.repository.intro

import android.content.Context
import androidx.lifecycle.r_2
import androidx.lifecycle.t_2
import app.auth.ApiResponse
import app.auth.IntroCommonSettingsInfo
import app.auth.MarketingUpdate
import app.auth.ReceiveResultInfo
import app.auth.SystemCheckInfo
import kotlinx.coroutines.g_2
import kotlinx.coroutines.p0_2
import kr.co.garletia.repository.K7Application
import network.ApiClient
import storage.DeviceIdProvider
import storage.StorageManager
import brivatia.Logger
import java.util.HashMap

/**
 * Network results are published through read-only holders that callers observe through the
 * get...Result() methods.
 */
class IntroImageRepository(private val context: Context, private val database: IntroImageDatabase) {

  private val logTag = "IntroImageRepository"

  private val introUpdateMarketingData = t_2<ReceiveResultInfo>()
  private var introUpdateMarketingResult: r_2<ReceiveResultInfo> = introUpdateMarketingData


  private val myTknInfoIdData = t_2<ApiResponse>()
  private var myTknInfoIdResult: r_2<ApiResponse> = myTknInfoIdData

  /**
   * Starts at null so observers can tell that no settings response has arrived yet.
   */
  private val introCommonSettingsData = t_2<IntroCommonSettingsInfo?>().apply {
    l(null)
  }
  private var introCommonSettingsResult: r_2<IntroCommonSettingsInfo?> = introCommonSettingsData


  /**
   * Starts at null so observers can tell that no system check response has arrived yet.
   */
  private val introSystemCheckData = t_2<SystemCheckInfo?>().apply {
    l(null)
  }
  private var introSystemCheckResult: r_2<SystemCheckInfo?> = introSystemCheckData


  private val updateDeviceMarketingData = t_2<MarketingUpdate>()
  private var updateDeviceMarketingResult: r_2<MarketingUpdate> = updateDeviceMarketingData

  /**
   * Publishes the reply to the marketing-result holder, not to the one returned by
   * getUpdateDeviceMarketingResult().
   */
  suspend fun updateDeviceMarketing(marketingUpdate: MarketingUpdate) {
    Logger.debug("CheckLogic", "${this.logTag} >> updateDeviceMarketing() ")
    // If the call throws, the exception reaches the caller and nothing is published.
    g_2.g(p0_2.b()) {
      val iRemoteResult = ApiClient.getService().updateDeviceMarketing(marketingUpdate)
      setIntroUpdateMarketingResponse(iRemoteResult)
    }
  }

  suspend fun introSystemCheck() {
    Logger.debug("CheckLogic", "${this.logTag} >> introSystemCheck() ")
    g_2.g(p0_2.b()) {
      val iRemoteResult = ApiClient.getSystemCheckService().introSystemCheck()
      setIntroSystemCheck(iRemoteResult)
    }

  }

  suspend fun introCommonSettings(dataReq: HashMap<String, String>) {
    Logger.debug("CheckLogic", "${this.logTag} >> introCommonSettings() ")
    g_2.g(p0_2.b()) {
      val iRemoteResult = ApiClient.getService().introCommonSettings(dataReq)
      setIntroCommonSettings(iRemoteResult)
    }
  }

  suspend fun getMyTknInfoId(id: String, deviceId: String, type: String) {
    Logger.debug("CheckLogic", "${this.logTag} >> getMyTknInfoId() ")
    g_2.g(p0_2.b()) {
      val iRemoteResult = ApiClient.getService().getMyTknInfoId(id, deviceId, type)
      setMyTknInfoIdResult(iRemoteResult)
    }
  }


  fun getUpdateDeviceMarketingResult(): r_2<MarketingUpdate> {
    return updateDeviceMarketingResult
  }

  fun getIntroCommonSettingsResult(): r_2<IntroCommonSettingsInfo?> {
    return introCommonSettingsResult
  }

  fun getIntroSystemCheckResult(): r_2<SystemCheckInfo?> {
    return introSystemCheckResult
  }

  fun getIntroUpdateMarketingResult(): r_2<ReceiveResultInfo> {
    return introUpdateMarketingResult
  }

  fun getMyTknInfoIdResult(): r_2<ApiResponse> {
    return myTknInfoIdResult
  }

  private fun setIntroCommonSettings(introCommonSettingsInfo: IntroCommonSettingsInfo) {
    introCommonSettingsData.j(introCommonSettingsInfo)
  }

  private fun setIntroSystemCheck(introSystemCheckInfo: SystemCheckInfo) {
    introSystemCheckData.j(introSystemCheckInfo)
  }

  private fun setIntroUpdateMarketingResponse(receiveResultInfo: ReceiveResultInfo) {
    Logger.debug("CheckLogic", "${this.logTag} >> setIntroUpdateMarketingResponse() ")
    introUpdateMarketingData.j(receiveResultInfo)
  }

  private fun setMyTknInfoIdResult(myTknInfoIdResult: ApiResponse) {
    Logger.debug("CheckLogic", "${this.logTag} >> setMyTknInfoIdResult() ")
    // Depends on K7Application having a current activity when the response arrives.
    val androidId = DeviceIdProvider.getDeviceId(K7Application.instance.currentActivity)
    val tmpId = StorageManager.getInstance().readData("Dataname_WebStorage_sec", "login_saved_id", "")
    // A stored value that is not a String is ignored, so the loginId from the server is kept.
    val setEmail = tmpId as? String
    // Fill in the local device id and, if present, the saved login id before publishing
    myTknInfoIdResult.data.deviceId = androidId.trim()
    if (setEmail != null) {
      myTknInfoIdResult.data.loginId = setEmail.trim()
    }
    // Observers only ever see the response after the local ids have been applied.
    myTknInfoIdData.j(myTknInfoIdResult)
  }
}
