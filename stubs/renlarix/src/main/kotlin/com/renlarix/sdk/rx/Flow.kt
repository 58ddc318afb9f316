// Plain stand-ins for the renlarix SDK's flow types that com.renlarix's files use.
package com.renlarix.sdk.rx

import com.renlarix.sdk.exception.Either

fun interface FlowCollector<in T> {
    fun emit(value: Either<T>)
}

fun interface Flow<out T> {
    fun collect(collector: FlowCollector<T>)
}
