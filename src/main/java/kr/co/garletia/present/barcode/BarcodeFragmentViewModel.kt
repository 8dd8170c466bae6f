/*
 * Exposes the barcode repository's LiveData streams to the view and starts repository requests in
 * viewModelScope coroutines. Results reach observers through the repository's LiveData, not
 * through return values. Most request methods reset errorLiveData and finishLiveData to false
 * after the repository call returns. An IOException sets errorLiveData to true instead. The view
 * therefore watches the repository streams for data and errorLiveData for failures.
 */
package kr.co.garletia.present.barcode

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.auth.DiscountStatusReq
import app.auth.PaymentRequest
import kotlinx.coroutines.launch
import java.io.IOException
import kr.co.garletia.repository.K7Application
import kr.co.garletia.repository.barcode.BarcodeRepository
import storage.DeviceIdProvider

class BarcodeFragmentViewModel : ViewModel() {

    /**
     * Each ViewModel instance creates its own repository, and the LiveData fields below are read
     * from it once, at construction.
     */
    private val repository = BarcodeRepository()

    val barcodeLiveData = repository.getBarcodeLiveData()

    val lpointCheckLiveData = repository.getLpointCheckLiveData()

    val discountStatusLiveData = repository.getDiscountStatusLiveData()

    val cardRegistLiveData = repository.getCardRegistLiveData()

    val barcodeCreateLiveData = repository.getBarcodeCreateLiveData()

    val barcodeAlwaysShowLiveData = repository.getBarcodeAlwaysShowLiveData()

    val barcodeSettingLiveData = repository.getBarcodeSettingLiveData()

    /**
     * Becomes true when any request throws an IOException. All request methods except
     * updateBarcodeAlwaysShow reset it to false on success. Other exception types are not caught
     * here.
     */
    var errorLiveData = MutableLiveData<Boolean>(false)
    /**
     * Starts false, and no method in this class ever sets it to anything but false.
     */
    var finishLiveData = MutableLiveData<Boolean>(false)

    fun cardRegistManagement(regMenu:String) {
        viewModelScope.launch {
            try{
                repository.cardRegistManagement(regMenu)

                errorLiveData.setValue(false)
                finishLiveData.setValue(false)
            }catch (e:IOException) {
                errorLiveData.setValue(true)

            }
        }
    }

    fun createBarcode(bbcv: PaymentRequest) {
        viewModelScope.launch {
            try {
                repository.createBarcode(bbcv)
                errorLiveData.setValue(false)
                finishLiveData.setValue(false)
            }catch (e:IOException) {
                errorLiveData.setValue(true)
            }
        }
    }


    fun loadBarcodeSetting() {
        viewModelScope.launch {
            try {
                repository.getBarcodeSetting()

                errorLiveData.setValue(false)
                finishLiveData.setValue(false)
            }catch (e:IOException) {

                errorLiveData.setValue(true)

            }
        }
    }



    fun loadDiscountStatus(discountStatusReq: DiscountStatusReq) {
        viewModelScope.launch {
        try {
            repository.getDiscountStatus(discountStatusReq)

            errorLiveData.setValue(false)
            finishLiveData.setValue(false)
        }catch (e:IOException) {
            errorLiveData.setValue(true)
        }
        }
    }

    fun checkLpointUser(userCode:String) {
        viewModelScope.launch {
        try {
            repository.checkLpointUser(userCode)
            errorLiveData.setValue(false)
            finishLiveData.setValue(false)
        }catch (e:IOException) {
            errorLiveData.setValue(true)
        }
        }
    }


    fun updateBarcodeAlwaysShow(isAlwaysShow: Boolean) {
        viewModelScope.launch {
            try {
                // The device ID comes from the application-wide instance, and the Boolean is sent
                // as "Y" or "N", so true becomes "Y".
                val deviceId = DeviceIdProvider.getDeviceId(K7Application.getInstance()).toString()
                val barcodeAlwaysShowString = when(isAlwaysShow){
                    true -> "Y"
                    false -> "N"
                }
                // Unlike the other requests, success here leaves errorLiveData and finishLiveData
                // unchanged.
                repository.updateBarcodeAlwaysShow(deviceId, barcodeAlwaysShowString)
            } catch(e: IOException) {
                errorLiveData.setValue(true)
            }
        }
    }




    class ViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom is also true for supertypes, so asking for ViewModel itself returns
            // this class. Any unrelated class gets IllegalArgumentException.
            if (modelClass.isAssignableFrom(BarcodeFragmentViewModel::class.java)) {
                return BarcodeFragmentViewModel() as T
            }
            throw IllegalArgumentException("Unable to construct viewmodel")
        }
    }
}
