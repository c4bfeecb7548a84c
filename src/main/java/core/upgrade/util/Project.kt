/*
 * Carries one update entry between Android components as a Parcel; writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package core.upgrade.util

import android.os.Parcel
import android.os.Parcelable

/**
 * One entry of the update server's version list: an apk ([packageName] the app's) or an H5 zip.
 */
class Project(
    val packageName: String,
    val version: Int,
    val url: String,
    val versionInfo: String?,
    var suffixName: String = "",
) : Parcelable {

    /**
     * Reads fields in write order; a null string becomes empty, except versionInfo, which stays
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packageName)
        parcel.writeInt(version)
        parcel.writeString(url)
        parcel.writeString(versionInfo)
        parcel.writeString(suffixName)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Project> {
        override fun createFromParcel(parcel: Parcel): Project = Project(parcel)
        /**
         * Builds an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<Project?> = arrayOfNulls(size)
    }
}
