/*
 * Runs the intro-screen server calls through ApiClient and publishes each result through its own
 * LiveData stream. Each suspend request function runs its call on the IO dispatcher and passes the
 * response to a private setter. The setter posts the response with postValue, so observers receive
 * it on the main thread. Callers observe a get…Result stream and then trigger the matching
 * request. Before it is posted, the token info response is completed with the local device id and
 * any saved login id.
 */
package kr.co.garletia.repository.intro

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.auth.ApiResponse
import app.auth.IntroCommonSettingsInfo
import app.auth.MarketingUpdate
import app.auth.ReceiveResultInfo
import app.auth.SystemCheckInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.co.garletia.repository.K7Application
import network.ApiClient
import storage.DeviceIdProvider
import storage.StorageManager
import app.brivatia.Logger
import java.util.HashMap

class IntroImageRepository(private val context: Context, private val database: IntroImageDatabase) {

  private val logTag = "IntroImageRepository"

  private val introUpdateMarketingData = MutableLiveData<ReceiveResultInfo>()
  /**
   * Read-only view of the mutable source, handed out by the getter so that callers cannot post to
   * it.
   */
  private var introUpdateMarketingResult: LiveData<ReceiveResultInfo> = introUpdateMarketingData


  private val myTknInfoIdData = MutableLiveData<ApiResponse>()
  private var myTknInfoIdResult: LiveData<ApiResponse> = myTknInfoIdData

  /**
   * Starts as null, so an observer that attaches before any response sees null rather than no
   * value at all.
   */
  private val introCommonSettingsData = MutableLiveData<IntroCommonSettingsInfo?>().apply {
    value = null
  }
  private var introCommonSettingsResult: LiveData<IntroCommonSettingsInfo?> = introCommonSettingsData


  private val introSystemCheckData = MutableLiveData<SystemCheckInfo?>().apply {
    value = null
  }
  private var introSystemCheckResult: LiveData<SystemCheckInfo?> = introSystemCheckData


  private val updateDeviceMarketingData = MutableLiveData<MarketingUpdate>()
  private var updateDeviceMarketingResult: LiveData<MarketingUpdate> = updateDeviceMarketingData

  /**
   * Publishes the server's ReceiveResultInfo through getIntroUpdateMarketingResult.
   */
  suspend fun requestDeviceMarketingUpdate(marketingUpdate: MarketingUpdate) {
    Logger.debug("CheckLogic", "${this.logTag} >> updateDeviceMarketing() ")
    withContext(Dispatchers.IO) {
      // If this call throws, the exception propagates out of withContext to the caller and nothing
      // is posted.
      val iRemoteResult = ApiClient.getInstance().updateDeviceMarketing(marketingUpdate)
      setIntroUpdateMarketingResponse(iRemoteResult)
    }
  }

  suspend fun requestIntroSystemCheck() {
    Logger.debug("CheckLogic", "${this.logTag} >> introSystemCheck() ")
    withContext(Dispatchers.IO) {
      val iRemoteResult = ApiClient.getInstance().introSystemCheck()
      setIntroSystemCheck(iRemoteResult)
    }

  }

  /**
   * dataReq is passed unchanged to introCommonSettings, and each response replaces the previous
   * settings value.
   */
  suspend fun requestIntroCommonSettings(dataReq: HashMap<String, String>) {
    Logger.debug("CheckLogic", "${this.logTag} >> introCommonSettings() ")
    withContext(Dispatchers.IO) {
      val iRemoteResult = ApiClient.getInstance().introCommonSettings(dataReq)
      setIntroCommonSettings(iRemoteResult)
    }
  }

  /**
   * The posted response does not stay exactly as the server sent it: setMyTknInfoIdResult
   * overwrites its ids first.
   */
  suspend fun requestMyTknInfoId(id: String, deviceId: String, type: String) {
    Logger.debug("CheckLogic", "${this.logTag} >> getMyTknInfoId() ")
    withContext(Dispatchers.IO) {
      val iRemoteResult = ApiClient.getInstance().getMyTknInfoId(id, deviceId, type)
      setMyTknInfoIdResult(iRemoteResult)
    }
  }


  fun getUpdateDeviceMarketingResult(): LiveData<MarketingUpdate> {
    return updateDeviceMarketingResult
  }

  fun getIntroCommonSettingsResult(): LiveData<IntroCommonSettingsInfo?> {
    return introCommonSettingsResult
  }

  fun getIntroSystemCheckResult(): LiveData<SystemCheckInfo?> {
    return introSystemCheckResult
  }

  fun getIntroUpdateMarketingResult(): LiveData<ReceiveResultInfo> {
    return introUpdateMarketingResult
  }

  fun getMyTknInfoIdResult(): LiveData<ApiResponse> {
    return myTknInfoIdResult
  }

  /**
   * postValue is needed because these setters run on an IO thread. If several posts happen before
   * the main thread runs, observers see only the last one.
   */
  private fun setIntroCommonSettings(introCommonSettingsInfo: IntroCommonSettingsInfo) {
    introCommonSettingsData.postValue(introCommonSettingsInfo)
  }

  private fun setIntroSystemCheck(introSystemCheckInfo: SystemCheckInfo) {
    introSystemCheckData.postValue(introSystemCheckInfo)
  }

  private fun setIntroUpdateMarketingResponse(receiveResultInfo: ReceiveResultInfo) {
    Logger.debug("CheckLogic", "${this.logTag} >> setIntroUpdateMarketingResponse() ")
    introUpdateMarketingData.postValue(receiveResultInfo)
  }

  private fun setMyTknInfoIdResult(myTknInfoIdResult: ApiResponse) {
    Logger.debug("CheckLogic", "${this.logTag} >> setMyTknInfoIdResult() ")
    // Looks up the device id using the activity that K7Application currently tracks.
    val androidId = DeviceIdProvider.getDeviceId(K7Application.instance.currentActivity)
    // Reads login_saved_id from the Dataname_WebStorage_sec storage area and falls back to an
    // empty string when it is absent.
    val tmpId = StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "login_saved_id", "")
    // A stored value that is not a String is ignored, so the userId from the server is kept.
    val setEmail = tmpId as? String
    // Fill in the local device id and, if present, the saved login id before publishing
    myTknInfoIdResult.data.deviceId = androidId.trim()
    // For example, a stored " abc " becomes "abc", while an empty or missing saved id leaves the
    // server's userId unchanged.
    if (!setEmail.isNullOrEmpty()) {
      myTknInfoIdResult.data.userId = setEmail.trim()
    }
    // The response is posted only after both ids are set, so observers never see a half-filled
    // response.
    myTknInfoIdData.postValue(myTknInfoIdResult)
  }
}
