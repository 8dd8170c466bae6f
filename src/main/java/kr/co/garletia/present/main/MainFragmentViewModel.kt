/*
 * Keeps the web view's URL in a LiveData. On the main thread setUrl assigns it at once, so a read
 * right after the call already sees it.
 */
package kr.co.garletia.present.main

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Holds the URL that MainFragment's web view is to load. */
class MainFragmentViewModel : ViewModel() {
    val urlLiveData = MutableLiveData<String>()

    /** Callable from any thread: off the main thread the value is posted. */
    fun setUrl(url: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) urlLiveData.value = url else urlLiveData.postValue(url)
    }
}
