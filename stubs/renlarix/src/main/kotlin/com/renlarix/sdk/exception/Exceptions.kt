// Plain stand-ins for the renlarix SDK's error-handling types that com.renlarix's files use.
package com.renlarix.sdk.exception

enum class ExceptionHandlingStrategy { LogAndIgnore, Ignore }

/** A result; com.renlarix's files read only the success side. */
sealed class Either<out T>

class SuccessResult<out T>(val value: T) : Either<T>()
