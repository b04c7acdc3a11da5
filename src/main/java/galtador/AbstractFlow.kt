/*
 * A base flow whose collect wraps the downstream collector in a SafeCollector bound to the
 * caller's coroutine context and runs the subclass's collectImpl through it.
 */
package galtador

import flowinternal.SafeCollector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.coroutineContext

public abstract class AbstractFlow<T> : Flow<T> {

    public suspend abstract fun collectImpl(collector: FlowCollector<T>)
    public override suspend fun collect(collector: FlowCollector<T>) {
        val safeCollector =
            SafeCollector(
                    collector,
                    coroutineContext
            )
        try {
            collectImpl(safeCollector)
        } finally {
            // This runs in finally, so releaseIntercepted is called even when collectImpl throws
            // or is cancelled.
            safeCollector.releaseIntercepted()
        }
    }
}
