/*
 * Models a server reply listing chats, parsed from JSON by Moshi through the @Json names and made
 * Parcelable so it can be written to and rebuilt from an Android Parcel. The response holds a
 * nullable list of nullable Data rows, a message and a numeric status, and each Data row holds
 * fifteen strings. writeToParcel writes the fields, and the Parcel constructors, reached through
 * each CREATOR, read them back. Both sides must visit fields in exactly the same order, since a
 * Parcel carries no field names.
 */
package com.dradalor.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * Every property defaults to null, so a reply missing any key still parses, and callers must
 * null-check each value.
 */
data class ChatListResponse(
    @Json(name = "data")
    val `data`: List<Data?>? = null,
    @Json(name = "message")
    val message: String? = null,
    @Json(name = "status")
    val status: Int? = null
) : Parcelable {
    // Nullable values are preceded by a presence flag (0 = null, 1 = value follows)
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else List(parcel.readInt()) {
            // Each list slot has its own flag, so null elements survive the round trip; a non-null
            // slot is rebuilt by Data.CREATOR reading the next fifteen strings.
            if (parcel.readInt() == 0) null else Data.CREATOR.createFromParcel(parcel)
        },
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
val data_ = data
if (data_ == null) {
    parcel.writeInt(0)
}
else
{
    parcel.writeInt(1)
    // The size goes before the elements so the reading constructor knows how many slots to build;
    // for example, [row, null] writes 1, 2, 1, the row's fifteen strings, then 0.
    parcel.writeInt(data_.size)
    for (item in data_) {
        if (item == null) {
            parcel.writeInt(0)
        } else {
           parcel.writeInt(1)
           item.writeToParcel(parcel, flags)
        }
    }
}
// No flag here, because writeString records null itself and readString gives it back.
parcel.writeString(message)
// An Int cannot carry null, so the flag decides whether a value follows: 200 writes 1 then 200,
// while null writes only 0.
if (status == null) {
    parcel.writeInt(0)
} else {
    parcel.writeInt(1)
    parcel.writeInt(status)
}
    }

    /**
     * Zero means the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    data class Data(
        @Json(name = "created_at")
        val createdAt: String? = null,
        @Json(name = "description")
        val description: String? = null,
        @Json(name = "group_admin")
        val groupAdmin: String? = null,
        @Json(name = "group_id")
        val groupId: String? = null,
        @Json(name = "group_name")
        val groupName: String? = null,
        @Json(name = "id")
        val id: String? = null,
        @Json(name = "invite_status")
        val inviteStatus: String? = null,
        @Json(name = "status")
        val status: String? = null,
        @Json(name = "unread_count")
        val unreadCount: String? = null,
        @Json(name = "profile")
        val profile: String? = null,
        @Json(name = "last_message")
        val lastMessage: String? = null,
        @Json(name = "last_message_type")
        val lastMessageType: String? = null,
        @Json(name = "updated_at")
        val updatedAt: String? = null,
        @Json(name = "upload_status")
        val uploadStatus: String? = null,
        @Json(name = "user_id")
        val userId: String? = null
    ) : Parcelable {
        companion object {
            @JvmField val CREATOR = object : Parcelable.Creator<Data> {
                override fun createFromParcel(parcel: Parcel): Data {
                    return Data(parcel)
                }

                override fun newArray(size: Int): Array<Data?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Reads the fifteen strings in the same order the writeToParcel below writes them; a field
         * that is added or moved must change in both places at the same position, or every later
         * value shifts.
         */
        constructor(parcel: Parcel) : this(
            createdAt = parcel.readString(),
            description = parcel.readString(),
            groupAdmin = parcel.readString(),
            groupId = parcel.readString(),
            groupName = parcel.readString(),
            id = parcel.readString(),
            inviteStatus = parcel.readString(),
            status = parcel.readString(),
            unreadCount = parcel.readString(),
            profile = parcel.readString(),
            lastMessage = parcel.readString(),
            lastMessageType = parcel.readString(),
            updatedAt = parcel.readString(),
            uploadStatus = parcel.readString(),
            userId = parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(createdAt)
            parcel.writeString(description)
            parcel.writeString(groupAdmin)
            parcel.writeString(groupId)
            parcel.writeString(groupName)
            parcel.writeString(id)
            parcel.writeString(inviteStatus)
            parcel.writeString(status)
            parcel.writeString(unreadCount)
            parcel.writeString(profile)
            parcel.writeString(lastMessage)
            parcel.writeString(lastMessageType)
            parcel.writeString(updatedAt)
            parcel.writeString(uploadStatus)
            parcel.writeString(userId)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<ChatListResponse> {
            override fun createFromParcel(parcel: Parcel): ChatListResponse {
                return ChatListResponse(parcel)
            }

            override fun newArray(size: Int): Array<ChatListResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
