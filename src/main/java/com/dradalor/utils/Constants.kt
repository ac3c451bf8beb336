package com.dradalor.utils

/** State of the open screens that push messages look at. */
object AppConstants {
    var OPEND_THREAD: String = ""
    var ISCHAT_ACTVITY_OPEN = false
    var ISHOME_ACTVITY_OPEN = false
}

object WebConstant {
    /** "home" once a dashboard is shown: ad pushes then pop up over the open screen. */
    var SHOW_POPUP_PUSH: String = ""

    /** The backend's address; when empty, the string resource base_url is used. */
    var BASE_URL: String = ""
}
