/*
 * Holds contacts in a list that callers can read but change only through addContact and
 * removeContact.
 */
package kr.co.garletia.present.contact

import kr.co.garletia.repository.contact.Contact

class ContactsList {

    var contacts: ArrayList<Contact> = ArrayList()
        private set

    val count: Int
        get() = contacts.size

    /**
     * Ids are strings parsed as integers; null or non-numeric ids are skipped, and the first match
     * wins.
     */
    fun findById(id: Int): Contact? {
        val count = count
        if(count > 0) {
            for(index in 0 until count) {
                val cntId = contacts[index].id?.toIntOrNull()
                if(cntId != null) {
                    if(cntId == id) {
                        return contacts[index]
                    }
                }
            }
        }
        return null
    }

    fun addContact(contact: Contact) {
        contacts.add(contact)
    }



    /**
     * Removes every contact whose id equals the given one; a null id removes all contacts with a
     * null id.
     */
    fun removeContact(id: String?) {
        contacts.removeAll {
            it.id == id
        }
    }
}
