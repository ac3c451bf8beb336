package com.dradalor.data.models

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * A mutable list because PaToDoFragment.setRvToDoList takes MutableList<ToDoListResponse.Data>.
 */
@Parcelize
data class ToDoListResponse(
    @Json(name = "data") val `data`: MutableList<Data>? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "status") val status: Int? = null
) : Parcelable {
    /**
     * priorityColor is a "#RRGGBB" string that goes through Color.parseColor.
     */
    @Parcelize
    data class Data(
        @Json(name = "id") val id: String? = null,
        @Json(name = "task_type") val taskType: String? = null,
        @Json(name = "description") val description: String? = null,
        @Json(name = "date") val date: String? = null,
        @Json(name = "time") val time: String? = null,
        @Json(name = "status") val status: String? = null,
        @Json(name = "priority") val priority: String? = null,
        @Json(name = "priority_color") val priorityColor: String? = null
    ) : Parcelable
}
