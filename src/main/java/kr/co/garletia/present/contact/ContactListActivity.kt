/*
 * Shows the device's phone contacts in a searchable list, lets the user tick one, and returns it
 * to the launching screen as an activity result tagged with the caller's callback id. onCreate
 * reads the intent extras, wires the buttons and the search field, creates the adapter and starts
 * an unfiltered load. Each search change cancels the running load job and starts contactListLoader
 * on an IO coroutine. The loader queries the contacts provider, keeps only numbers that match the
 * mobile pattern, formats them, and hands them to the adapter on the main thread. It then posts
 * loadingState, whose observer refreshes the list, toggles the no-result layout and resets the
 * flag, while selectCount is shared with the adapter and drives the OK button.
 */
package kr.co.garletia.present.contact

import app.analytics.TrackerManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import app.auth.MemberInfo
import com.google.gson.Gson
import kotlin.text.Regex
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.co.garletia.repository.contact.Contact
import com.google.gson.reflect.TypeToken
import app.res.DrawableRes
import app.res.IdRes
import app.res.LayoutRes
import storage.StorageManager
import app.brivatia.Logger
import java.util.regex.Pattern

class ContactListActivity : AppCompatActivity() {

    /**
     * Shared with the adapter, which writes its selection size here after every check tap; the OK
     * handler reads it to choose between returning a result and just closing.
     */
    val selectCount = MutableLiveData<Int>().apply { value = 0 }
    /**
     * Posted true when a load finishes; the observer in onCreate consumes it and sets it back to
     * false, so it works as a one-shot signal.
     */
    val loadingState = MutableLiveData<Boolean>().apply { value = false }

    lateinit var mContext: Context
    lateinit var listView: ListView
    lateinit var layoutNoResult: LinearLayout
    lateinit var tvSearch: EditText
    lateinit var ivDelete: ImageView

    private var maxSelect = 1
    /**
     * Echoed back in every result Intent; when it is missing or empty, onCreate cancels and
     * finishes.
     */
    private var callbackId: String? = null
    private var adapter: ContactsListAdapter? = null
    /**
     * Holds the running load so that the next search can cancel it before launching another.
     */
    private var loadJob: Job? = null

    // MARK: - Adapter Class
    class ContactsListAdapter(
        private val context: Context,
        private val contactsList: ContactStore,
        private val maxSelect: Int,
        private val listSelectCount: MutableLiveData<Int>
    ) : BaseAdapter() {

        /**
         * The loader writes the current search text here; the adapter only stores it.
         */
        var filter: String? = null
            set(value) { field = value }

        /**
         * Kept apart from the displayed list, so the selection is not touched when addContacts
         * replaces the rows; isSelected matches by id, so a selected contact shows as ticked again
         * after a reload.
         */
        private val selectedContacts = ContactStore()

        // MARK: - Adapter View Holder
        class ViewHolder {
            var container: RelativeLayout? = null
            var checkView: ImageView? = null
            var nameView: TextView? = null
            var numberView: TextView? = null
        }

        /**
         * Replaces the rows, and null input leaves the list empty. distinctBy keeps the first of
         * each name and number pair, so two provider rows for "Kim" with 010-1234-5678 become one.
         * Launching on Main keeps the refresh on the UI thread whichever thread calls this.
         */
        fun addContacts(contactList: ArrayList<Contact>?) {
            contactsList.contacts.clear()
            contactList?.let {
                // Drop duplicates with the same name and number
                val filteredList = it.distinctBy { contact ->
                    contact.name to contact.number
                }
                contactsList.contacts.addAll(filteredList)
            }
            CoroutineScope(Dispatchers.Main).launch {
                notifyDataSetChanged()
            }
        }

        fun isSelected(contact: Contact): Boolean {
            // Matches by the numeric id rather than by object identity; a null or non-integer id
            // throws here.
            val contactId = contact.id!!.toInt()
            return selectedContacts.findById(contactId) != null
        }

        fun clearSelectedContacts() {
            selectedContacts.contacts.clear()
            CoroutineScope(Dispatchers.Main).launch {
                notifyDataSetChanged()
            }
        }

        /**
         * Clears without notifying; callers follow with addContacts or with the loadingState
         * refresh.
         */
        fun clearContactList() {
            contactsList?.contacts?.clear()
        }

        fun getSelectedContacts(): ArrayList<Contact> {
            return selectedContacts.contacts
        }

        override fun getCount(): Int = contactsList.size()

        override fun getItem(position: Int): Contact = contactsList.contacts[position]

        /**
         * The id is the provider's _ID string, parsed to Long.
         */
        override fun getItemId(position: Int): Long = getItem(position).id!!.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val holder: ViewHolder

            // Inflates only when no recycled view is passed in, and caches the child lookups in
            // the tag so that reused rows skip findViewById.
            if (view == null) {
                val inflater = (context as AppCompatActivity).layoutInflater
                view = inflater.inflate(LayoutRes.item_contact_list, parent, false)
                holder = ViewHolder().apply {
                    container = view.findViewById(IdRes.container)
                    checkView = view.findViewById(IdRes.contact_item_check)
                    nameView = view.findViewById(IdRes.contact_item_name)
                    numberView = view.findViewById(IdRes.contact_item_number)
                }
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }

            holder.checkView?.apply {
                // The check view's view id is replaced with the contact's id, so the shared click
                // listener below can recover which contact was tapped from it.id; this requires
                // the id to fit in an Int.
                id = contactsList.contacts[position].id!!.toInt()
                setImageResource(
                    if (isSelected(contactsList.contacts[position])) DrawableRes.radio_color_sel
                    else DrawableRes.radio_default_nor
                )
            }

            holder.nameView?.text = contactsList.contacts[position].name
            holder.numberView?.text = contactsList.contacts[position].number

            // Looks up the tapped contact in the displayed rows and replaces the whole selection
            // with it, so at most one contact is ever selected. If the lookup fails, the selection
            // ends up empty and the count becomes 0. Publishing the count updates the OK button,
            // and notifyDataSetChanged redraws every radio icon.
            holder.checkView?.setOnClickListener {
                if (it is ImageView) {
                    val contactId = it.id
                    val selectedContact = contactsList.findById(contactId)
                    selectedContacts.clear()
                    selectedContact?.let { contact ->
                        selectedContacts.add(contact)
                    }
                    Logger.debug("ContactListActivity", "selected - ${selectedContacts.contacts.joinToString(",")}")
                    listSelectCount.value = selectedContacts.size()
                    notifyDataSetChanged()
                }
            }

            return view
        }
    }

    // MARK: - Activity Lifecycle
    override fun onBackPressed() {
        // The canceled result, carrying the callback id, is set before super finishes the
        // activity, so the caller receives it on back as well.
        returnCancelResult()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sendScreenView()

        mContext = this
        setContentView(LayoutRes.activity_contact_list)

        ivDelete = findViewById(IdRes.btn_searchclear)!!
        tvSearch = findViewById(IdRes.contact_list_search)!!
        listView = findViewById(IdRes.contact_list_list)!!
        layoutNoResult = findViewById(IdRes.layout_no_result)!!

        try {
            // Portrait lock; any exception it throws is ignored.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } catch (e: Exception) {
        }

        intent?.extras?.let {
            maxSelect = it.getInt("activity_param_maxselect", 1)
            callbackId = it.getString("activity_param_callbackid", null)
        }

        // finish() does not return from onCreate, so the listeners and the initial load below are
        // still set up after this branch.
        if (callbackId.isNullOrEmpty()) {
            Logger.error("ContactListActivity", "CallbackID is null")
            returnCancelResult()
            finish()
        }

        findViewById<ImageView>(IdRes.btn_cancel)!!.setOnClickListener {
            returnCancelResult()
            finish()
        }

        findViewById<Button>(IdRes.btn_ok)!!.setOnClickListener {
            // With a selection, returnSelectedResult sets RESULT_OK and finishes. With zero
            // selected, this handler finishes without setting a result.
            if (selectCount.value!! > 0) {
                returnSelectedResult()
                finish()
            }
            if (selectCount.value == 0) {
                finish()
            }
        }

        // Clearing the search also drops the selection, and the emptied text fires onTextChanged,
        // which reloads the full list.
        findViewById<ImageView>(IdRes.btn_searchclear)!!.setOnClickListener {
            tvSearch.setText("")
            adapter?.clearSelectedContacts()
        }

        tvSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                var inputText = charSequence
                // The Enter key inserts a newline, so it is stripped, the keyboard is hidden and
                // the cursor is moved to the end. setText re-enters this watcher with the cleaned
                // text, so the nested call and this one both search the same text, and the later
                // call cancels the earlier job.
                if (charSequence.isNotEmpty() && charSequence.contains("\n")) {
                    tvSearch.setText(charSequence.toString().replace("\n", ""))
                    inputText = tvSearch.text
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(tvSearch.windowToken, 0)
                    tvSearch.setSelection(tvSearch.text.length)
                }
                // The clear button and the field background follow whether the field currently
                // holds any text.
                if (tvSearch.text.toString().isNotEmpty()) {
                    ivDelete.visibility = View.VISIBLE
                    tvSearch.background = resources.getDrawable(DrawableRes.background_edittext_search_phone)
                } else {
                    ivDelete.visibility = View.INVISIBLE
                    tvSearch.background = resources.getDrawable(DrawableRes.background_edittext_search_phone_noword)
                }
                loadContacts(inputText.toString())
            }

            override fun afterTextChanged(editable: Editable) {
            }
        })

        selectCount.observe(this) { _ ->
            val okButton: Button? = findViewById(IdRes.btn_ok)
            // isPressed is used to show OK as active whenever at least one contact is selected.
            okButton?.isPressed = (selectCount.value ?: 0) > 0
        }

        loadingState.observe(this) { isLoaded ->
            if (isLoaded) {
                adapter?.notifyDataSetChanged()
                loadingState.value = false
                // A null count, when no adapter exists, falls to the branch that shows the list.
                updateListVisibility(adapter?.count)
            }
        }

        // Created after the observers are registered; it starts empty, and the call below with ""
        // lists every mobile number.
        adapter = ContactsListAdapter(this, ContactStore(), maxSelect, selectCount)
        listView.adapter = adapter

        // Initial load
        loadContacts("")
    }

    private fun sendScreenView() {
        // A missing value, a non-string value or a Gson parse failure all leave the user id as an
        // empty string.
        val storedMemberInfo = StorageManager.getOrCreate().readData("Dataname_AppStorage_sec", "user.memberInfo", null)
        val memberInfoJson = storedMemberInfo as? String
        val eid = if (memberInfoJson != null) {
            val memberInfo: MemberInfo? = try {
                Gson().fromJson<MemberInfo>(memberInfoJson, MemberInfoType().type)
            } catch (e: Exception) {
                null
            }
            memberInfo?.userID ?: ""
        } else {
            ""
        }

        val bundle = Bundle()
        bundle.putString("user_eid", eid)
        bundle.putString("ScreenName", "연락처선택")
        bundle.putString("ScreenClass", "ContactListActivity")

        val trackerManager = TrackerManager(this)
        trackerManager.logFirebaseEvent("screen_view", bundle)
    }


    // MARK: - Contacts Loading
    private suspend fun contactListLoader(context: Context, contactsListAdapter: ContactsListAdapter?, filters: String) {
        // The query and the row parsing run on IO; only the hand-off to the adapter switches to
        // Main.
        withContext(Dispatchers.IO) {
            val contacts = ArrayList<Contact>()
            var searchText = filters
            // Purely alphanumeric text such as "kim01" queries the full phone table. Any other
            // non-empty text, for example text with a space or Hangul, goes through
            // CONTENT_FILTER_URI with the encoded text appended. The empty string fails the regex,
            // because + needs at least one character, and takes the isEmpty branch.
            val inputFilter = Regex("[A-Za-z0-9]+").matches(searchText)

            val uri = if (searchText.isEmpty() || inputFilter) {
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI
            } else {
                Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(searchText))
            }

            contactsListAdapter?.filter = searchText
            val projection = arrayOf(
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE
            )

            // Any non-empty text also adds a LIKE filter on the display name only, so "im" matches
            // "Kim" but typing digits never matches a number.
            val cursor = if (searchText.isNotEmpty()) {
                context.contentResolver.query(
                    uri,
                    projection,
                    "${ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME} LIKE ?",
                    arrayOf("%$searchText%"),
                    "${ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME} ASC"
                )
            } else {
                context.contentResolver.query(
                    uri,
                    projection,
                    null,
                    null,
                    "${ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME} ASC"
                )
            }

            cursor?.use {
                val cursorCount = it.count
                if (it.count > 0) {
                    val idIdx = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)
                    val existsIdx = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER)
                    val nameIdx = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                    val phoneIdx = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    val typeIdx = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)

                    while (it.moveToNext()) {
                        val exists = it.getString(existsIdx)
                        var phoneNum = it.getString(phoneIdx)
                        // Dashes are removed first, so "010-1234-5678" and "01012345678" are
                        // tested alike.
                        phoneNum = phoneNum.replace("-", "")

                        // Only mobile numbers are listed, formatted as 010-1234-5678
                        if (phoneNum.isNotEmpty() &&
                            Pattern.matches("(01[016789])(\\d{3,4})(\\d{4})", phoneNum)) {
                            // A full match is required. "01012345678" becomes "010-1234-5678", and
                            // "0161234567" backtracks to "016-123-4567". "0311234567" or
                            // "+821012345678" is skipped.
                            phoneNum = phoneNum.replace(Regex("(01[016789])(\\d{3,4})(\\d{4})"), "$1-$2-$3")

                            contacts.add(
                                Contact(
                                    id = it.getString(idIdx),
                                    name = it.getString(nameIdx),
                                    number = phoneNum,
                                    type = it.getString(typeIdx)
                                )
                            )
                        }
                    }
                    it.close()
                }

                // The branch depends on the raw cursor count, not on how many rows passed the
                // pattern, so rows that all fail the pattern still reach addContacts as an empty
                // list.
                withContext(Dispatchers.Main) {
                    if (cursorCount != 0) {
                        contactsListAdapter?.clearContactList()
                        contactsListAdapter?.addContacts(contacts)
                        contacts.clear()
                    } else {
                        contactsListAdapter?.clearContactList()
                    }
                }
                // postValue is used because this still runs on IO. It fires even for an empty
                // cursor, but a null cursor skips the whole use block and nothing is posted.
                loadingState.postValue(true)
            }
        }
    }

    private fun loadContacts(filterWord: String?) {
        val searchWord = filterWord ?: ""
        // Cancellation is cooperative, so the old job stops at its next suspension point, such as
        // a withContext switch.
        loadJob?.cancel()
        loadJob = CoroutineScope(Dispatchers.IO).launch {
            contactListLoader(mContext, adapter, searchWord)
        }
    }

    // MARK: - Activity Results
    private fun returnCancelResult() {
        Intent().apply {
            putExtra("activity_param_callbackid", callbackId)
        }.also {
            setResult(RESULT_CANCELED, it)
        }
    }

    private fun returnSelectedResult() {
        Intent().apply {
            putExtra("activity_param_callbackid", callbackId)
            // The list is stored under ACTIVITY_RESULT_CONTACTS, and the callback id lets the
            // caller match the result to its request.
            putParcelableArrayListExtra(ACTIVITY_RESULT_CONTACTS, adapter?.getSelectedContacts())
        }.also {
            setResult(RESULT_OK, it)
            // Finishes here as well as in the OK handler that calls this.
            finish()
        }
    }

    private fun updateListVisibility(count: Int?) {
        // An empty list swaps the ListView for the no-result layout.
        if (count == 0) {
            listView.visibility = View.GONE
            layoutNoResult.visibility = View.VISIBLE
        } else {
            listView.visibility = View.VISIBLE
            layoutNoResult.visibility = View.GONE
        }
    }

    companion object {
        /** The picked contacts: a Parcelable list of Contact. */
        const val ACTIVITY_RESULT_CONTACTS = "activity_param_selectedContacts"
    }

}

/**
 * Supplies MemberInfo's Type to Gson.fromJson in sendScreenView.
 */
class MemberInfoType : TypeToken<MemberInfo>()
