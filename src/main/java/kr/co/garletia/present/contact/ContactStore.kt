package kr.co.garletia.present.contact

import kr.co.garletia.repository.contact.Contact

class ContactStore {
    /**
     * The backing list itself, so changes by the caller alter this store.
     */
    val contacts = ArrayList<Contact>()

    fun size(): Int = contacts.size

    fun add(item: Contact) {
        contacts.add(item)
    }

    fun clear() {
        contacts.clear()
    }

    fun findById(id: Int): Contact? {
        var item: Contact? = null
        for (i in 0 until size()) {
            // Ids are compared after toInt(), so a null id never matches and the first match wins.
            if (contacts[i].id?.toInt() == id) {
                item = contacts[i]
                break
            }
        }
        return item
    }
}
