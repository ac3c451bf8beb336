/*
 * Declares five status values: success, a general error, loading, a network error and
 * unauthorized.
 */
package com.dradalor.enums

enum class Status {
    SUCCESS,
    ERROR,
    LOADING,
    NETWORK_ERROR,
    UNAUTHORIZED
}
