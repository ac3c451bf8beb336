package com.dradalor.ui.tutor.edit_classroom

/**
 * One entry of the classroom's option list: the id the click handler branches on and the title shown.
 */
data class OptionModel(val id: String, val title: String)
