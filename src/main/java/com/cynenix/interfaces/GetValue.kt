/*
 * Callback given a string-keyed HashMap; as a fun interface, a lambda can implement it.
 */
package com.cynenix.interfaces

fun interface GetValue {
    fun getValue(map: HashMap<String, Any>)
}
