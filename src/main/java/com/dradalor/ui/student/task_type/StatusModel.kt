package com.dradalor.ui.student.task_type

/**
 * One choice of the status and priority lists: its id and the label shown and sent.
 */
data class StatusModel(val id: String, val title: String?)
