/*
 * Predicate that is true only when the given value is a Retrofit HttpException.
 */
package com.lorratix.streaming

import retrofit2.HttpException

internal object HttpExceptionFilter : Function1<Any?, Boolean> {
    override fun invoke(error: Any?): Boolean {
        return error is HttpException
    }
}
