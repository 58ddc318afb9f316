/*
 * Serves as the body of a derived flow. When invoked with the downstream collector, it subscribes
 * to the upstream flow and posts each Either it receives to the scheduler through runOnScheduler
 * before it reaches downstream, error results included.
 */
package com.renlarix.videoplayer

import com.renlarix.sdk.concurrency.Schedulers
import com.renlarix.sdk.concurrency.runOnScheduler
import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.rx.Flow
import com.renlarix.sdk.rx.FlowCollector

// Re-emits every value of the upstream flow on the given scheduler.
class SchedulerFlowRelay(
    private val flow: Flow<String>,
    private val scheduler: Schedulers
) : Function1<FlowCollector<in String>, Unit> {
    override fun invoke(thisFlow: FlowCollector<in String>) {
        flow.collect(object : FlowCollector<String> {
            override fun emit(value: Either<String>) {
                runOnScheduler(scheduler) {
                    thisFlow.emit(value)
                }
            }
        }
        )
    }
}
