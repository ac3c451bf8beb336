// Stand-in for Firebase Dynamic Links' ShortDynamicLink (not served here): the built link the
// app shares.
package com.google.firebase.dynamiclinks

import android.net.Uri

class ShortDynamicLink(val shortLink: Uri?)
