/*
 * An immutable data class of three optional strings that can be passed in a Parcel. The
 * constructor reads fileName, src and path in the same order writeToParcel writes them, so null
 * values survive the round trip.
 */
package core.serve.vo

import android.os.Parcel
import android.os.Parcelable

data class UploadFile(
        val fileName: String? = null,
        val src: String? = null,
        val path: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fileName)
        parcel.writeString(src)
        parcel.writeString(path)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UploadFile> {
        override fun createFromParcel(parcel: Parcel): UploadFile {
            return UploadFile(parcel)
        }

        override fun newArray(size: Int): Array<UploadFile?> {
            return arrayOfNulls(size)
        }
    }
}
