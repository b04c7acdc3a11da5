/*
 * Tests AbstractFlow through Numbers, which emits 1, 2, 3 from collectImpl and keeps the collector
 * it was given, so a test can still emit through it after collect ends.
 */
package galtador

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class AbstractFlowTest {
    private class Numbers(private val inOtherContext: Boolean = false) : AbstractFlow<Int>() {
        var collector: FlowCollector<Int>? = null

        override suspend fun collectImpl(collector: FlowCollector<Int>) {
            this.collector = collector
            collector.emit(1)
            // With inOtherContext, 2 is first emitted from Dispatchers.Default, which the test
            // expects to fail and end collection.
            if (inOtherContext) withContext(Dispatchers.Default) { collector.emit(2) }
            collector.emit(2)
            collector.emit(3)
        }
    }

    @Test
    fun collectorGetsEveryEmissionInOrder() = runBlocking {
        assertEquals(listOf(1, 2, 3), Numbers().toList())
    }

    @Test
    fun emissionFromAnotherContextOrAfterCollectFails() = runBlocking {
        val received = mutableListOf<Int>()
        val flow = Numbers(inOtherContext = true)

        assertThrows(IllegalStateException::class.java) { runBlocking { flow.collect { received += it } } }
        // Only 1 arrives: the failing emit of 2 stops collectImpl before the later emits run.
        assertEquals(listOf(1), received)
        // The kept collector must refuse a late emit with a message naming release, and nothing
        // more reaches received.
        val released = assertThrows(IllegalStateException::class.java) { runBlocking { flow.collector!!.emit(4) } }
        assertTrue(released.message!!.contains("released"))
        assertEquals(listOf(1), received)
    }
}
