/*
 * Hands out a new default Gson parser on every call.
 */
package com.dradalor.utils

import com.google.gson.Gson

object Utils {
    fun getGsonParser(): Gson = Gson()
}
