/*
 * Models one response envelope holding a numeric status, a message and a data block that bundles
 * three lists: classes, exam marks and groups. Moshi maps each JSON key named in @Json onto its
 * property, and @Parcelize generates the Parcelable code, so a whole response or any nested item
 * can be passed between Android components. Every property is nullable with a null default, so an
 * absent key or a JSON null leaves the property null instead of failing the parse.
 */
package com.dradalor.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

// ====================== Classes Response ======================
@Parcelize
data class ClassListResponse(
    @Json(name = "data") val `data`: Data? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "status") val status: Int? = null
): Parcelable {
    /**
     * Each list may itself be null and may hold null entries, so callers need filterNotNull or
     * null checks before use; an empty JSON array yields an empty list, not null.
     */
    @Parcelize
    data class Data(
        @Json(name = "classes") val classes: List<Classe?>? = null,
        @Json(name = "exam_marks") val examMarks: List<ExamMark?>? = null,
        @Json(name = "groups") val groups: List<Group?>? = null
    ): Parcelable {
        /**
         * Ids, timestamps and status all arrive as strings, so any numeric comparison or date
         * sorting needs explicit parsing; status here is a String, while the envelope's status is
         * an Int.
         */
        @Parcelize
        data class Classe(
            @Json(name = "class_id") val classId: String? = null,
            @Json(name = "class_name") val className: String? = null,
            @Json(name = "created_at") val createdAt: String? = null,
            @Json(name = "description") val description: String? = null,
            @Json(name = "id") val id: String? = null,
            @Json(name = "link") val link: String? = null,
            @Json(name = "notes") val notes: String? = null,
            @Json(name = "status") val status: String? = null,
            @Json(name = "subject") val subject: String? = null,
            @Json(name = "token") val token: String? = null,
            @Json(name = "tutor_id") val tutorId: String? = null,
            @Json(name = "updated_at") val updatedAt: String? = null,
            @Json(name = "user_id") val userId: String? = null
        ): Parcelable

        @Parcelize
        data class ExamMark(
            @Json(name = "class_id") val classId: String? = null,
            @Json(name = "class_static") val classStatic: String? = null,
            @Json(name = "create_at") val createAt: String? = null,
            @Json(name = "display_status") val displayStatus: String? = null,
            @Json(name = "exam_name") val examName: String? = null,
            @Json(name = "grade") val grade: String? = null,
            @Json(name = "id") val id: String? = null,
            @Json(name = "marks") val marks: String? = null,
            @Json(name = "note_to_parent") val noteToParent: String? = null,
            @Json(name = "remark") val remark: String? = null,
            @Json(name = "student_id") val studentId: String? = null,
            @Json(name = "subject") val subject: String? = null,
            @Json(name = "total_marks") val totalMarks: String? = null,
            @Json(name = "tutor_id") val tutorId: String? = null,
            @Json(name = "update_at") val updateAt: String? = null
        ): Parcelable

        /**
         * unreadCount is a string, so showing it as a number needs toIntOrNull, which gives null
         * for a missing or non-numeric value.
         */
        @Parcelize
        data class Group(
            @Json(name = "created_at") val createdAt: String? = null,
            @Json(name = "description") val description: String? = null,
            @Json(name = "group_admin") val groupAdmin: String? = null,
            @Json(name = "group_id") val groupId: String? = null,
            @Json(name = "group_name") val groupName: String? = null,
            @Json(name = "id") val id: String? = null,
            @Json(name = "invite_status") val inviteStatus: String? = null,
            @Json(name = "last_message") val lastMessage: String? = null,
            @Json(name = "last_message_type") val lastMessageType: String? = null,
            @Json(name = "profile") val profile: String? = null,
            @Json(name = "status") val status: String? = null,
            @Json(name = "unread_count") val unreadCount: String? = null,
            @Json(name = "updated_at") val updatedAt: String? = null,
            @Json(name = "upload_status") val uploadStatus: String? = null,
            @Json(name = "user_id") val userId: String? = null
        ): Parcelable
    }
}
