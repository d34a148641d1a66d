/*
 * Holds one server-side image's name, url, file name and extension, and can be rebuilt from Gson
 * JSON or from an Android Parcel. Setting name also sets url, so code that needs a different url
 * must assign url afterwards, as deserialize and the Parcel constructor do.
 */
package com.brarato.service.image

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import com.brarato.ext.getString
import java.io.Serializable
import java.lang.reflect.Type

@JsonAdapter(ServerImage::class)
class ServerImage private constructor() : Parcelable, Serializable, JsonDeserializer<ServerImage> {
    var name: String? = null
        set(value) {
            field = value
            url = value
        }
        get() = field


    var extName: String? = null

    var fileName: String? = null

    private var url: String? = null


    constructor(extName: String?, fileName: String?, name: String?) : this() {
        this.extName = extName
        this.fileName = fileName
        this.name = name
        this.url = name
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other swaps fields.
     */
    constructor(parcel: Parcel) : this() {
        extName = parcel.readString()
        fileName = parcel.readString()
        name = parcel.readString()
        url = parcel.readString()
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): ServerImage {
        val image = ServerImage()
        val obj = json.asJsonObject
        image.name = obj.getString("name")
        image.url = obj.getString("url")
        image.fileName = obj.getString("fileName")
        image.extName = obj.getString("extName")

        // Missing fields are filled from others. For example, with only url "a/b.png", name and
        // fileName become "a/b.png" and extName becomes "png". A name with no dot yields the whole
        // name as extName.
        if (image.name.isNullOrEmpty() && image.url.isNullOrEmpty().not()) {
            image.name = image.url
        }

        if (image.fileName.isNullOrEmpty()) {
            image.fileName = image.name
        }

        if (image.extName.isNullOrEmpty()) {
            image.extName = image.name?.substringAfterLast(".")
        }

        return image
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(extName)
        parcel.writeString(fileName)
        parcel.writeString(name)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * Named CREATOR so Android's Parcelable lookup finds it; it delegates to the Parcel
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<ServerImage> {
        override fun createFromParcel(parcel: Parcel): ServerImage {
            return ServerImage(parcel)
        }

        override fun newArray(size: Int): Array<ServerImage?> {
            return arrayOfNulls(size)
        }
    }
}
