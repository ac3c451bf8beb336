/*
 * Holds a chat-detail reply whose JSON keys are mapped to properties by Moshi's @Json names. The
 * reply can also be passed between Android components as a Parcelable. Writing goes down from
 * ChatDetailResponse to Data, then to each Chat and to GroupDetail, and each CREATOR reads values
 * back in exactly the order they were written. Parcels carry no field names, so any property
 * added, removed or reordered in a writeToParcel must be matched in the companion that reads it.
 * Every property is nullable and defaults to null.
 */
package com.dradalor.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class ChatDetailResponse(
    @Json(name = "data")
    val `data`: Data? = null,
    @Json(name = "message")
    val message: String? = null,
    @Json(name = "status")
    val status: Int? = null
) : Parcelable {
    data class Data(
        @Json(name = "chat")
        val chat: List<Chat?>? = null,
        @Json(name = "group_detail")
        val groupDetail: GroupDetail? = null
    ) : Parcelable {
        data class Chat(
            @Json(name = "document")
            val document: String? = null,
            @Json(name = "group_id")
            val groupId: String? = null,
            @Json(name = "id")
            val id: String? = null,
            @Json(name = "insert_date")
            val insertDate: String? = null,
            @Json(name = "message")
            val message: String? = null,
            @Json(name = "read_flag")
            val readFlag: String? = null,
            @Json(name = "receiver_id")
            val receiverId: String? = null,
            @Json(name = "sender_id")
            val senderId: String? = null,
            @Json(name = "type")
            val type: String? = null,
            @Json(name = "user_name")
            val userName: String? = null
        ) : Parcelable {
            /**
             * Writes the ten strings in constructor order with no presence flags, because
             * Parcel.writeString records null on its own; createFromParcel relies only on this
             * order.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(document)
                parcel.writeString(groupId)
                parcel.writeString(id)
                parcel.writeString(insertDate)
                parcel.writeString(message)
                parcel.writeString(readFlag)
                parcel.writeString(receiverId)
                parcel.writeString(senderId)
                parcel.writeString(type)
                parcel.writeString(userName)
            }

            /**
             * Returns 0 because no file descriptors are written into the parcel.
             */
            override fun describeContents(): Int {
                return 0
            }

            /**
             * Naming the companion CREATOR exposes it as the static CREATOR field that Android
             * looks up when rebuilding a Chat from a parcel.
             */
            companion object CREATOR : Parcelable.Creator<Chat> {
                override fun createFromParcel(parcel: Parcel): Chat {
                    // The reads are positional and map, in order, to document, groupId, id,
                    // insertDate, message, readFlag, receiverId, senderId, type and userName,
                    // exactly as written above.
                    return Chat(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()
                    )
                }

                /**
                 * Gives an array of the requested size that is filled with nulls, for the
                 * framework to populate.
                 */
                override fun newArray(size: Int): Array<Chat?> {
                    return arrayOfNulls(size)
                }
            }
        }

        data class GroupDetail(
            @Json(name = "group_name")
            val groupName: String? = null,
            @Json(name = "profile")
            val profile: String? = null,
            @Json(name = "group_admin")
            val groupAdmin: String? = null,
            @Json(name = "invite_status")
            val inviteStatus: String? = null,
            @Json(name = "upload_status")
            val uploadStatus: String? = null
        ) : Parcelable {
            /**
             * Writes the five strings in constructor order; the CREATOR below reads them back by
             * position.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(groupName)
                parcel.writeString(profile)
                parcel.writeString(groupAdmin)
                parcel.writeString(inviteStatus)
                parcel.writeString(uploadStatus)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<GroupDetail> {
                override fun createFromParcel(parcel: Parcel): GroupDetail {
                    // The arguments match the write order: groupName, profile, groupAdmin,
                    // inviteStatus, uploadStatus.
                    return GroupDetail(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<GroupDetail?> {
                    return arrayOfNulls(size)
                }
            }
        }

        // Nullable values are preceded by a presence flag (0 = null, 1 = present)
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // For example, chat = [a, null] is written as 1, then 2 for the size, then 1 followed
            // by a's ten strings, then 0. A null list writes only 0.
            if (chat == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(chat.size)
                for (item in chat) {
                    if (item == null) {
                        parcel.writeInt(0)
                        continue
                    }
                    parcel.writeInt(1)
                    // The element's flag has already been written here, so Chat.writeToParcel
                    // writes only its fields.
                    item.writeToParcel(parcel, flags)
                }
            }
            if (groupDetail == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                groupDetail.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                // Mirrors the writer: an outer flag of 0 gives a null list, otherwise a size
                // follows and each element has its own flag.
                val chat = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    // The list is presized from the count in the parcel, and null entries are kept
                    // in their positions.
                    val list = ArrayList<Chat?>(size)
                    for (i in 0 until size) {
                        list.add(if (parcel.readInt() == 0) null else Chat.CREATOR.createFromParcel(parcel))
                    }
                    list
                }
                // GroupDetail comes after the whole chat list because that is where writeToParcel
                // put it.
                val groupDetail = if (parcel.readInt() != 0) GroupDetail.CREATOR.createFromParcel(parcel) else null
                return Data(chat, groupDetail)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Nullable values are preceded by a presence flag (0 = null, 1 = present)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
        // The message needs no flag because writeString encodes null itself.
        parcel.writeString(message)
        // writeInt cannot express null, so status 200 is written as 1, 200, and a null status is
        // written as a single 0.
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatDetailResponse> {
        override fun createFromParcel(parcel: Parcel): ChatDetailResponse {
            // Kotlin evaluates these arguments left to right, so the reads happen in the order the
            // fields were written: the data flag and Data, then message, then the status flag and
            // value.
            return ChatDetailResponse(
                if (parcel.readInt() == 0) null else Data.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        /**
         * Returns a null-filled array of the requested size.
         */
        override fun newArray(size: Int): Array<ChatDetailResponse?> {
            return arrayOfNulls(size)
        }
    }
}
