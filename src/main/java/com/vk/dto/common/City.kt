/*
 * A city's id and title that can travel between Android components as a Parcel; createFromParcel
 * reads the int and then the string, in the same order writeToParcel writes them.
 */
package com.vk.dto.common

import android.os.Parcel
import android.os.Parcelable

data class City(val id: Int, val title: String?) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(title)
    }

    companion object CREATOR : Parcelable.Creator<City> {
        override fun createFromParcel(source: Parcel) = City(source.readInt(), source.readString())

        override fun newArray(size: Int) = arrayOfNulls<City>(size)
    }
}
