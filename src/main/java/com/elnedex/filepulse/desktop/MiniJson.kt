/*
 * Parses JSON text into plain Kotlin values. Objects become insertion-ordered maps, arrays become
 * lists, numbers become Long or Double, and the literals become true, false or null. A
 * recursive-descent Parser moves one shared index, and each routine leaves it just past what it
 * consumed. Malformed input ends in an exception rather than a partial result.
 */
package com.elnedex.filepulse.desktop

internal object MiniJson {
    fun parse(text: String): Any? = Parser(text).parse()

    private class Parser(private val source: String) {
        private var index = 0

        fun parse(): Any? {
            val value = value()
            whitespace()
            // Rejects trailing content, so "{} x" fails even though "{}" parsed.
            require(index == source.length) { "Лишние данные JSON" }
            return value
        }

        private fun value(): Any? {
            whitespace()
            require(index < source.length) { "Неожиданный конец JSON" }
            // The first non-space character picks the branch. Anything unmatched, such as a stray
            // '}', goes to numberValue, which then fails on an empty or malformed number.
            return when (source[index]) {
                '{' -> objectValue()
                '[' -> arrayValue()
                '"' -> stringValue()
                't' -> literal("true", true)
                'f' -> literal("false", false)
                'n' -> literal("null", null)
                else -> numberValue()
            }
        }

        private fun objectValue(): Map<String, Any?> {
            index++
            val result = linkedMapOf<String, Any?>()
            whitespace()
            // Empty containers are handled before the loop. Inside the loop every comma must be
            // followed by another member.
            if (take('}')) return result
            while (true) {
                whitespace()
                val key = stringValue()
                whitespace()
                require(take(':'))
                // A repeated key overwrites the earlier value, and the map keeps that key's first
                // position.
                result[key] = value()
                whitespace()
                if (take('}')) return result
                require(take(','))
            }
        }

        private fun arrayValue(): List<Any?> {
            index++
            val result = mutableListOf<Any?>()
            whitespace()
            if (take(']')) return result
            while (true) {
                result += value()
                whitespace()
                if (take(']')) return result
                require(take(','))
            }
        }

        private fun stringValue(): String {
            require(take('"'))
            val output = StringBuilder()
            while (index < source.length) {
                val char = source[index++]
                when (char) {
                    '"' -> return output.toString()
                    '\\' -> output.append(when (val escaped = source[index++]) {
                        '"', '\\', '/' -> escaped
                        'b' -> '\b'
                        'f' -> '\u000C'
                        'n' -> '\n'
                        'r' -> '\r'
                        't' -> '\t'
                        'u' -> source.substring(index, index + 4).toInt(16).toChar().also { index += 4 }
                        else -> error("Некорректная escape-последовательность JSON")
                    })
                    else -> output.append(char)
                }
            }
            error("Незакрытая строка JSON")
        }

        private fun numberValue(): Number {
            val start = index
            while (index < source.length && source[index] in "-+0123456789.eE") index++
            val value = source.substring(start, index)
            // Whole numbers that fit in a Long stay exact: "42" gives 42L. Both "1.5" and
            // "9223372036854775808" fall back to Double.
            return value.toLongOrNull() ?: value.toDouble()
        }

        private fun <T> literal(text: String, value: T): T {
            require(source.startsWith(text, index))
            index += text.length
            return value
        }

        private fun whitespace() {
            // Uses Kotlin's isWhitespace, which also accepts Unicode spaces beyond the four that
            // JSON allows.
            while (index < source.length && source[index].isWhitespace()) index++
        }

        private fun take(char: Char): Boolean =
            (index < source.length && source[index] == char).also { if (it) index++ }
    }
}
