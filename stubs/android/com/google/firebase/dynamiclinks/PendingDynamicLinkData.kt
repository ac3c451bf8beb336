// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData (not served here): the deep link
// read from a received intent.
package com.google.firebase.dynamiclinks

import android.net.Uri

class PendingDynamicLinkData(val link: Uri?)
