/*
 * A Parcelable record, so contacts can travel in intents and bundles. The parcel constructor reads
 * the four strings in the same order that writeToParcel writes them.
 */
package kr.co.garletia.repository.contact

import android.os.Parcel
import android.os.Parcelable

/**
 * One phone number of a contact (id, display name, number as 010-xxxx-xxxx, phone type), as the
 * contact picker lists it and returns it.
 */
data class Contact(
    val id: String?,
    val name: String?,
    val number: String?,
    val type: String?
) : Parcelable {

    /**
     * The order must match writeToParcel: id, name, number, type. A null written for any field
     * reads back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(number)
        parcel.writeString(type)
    }

    /**
     * 0 because the object carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Contact> {
        override fun createFromParcel(parcel: Parcel): Contact = Contact(parcel)

        override fun newArray(size: Int): Array<Contact?> = arrayOfNulls(size)
    }
}
