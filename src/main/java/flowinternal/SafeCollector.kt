/*
 * Guards a caller's FlowCollector: each emit must come from the coroutine context given at
 * construction and must come before releaseIntercepted, otherwise check throws
 * IllegalStateException before the value is forwarded.
 */
package flowinternal

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext

/**
 * Passes emissions on to the caller's collector, but only from the coroutine context that
 * collect ran in; after releaseIntercepted it takes no more.
 */
class SafeCollector<T>(
    private val collector: FlowCollector<T>,
    private val collectContext: CoroutineContext
) : FlowCollector<T> {

    private var released = false

    override suspend fun emit(value: T) {
        check(!released) { "Flow collector was released: emit was called after collect ended" }
        val emitContext = currentCoroutineContext()
        // Contexts are compared as a whole, so emitting under withContext(Dispatchers.Default)
        // fails here.
        check(emitContext == collectContext) {
            "Flow invariant is violated: emission from $emitContext, collected in $collectContext"
        }
        collector.emit(value)
    }

    fun releaseIntercepted() {
        released = true
    }
}
