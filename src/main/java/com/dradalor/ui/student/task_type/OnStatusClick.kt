/*
 * Receives a tapped row's list position and title from a status or priority list.
 */
package com.dradalor.ui.student.task_type

interface OnStatusClick {
    fun onStatusClick(listposition: Int, title: String)
    fun onPriorityClick(listposition: Int, title: String)
}
