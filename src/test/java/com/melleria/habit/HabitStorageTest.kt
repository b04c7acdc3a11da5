/*
 * Checks HabitStorage's string format: deserialize then serialize gives back the original, and
 * empty or null input means an empty list.
 */
package com.melleria.habit

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HabitStorageTest {
    @Test
    fun serializeAndDeserializeRoundTrip() {
        // The color's leading # follows the field separator directly, yet the round trip keeps it
        // intact.
        val stored = "1#*&@#*&@Read#*&@#*&@read#*&@#*&@5#*&@#*&@2#*&@#*&@#4CAF50##**&&@@" +
            "2#*&@#*&@Water#*&@#*&@water#*&@#*&@1#*&@#*&@0#*&@#*&@#2196F3"

        val habits = HabitStorage.deserialize(stored)

        assertEquals(listOf("Read", "Water"), habits.map { it.name })
        assertEquals(stored, HabitStorage.serialize(habits))
    }

    @Test
    fun emptyOrNullGivesAnEmptyList() {
        assertTrue(HabitStorage.deserialize("").isEmpty())
        assertTrue(HabitStorage.deserialize(null).isEmpty())
        assertEquals("", HabitStorage.serialize(emptyList()))
    }
}
