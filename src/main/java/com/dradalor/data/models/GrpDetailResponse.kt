/*
 * Models a server reply carrying one group's details and its member list. The @Json names map it
 * from JSON, and Parcelable lets it pass between Android components. Each class writes its fields
 * to a Parcel in a fixed order, and its CREATOR reads them back in that same order. Nested objects
 * are written inline into the same parcel, so an outer reader hands the parcel to the nested
 * CREATOR at the right position. Any change to field order in writeToParcel must be matched in
 * createFromParcel.
 */
package com.dradalor.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * Top-level envelope; every field defaults to null, so a JSON reply that lacks a key still
 * decodes.
 */
data class GrpDetailResponse(
    @Json(name = "data")
    val data: Data? = null,
    @Json(name = "message")
    val message: String? = null,
    @Json(name = "status")
    val status: Int? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GrpDetailResponse> {
            // Kotlin evaluates named arguments in the order they are written here. That order must
            // stay flag plus Data, then message, then flag plus status, matching writeToParcel.
            override fun createFromParcel(parcel: Parcel) = GrpDetailResponse(
                data = if (parcel.readInt() == 0) null else Data.CREATOR.createFromParcel(parcel),
                message = parcel.readString(),
                status = if (parcel.readInt() == 0) null else parcel.readInt()
            )
            override fun newArray(size: Int): Array<GrpDetailResponse?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A leading int marks presence: 0 means null and nothing follows, 1 means Data's own
        // fields follow inline.
        if (data == null) out.writeInt(0) else { out.writeInt(1); data.writeToParcel(out, flags) }
        // Strings carry no flag because Parcel's writeString and readString already round-trip
        // null.
        out.writeString(message)
        // For example, status 200 is written as 1 then 200, and a null status is just 0.
        if (status == null) out.writeInt(0) else { out.writeInt(1); out.writeInt(status) }
    }

    /**
     * Holds the group record and its member list, both nullable, with members that may themselves
     * be null.
     */
    data class Data(
        @Json(name = "group_detail")
        val groupDetail: GroupDetail? = null,
        @Json(name = "group_users")
        val groupUsers: List<GroupUser?>? = null
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Data> {
                // groupUsers reads a presence flag, a count, and then a flag plus fields for each
                // element. The result is always an ArrayList, whatever List type was written.
                override fun createFromParcel(parcel: Parcel) = Data(
                    groupDetail = if (parcel.readInt() == 0) null else GroupDetail.CREATOR.createFromParcel(parcel),
                    groupUsers = if (parcel.readInt() == 0) null else ArrayList<GroupUser?>().apply { val len = parcel.readInt(); for (i in 0 until len) add(if (parcel.readInt() == 0) null else GroupUser.CREATOR.createFromParcel(parcel)) }
                )
                override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            if (groupDetail == null) out.writeInt(0) else { out.writeInt(1); groupDetail.writeToParcel(out, flags) }
            // For example, the list [user, null] writes 1, 2, 1, the user's five strings, then 0.
            // A null list writes only 0.
            if (groupUsers == null) out.writeInt(0) else { out.writeInt(1); out.writeInt(groupUsers.size); groupUsers.forEach { p -> if (p == null) out.writeInt(0) else { out.writeInt(1); p.writeToParcel(out, flags) } } }
        }

        data class GroupDetail(
            @Json(name = "created_at")
            val createdAt: String? = null,
            @Json(name = "description")
            val description: String? = null,
            @Json(name = "group_admin")
            val groupAdmin: String? = null,
            @Json(name = "group_name")
            val groupName: String? = null,
            @Json(name = "id")
            val id: String? = null,
            @Json(name = "invite_status")
            val inviteStatus: String? = null,
            @Json(name = "is_admin")
            val isAdmin: String? = null,
            @Json(name = "profile")
            val profile: String? = null,
            @Json(name = "status")
            val status: String? = null,
            @Json(name = "total_users")
            val totalUsers: Int? = null,
            @Json(name = "updated_at")
            val updatedAt: String? = null,
            @Json(name = "upload_status")
            val uploadStatus: String? = null
        ) : Parcelable {
            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<GroupDetail> {
                    override fun createFromParcel(parcel: Parcel) = GroupDetail(
                        createdAt= parcel.readString(),
                        description= parcel.readString(),
                        groupAdmin= parcel.readString(),
                        groupName= parcel.readString(),
                        id= parcel.readString(),
                        inviteStatus= parcel.readString(),
                        isAdmin= parcel.readString(),
                        profile= parcel.readString(),
                        status= parcel.readString(),
                        totalUsers = if (parcel.readInt() == 0) null else parcel.readInt(),
                        updatedAt= parcel.readString(),
                        uploadStatus= parcel.readString()
                    )
                    override fun newArray(size: Int): Array<GroupDetail?> = arrayOfNulls(size)
                }
            }

            override fun describeContents() = 0

            override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeString(createdAt)
                out.writeString(description)
                out.writeString(groupAdmin)
                out.writeString(groupName)
                out.writeString(id)
                out.writeString(inviteStatus)
                out.writeString(isAdmin)
                out.writeString(profile)
                out.writeString(status)
                // totalUsers sits between status and updatedAt in the stream, so moving it would
                // shift every later read.
                if (totalUsers == null) out.writeInt(0) else { out.writeInt(1); out.writeInt(totalUsers) }
                out.writeString(updatedAt)
                out.writeString(uploadStatus)
            }
        }

        /**
         * One member entry; all five fields are nullable strings, and it carries no nested
         * objects.
         */
        data class GroupUser(
            @Json(name = "group_id")
            val groupId: String? = null,
            @Json(name = "id")
            val id: String? = null,
            @Json(name = "name")
            val name: String? = null,
            @Json(name = "profile_image")
            val profileImage: String? = null,
            @Json(name = "user_id")
            val userId: String? = null
        ) : Parcelable {
            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<GroupUser> {
                    // The five reads follow the same order as writeToParcel below: groupId, id,
                    // name, profileImage, userId.
                    override fun createFromParcel(parcel: Parcel) = GroupUser(
                        groupId= parcel.readString(),
                        id= parcel.readString(),
                        name= parcel.readString(),
                        profileImage= parcel.readString(),
                        userId= parcel.readString()
                    )
                    override fun newArray(size: Int): Array<GroupUser?> = arrayOfNulls(size)
                }
            }

            override fun describeContents() = 0

            override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeString(groupId)
                out.writeString(id)
                out.writeString(name)
                out.writeString(profileImage)
                out.writeString(userId)
            }
        }
    }
}
