/*
 * Turns a contact-picker result into a JSON array for a web callback whose id travels in the
 * intent extras. Each picked contact becomes a name/number object; any other code answers null; a
 * missing or empty callback id is only logged, and no callback fires.
 */
package kr.co.garletia.domain.plugin

import android.app.Activity
import android.content.Intent

import callback.ActivityResultCallback

import kr.co.garletia.repository.contact.Contact

import app.brivatia.Logger

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ContactListActivityResult(private val web: RequestFromWeb) : ActivityResultCallback() {

    /**
     * The requestCode parameter is compared with Activity.RESULT_OK, so here it carries the
     * activity result code.
     */
    override fun onActivityResult(requestCode: Int, intent: Intent?) {
        if (intent?.extras != null) {
            val callbackID = intent.extras?.getString("activity_param_callbackid", null)
            if (!callbackID.isNullOrEmpty()) {
                if(requestCode == Activity.RESULT_OK){
                    // Both !! assertions throw if, on an OK result, the extras bundle is gone or
                    // the selected-contacts list is absent.
                    val selected_contacts: MutableList<Contact> = intent.extras!!
                            .getParcelableArrayList("activity_param_selectedContacts")!!
                        val result = JSONArray()
                    for(contact in selected_contacts) {
                        try {
                            val jObj = JSONObject()
                            jObj.put("name", contact.name)
                            jObj.put("number", contact.number)
                            result.put(jObj)
                        } catch (exception: JSONException) {
                            Logger.instance.error("RequestFromWebHandler", "onActivityResult() - ShowContactList - Exception during making contact list")
                        }
                    }
                    web.browser?.requestToWebHandler?.callbackFromNative(callbackID, arrayOf<Any?>(result), null)
                }
                else{
                    web.browser?.requestToWebHandler?.callbackFromNative(callbackID, null, null)
                }
            }
            else{
                Logger.instance.error("RequestFromWebHandler", "onActivityResult() - ShowContactList - callbackID is null")
            }
        }
    }
}
