/*
 * Checks that MiniJson.parse maps a nested document to Kotlin values: Long, Double, String,
 * Boolean, null, List and Map.
 */
package com.elnedex.filepulse.desktop

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class MiniJsonTest {
    @Test
    fun `parses nested values and rejects malformed text`() {
        val parsed = MiniJson.parse(""" { "a": [1, 2.5, "q\"\u0041\n", true, null], "b": {} } """)
        assertEquals(mapOf("a" to listOf(1L, 2.5, "q\"A\n", true, null), "b" to emptyMap<String, Any?>()), parsed)
        // Trailing text, a trailing comma, an unclosed string and a missing colon must each throw.
        listOf("{} x", "[1,]", "\"open", "{\"a\" 1}").forEach { text ->
            assertThrows<RuntimeException> { MiniJson.parse(text) }
        }
    }
}
