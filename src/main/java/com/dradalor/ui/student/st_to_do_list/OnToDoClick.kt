/*
 * These are the callbacks StToDoAdapter fires: onToDoClick on a tap and onToDoItemClick with the
 * id on a long press.
 */
package com.dradalor.ui.student.st_to_do_list

import com.dradalor.data.models.ToDoListResponse

interface OnToDoClick {
    fun onToDoClick(listposition: Int, data: ToDoListResponse.Data)
    fun onToDoItemClick(listposition: Int, data: String)
}
