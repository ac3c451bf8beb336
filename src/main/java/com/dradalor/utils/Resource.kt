/*
 * Pairs a result with its status. The factories set a message only for the error kinds, so success
 * and loading carry null, and data may be null in any case.
 */
package com.dradalor.utils

import com.dradalor.enums.Status

data class Resource<out T>(val status: Status, val data: T?, val message: String?) {
    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)

        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data, null)

        fun <T> error(msg: String, data: T?): Resource<T> = Resource(Status.ERROR, data, msg)

        fun <T> networkError(msg: String, data: T?): Resource<T> = Resource(Status.NETWORK_ERROR, data, msg)

        fun <T> unAuthorized(msg: String, data: T?): Resource<T> = Resource(Status.UNAUTHORIZED, data, msg)
    }
}
