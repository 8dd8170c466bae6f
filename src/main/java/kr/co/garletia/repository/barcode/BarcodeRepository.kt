/*
 * Each suspend call moves to Dispatchers.IO, makes one blocking ApiClient request and posts the
 * reply to its own MutableLiveData, so observers receive it on the main thread. The getters expose
 * those holders read-only, and both barcode getters share one holder. postValue keeps only the
 * newest pending value, so two replies posted before the main thread runs reach observers as the
 * last one only.
 */
package kr.co.garletia.repository.barcode

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.auth.BarcodeData
import app.auth.BarcodeDisplayResponse
import app.auth.CardListInfo
import app.auth.DiscountStatusReq
import app.auth.DiscountStatusResponse
import app.auth.LpointUserCheckResponse
import app.auth.PaymentRequest
import app.auth.SettingData
import app.brivatia.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.co.garletia.repository.K7Application
import network.ApiClient
import storage.DeviceIdProvider

/**
 * The barcode screen's calls to the app's server. Each reply is published through a read-only
 * holder that the view model hands to the fragment; a failed call throws to the caller and
 * publishes nothing.
 */
class BarcodeRepository {

  private val logTag = "BarcodeRepository"

  /**
   * Each holder is empty until its first successful call; a failed call leaves the previous value
   * in place.
   */
  private val barcodeData = MutableLiveData<BarcodeData>()
  private val lpointCheckData = MutableLiveData<LpointUserCheckResponse>()
  private val discountStatusData = MutableLiveData<DiscountStatusResponse>()
  private val cardRegistData = MutableLiveData<CardListInfo>()
  private val barcodeAlwaysShowData = MutableLiveData<BarcodeDisplayResponse>()
  private val barcodeSettingData = MutableLiveData<SettingData>()

  /** The member's barcode settings, with this device's QR-view flag. */
  suspend fun getBarcodeSetting() {
    Logger.debug(logTag, "getBarcodeSetting() ")
    withContext(Dispatchers.IO) {
      // The device id is taken from the application instance, so this needs K7Application.onCreate
      // to have run.
      val deviceId = DeviceIdProvider.getDeviceId(K7Application.instance)
      barcodeSettingData.postValue(ApiClient.getInstance().getBarcodeSetting(deviceId))
    }
  }

  suspend fun createBarcode(paymentRequest: PaymentRequest) {
    Logger.debug(logTag, "createBarcode() ")
    withContext(Dispatchers.IO) {
      // The request is passed through unchanged, and the barcode reaches observers of both barcode
      // getters.
      barcodeData.postValue(ApiClient.getInstance().createBarcode(paymentRequest))
    }
  }

  suspend fun getDiscountStatus(discountStatusReq: DiscountStatusReq) {
    Logger.debug(logTag, "getDiscountStatus() ")
    withContext(Dispatchers.IO) {
      discountStatusData.postValue(ApiClient.getInstance().getDiscountStatus(discountStatusReq))
    }
  }

  /**
   * userCode is sent as given; no check is made on it here.
   */
  suspend fun checkLpointUser(userCode: String) {
    Logger.debug(logTag, "checkLpointUser() ")
    withContext(Dispatchers.IO) {
      lpointCheckData.postValue(ApiClient.getInstance().checkLpointUser(userCode))
    }
  }

  suspend fun cardRegistManagement(regMenu: String) {
    Logger.debug(logTag, "cardRegistManagement() ")
    withContext(Dispatchers.IO) {
      cardRegistData.postValue(ApiClient.getInstance().cardRegistManagement(regMenu))
    }
  }

  /**
   * Unlike getBarcodeSetting, the caller supplies the device id here.
   */
  suspend fun updateBarcodeAlwaysShow(deviceId: String, displayYn: String) {
    Logger.debug(logTag, "updateBarcodeAlwaysShow() ")
    withContext(Dispatchers.IO) {
      barcodeAlwaysShowData.postValue(ApiClient.getInstance().updateBarcodeAlwaysShow(deviceId, displayYn))
    }
  }

  /** The barcode the server made last. */
  fun getBarcodeLiveData(): LiveData<BarcodeData> = barcodeData

  /** The same barcode, under the name of the call that makes it. */
  fun getBarcodeCreateLiveData(): LiveData<BarcodeData> = barcodeData

  /**
   * These return the same objects on every call, so observers added at different times see the
   * same values.
   */
  fun getLpointCheckLiveData(): LiveData<LpointUserCheckResponse> = lpointCheckData

  fun getDiscountStatusLiveData(): LiveData<DiscountStatusResponse> = discountStatusData

  fun getCardRegistLiveData(): LiveData<CardListInfo> = cardRegistData

  fun getBarcodeAlwaysShowLiveData(): LiveData<BarcodeDisplayResponse> = barcodeAlwaysShowData

  fun getBarcodeSettingLiveData(): LiveData<SettingData> = barcodeSettingData
}
