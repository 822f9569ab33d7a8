/*
 * Turns a free-text query into lowercase letter-and-digit word tokens. With switchLayout on, each
 * word is also retyped key for key through a fixed table in each direction.
 */
package com.vk.im.engine.utils

/**
 * Splits a search query into word tokens for the full-text search. With [tokenize]'s switchLayout
 * the words are also given as typed on the other keyboard layout (russian and english).
 */
object MsgSearchTokenizer {

    class Tokens(val rusTokens: List<String>, val engTokens: List<String>) {
        /**
         * Russian-side tokens come first, then English-side ones, with repeats across the two
         * lists dropped.
         */
        val tokens: List<String> get() = (rusTokens + engTokens).distinct()
    }

    private const val ENG = "qwertyuiop[]asdfghjkl;'zxcvbnm,.`"
    private const val RUS = "йцукенгшщзхъфывапролджэячсмитьбюё"

    @JvmStatic
    fun tokenize(query: String, switchLayout: Boolean = true): Tokens {
        val words = query.lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        if (!switchLayout) return Tokens(clean(words), emptyList())
        // Conversion runs before clean, so punctuation that stands for a letter on the other
        // layout survives as that letter.
        return Tokens(clean(words.map { convert(it, ENG, RUS) }), clean(words.map { convert(it, RUS, ENG) }))
    }

    /**
     * Characters at the same index in ENG and RUS map to each other; a character missing from the
     * source table passes through unchanged.
     */
    private fun convert(word: String, from: String, to: String) =
        word.map { c -> from.indexOf(c).let { if (it >= 0) to[it] else c } }.joinToString("")

    private fun clean(words: List<String>) =
        words.map { w -> w.filter { it.isLetterOrDigit() } }.filter { it.isNotEmpty() }.distinct()
}
