/*
 * Carries a page url and optional title as a Parcelable. The parcel constructor and writeToParcel
 * must keep url before title.
 */
package com.lanrolor.holosens.op.webkit.vo

import android.os.Parcel
import android.os.Parcelable

class H5Request(val url:String,val title:String?): Parcelable {

    /**
     * Reads fields in the order writeToParcel writes them; a null url read back falls back to "".
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<H5Request> {
        override fun createFromParcel(parcel: Parcel): H5Request {
            return H5Request(parcel)
        }

        override fun newArray(size: Int): Array<H5Request?> {
            return arrayOfNulls(size)
        }
    }
}
