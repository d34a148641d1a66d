package com.brarato.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Drops the typed or pasted characters that [keep] refuses; null (accept as is) when it keeps
 * them all.
 */
abstract class CharFilter(private val keep: (Char) -> Boolean) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val input = source.subSequence(start, end)
        val kept = input.filter(keep)
        return if (kept.length == input.length) null else kept
    }
}

/** Only letters (Chinese included) and digits: no punctuation, symbols or spaces. */
class SymbolFilter : CharFilter(Character::isLetterOrDigit)

/** No emoji: surrogate pairs and other symbols are dropped. */
class EmojiFilter : CharFilter({
    val type = Character.getType(it)
    type != Character.SURROGATE.toInt() && type != Character.OTHER_SYMBOL.toInt()
})

/** No spaces, half or full width; line breaks stay. */
class BlankFilter : CharFilter({ !Character.isSpaceChar(it) })

/**
 * A non-negative number with at most [integerMax] digits before the point and [decimalMax] after
 * it. An edit that would break this is refused as a whole. Grouping commas, as a formatted
 * number shows them ("1,234.50"), are not counted.
 */
class DecimalFilter(private val integerMax: Int, private val decimalMax: Int) : InputFilter {
    private val pattern = Regex(
        if (decimalMax > 0) "\\d{0,$integerMax}(\\.\\d{0,$decimalMax})?" else "\\d{0,$integerMax}"
    )

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString())
        return if (pattern.matches(result.toString().replace(",", ""))) null else ""
    }
}
