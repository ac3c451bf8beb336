// Stand-in for firebase-common-ktx's Firebase object (not served here): the receiver of the
// Firebase.dynamicLinks extension the app calls.
package com.google.firebase.ktx

object Firebase
