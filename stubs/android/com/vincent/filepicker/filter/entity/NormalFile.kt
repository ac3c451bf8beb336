// Stand-in for MultiType-FilePicker's NormalFile (com.vincent.filepicker, not served here): one
// picked file, Parcelable, with the path the app reads.
package com.vincent.filepicker.filter.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class NormalFile(val path: String) : Parcelable
