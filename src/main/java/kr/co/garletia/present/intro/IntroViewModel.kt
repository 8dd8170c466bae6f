/*
 * Runs the intro screen's startup requests and exposes their results and error state as LiveData.
 * The init block builds an IntroImageRepository over the database from IntroImageDatabaseProvider
 * and takes five result streams directly from it. Because of this, the request methods only launch
 * repository calls in viewModelScope and do not write those results themselves. Each request
 * method clears its own flags on success. On an exception it stores a code in errorCode and the
 * exception text in errorMessage, raises nightFlag or systemFlag, and passes the error to
 * Utility.logCrashlytics.
 */
package kr.co.garletia.present.intro

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.auth.ApiResponse
import app.auth.IntroCommonSettingsInfo
import app.auth.MarketingUpdate
import app.auth.ReceiveResultInfo
import app.auth.ResponseEnvelope
import app.auth.SystemCheckInfo
import app.brivatia.Logger
import kotlinx.coroutines.launch
import kr.co.garletia.domain.utils.Utility
import kr.co.garletia.repository.intro.IntroImageDatabaseProvider
import kr.co.garletia.repository.intro.IntroImageRepository
import storage.PushSettings

class IntroViewModel(val context: Context, application: Application) : ViewModel() {
    private val tag = "IntroViewModel"

    private val repository: IntroImageRepository
    /**
     * These five streams belong to the repository and are assigned once in init; the catch blocks
     * read deviceData and systemData to tell whether a result has already arrived.
     */
    val settingsData: LiveData<IntroCommonSettingsInfo?>
    val pushData: LiveData<SystemCheckInfo?>
    val systemData: LiveData<ReceiveResultInfo>
    val deviceData: LiveData<ApiResponse>
    val appInfoData: LiveData<MarketingUpdate>

    var loading: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    var settingsFlag: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    var systemFlag: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    /**
     * Raised by the token, common-settings and system-check requests when they fail, and cleared
     * only when the token request succeeds.
     */
    var nightFlag: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    /**
     * Starts at "000" and is later overwritten with "106", "108" or "109"; success paths never
     * reset it.
     */
    var errorCode = MutableLiveData("000")
    var errorMessage = MutableLiveData("")

    var pushLoading: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    var commonLoading: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    var pushNetworkError: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    var networkError: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)

    /**
     * Read-only views of the flags above, although the mutable flags themselves remain public
     * vars.
     */
    val nightFlagLive: LiveData<Boolean> get() = nightFlag
    val systemFlagLive: LiveData<Boolean> get() = systemFlag
    val pushLoadingLive: LiveData<Boolean> get() = pushLoading
    val pushNetworkErrorLive: LiveData<Boolean> get() = pushNetworkError
    val networkErrorLive: LiveData<Boolean> get() = networkError

    private val introState: MutableLiveData<Any?> = MutableLiveData()
    var introStateLive: LiveData<Any?> = introState

    private val _tokenState = MutableLiveData<Boolean?>()
    var tokenStateLive: LiveData<Boolean?> = _tokenState

    val introForm = MutableLiveData<IntroState?>()

    // 멤버스 자동 로그인 결과 (IntroActivity 가 관찰)
    val autoLoginInfo = MutableLiveData<ResponseEnvelope>()
    val autoLoginFail = MutableLiveData<Boolean>()

    class IntroViewModelFactory(
        private val context: Context,
        private val application: Application
    ) : ViewModelProvider.Factory {
        // The cast is unchecked because create is generic in T; the isAssignableFrom check makes
        // it hold for IntroViewModel and its supertypes.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(IntroViewModel::class.java)) {
                return IntroViewModel(context, application) as T
            }
            // Any other requested class fails here instead of producing a wrong ViewModel.
            throw IllegalArgumentException("Unable to construct viewmodel")
        }
    }

    init {
        val imageDAO = IntroImageDatabaseProvider.getDatabase(application)
        repository = IntroImageRepository(context, imageDAO)

        settingsData = repository.getIntroCommonSettingsResult()
        pushData = repository.getIntroSystemCheckResult()
        systemData = repository.getIntroUpdateMarketingResult()
        deviceData = repository.getMyTknInfoIdResult()
        appInfoData = repository.getUpdateDeviceMarketingResult()

        // Read once at construction, so later changes to PushSettings are not reflected in
        // tokenStateLive.
        _tokenState.value = PushSettings.instance.isPushEnabled

        // A freshly created MutableLiveData holds null, so this branch always runs in init; the
        // empty strings fill IntroState's lateinit fields so that reading them cannot throw.
        if(introForm.value == null) {
            introForm.value = IntroState()
            introForm.value?.token = ""
            introForm.value?.deviceId = ""
            introForm.value?.version = ""
            introForm.value?.message = ""
            introForm.value?.agreed = false
        }
    }

    /**
     * On success this clears nightFlag and networkError, which are the same flags that
     * onNetworkErrorShown and the other failures set.
     */
    fun mainMyTknInfoIdFromRepository(id: String, deviceId: String, type: String) {
        Logger.instance.debug("CheckLogic", tag + " >> mainMyTknInfoIdFromRepository() ")
        viewModelScope.launch {
            try {
                repository.requestMyTknInfoId(id, deviceId, type)
                nightFlag.value = false
                networkError.value = false
            } catch (e: Exception) {
                // The failure is reported only if deviceData has no returnCode yet. With no value
                // at all the null chain gives null and isNullOrEmpty is true, so error 108 is set.
                // If an earlier response carried a returnCode, the exception is ignored.
                if ((deviceData.value as ApiResponse?)?.data?.returnCode.isNullOrEmpty()) {
                    errorCode.value = "108"
                    errorMessage.value = e.toString()
                    nightFlag.value = true
                    Utility.logCrashlytics("getMyTknInfoId", "108", e!!.toString(), e)
                }
            }
        }
    }

    // 네트워크 에러
    fun onNetworkErrorShown() {
        Logger.instance.debug("CheckLogic", tag + " >> onNetworkErrorShown() ")
        // Sets the flag to true, which is the same state a failing request would leave for the
        // screen to observe.
        networkError.value = true
    }

    fun onPushNetworkErrorShown() {
        Logger.instance.debug("CheckLogic", tag + " >> onPushNetworkErrorShown() ")
        pushNetworkError.value = true
    }

    //마케팅 단말 정보 업데이트
    fun updateDeviceMarketing(nightFlag: Boolean, deviceId: String) {
        Logger.instance.debug("CheckLogic", tag + " >> updateDeviceMarketing() ")
        introPushEnableFromRepository(nightFlag, deviceId)
    }

    /**
     * On success this clears loading and commonLoading. A failure uses code 109, which
     * introSystemCheckFromRepository also uses, so errorCode alone does not say which request
     * failed.
     */
    fun introCommonSettingsFromRepository(dataReq: HashMap<String, String>) {
        Logger.instance.debug("CheckLogic", tag + " >> introCommonSettingsFromRepository() ")
        viewModelScope.launch {
            try {
                repository.requestIntroCommonSettings(dataReq)
                loading.value = false
                commonLoading.value = false
            } catch (e: Exception) {
                Logger.instance.debug(
                    "CheckLogic",
                    tag + " >> introCommonSettingsFromRepository() - exception : $e "
                )
                errorCode.value = "109"
                errorMessage.value = e.toString()
                nightFlag.value = true
                Utility.logCrashlytics("introCommonSettings", "109", e!!.toString(), e)
            }
        }
    }

    fun introPushEnableFromRepository(nightFlag: Boolean, deviceId: String) {
        Logger.instance.debug("CheckLogic", tag + " >> introPushEnableFromRepository() ")
        viewModelScope.launch {
            try {
                var data: MarketingUpdate

                // true sends "nighttime_recv" for the device, and false sends "agree_marketing".
                data = if (nightFlag) {
                    MarketingUpdate(
                        deviceId, "nighttime_recv"
                    )
                } else {
                    MarketingUpdate(
                        deviceId, "agree_marketing"
                    )
                }

                repository.requestDeviceMarketingUpdate(data)
                // Success clears systemFlag and pushNetworkError, the pair set by this request's
                // failure path and by onPushNetworkErrorShown.
                systemFlag.value = false
                pushNetworkError.value = false
            } catch (e: Exception) {
                // The exception is error 106 unless an earlier update already went through (its
                // result finishes the intro).
                if ((systemData.value as ReceiveResultInfo?)?.success != true) {
                    errorCode.value = "106"
                    errorMessage.value = e.toString()
                    systemFlag.value = true
                    Utility.logCrashlytics("updateDeviceMarketing", "106", e!!.toString(), e)
                }
            }
        }
    }

    /**
     * This request takes no arguments and clears the same loading flags as the common-settings
     * request, so whichever of the two finishes first turns loading off.
     */
    fun introSystemCheckFromRepository() {
        Logger.instance.debug("CheckLogic", tag + " >> introSystemCheckFromRepository() ")
        viewModelScope.launch {
            try {
                repository.requestIntroSystemCheck()
                loading.value = false
                commonLoading.value = false
            } catch (e: Exception) {
                Logger.instance.debug(
                    "CheckLogic",
                    tag + " >> introSystemCheckFromRepository() - exception : $e "
                )
                errorCode.value = "109"
                errorMessage.value = e.toString()
                nightFlag.value = true
                Utility.logCrashlytics("introSystemCheck", "109", e!!.toString(), e)
            }
        }
    }

    /**
     * Reading a lateinit field before assignment throws, so instances are expected to be filled as
     * init does before any field is read.
     */
    class IntroState {
        lateinit var token: String
        lateinit var deviceId: String
        lateinit var version: String
        lateinit var message: String
        var agreed: Boolean = false
    }
}
