package com.dalratia.app.ui.live

import java.util.Locale

/**
 * Pure logic for spelling out a code with the NATO phonetic alphabet, grouped into speakable
 * chunks.
 *
 * Rules:
 * - only letters, digits and the allowed symbols [+ * #] pass through, the rest are stripped and the
 *   code is uppercased;
 * - a code of up to 5 characters is a single group; longer codes split into (length + 3) / 4
 *   near-equal groups, the shorter groups first;
 * - a letter maps to its NATO word, a digit to the matching entry of the given digit names, anything
 *   else is spoken as itself; within a group the words are joined with a single space, and groups are
 *   joined with a " \u00b7 " separator.
 */
internal object NatoSpeller {

  const val SEPARATOR = " \u00b7 "
  const val ALLOWED_SYMBOLS = "+*#"

  val NATO_ALPHABET: Map<Char, String> =
    mapOf(
      'A' to "Alpha",
      'B' to "Bravo",
      'C' to "Charlie",
      'D' to "Delta",
      'E' to "Echo",
      'F' to "Foxtrot",
      'G' to "Golf",
      'H' to "Hotel",
      'I' to "India",
      'J' to "Juliet",
      'K' to "Kilo",
      'L' to "Lima",
      'M' to "Mike",
      'N' to "November",
      'O' to "Oscar",
      'P' to "Papa",
      'Q' to "Quebec",
      'R' to "Romeo",
      'S' to "Sierra",
      'T' to "Tango",
      'U' to "Uniform",
      'V' to "Victor",
      'W' to "Whiskey",
      'X' to "X-ray",
      'Y' to "Yankee",
      'Z' to "Zulu",
    )

  val DIGIT_WORDS: List<String> =
    listOf("Zero", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine")

  /** Normalizes [value] and cuts it into consecutive groups sized by [groupSizes]. */
  fun splitGroups(value: String): List<String> {
    val cleaned = normalize(value)
    var start = 0
    return groupSizes(cleaned.length).map { size ->
      val end = size + start
      // The sizes add up to cleaned.length, so every substring stays in range.
      cleaned.substring(start, end).also { start = end }
    }
  }

  /** Sizes of the groups for a code of [length] characters, smaller groups first. */
  fun groupSizes(length: Int): List<Int> {
    // An empty or fully stripped code gives no groups, and join then returns an empty string.
    if (length <= 0) return emptyList()
    // Up to 5 characters stay as one group, so 5 gives [5] rather than [2, 3].
    if (length <= 5) return listOf(length)
    // (length + 3) / 4 rounds length / 4 up, so no group exceeds 4 characters; for example, 10
    // characters give 3 groups of sizes [3, 3, 4].
    val groupCount = (length + 3) / 4
    val base = length / groupCount
    val remainder = length % groupCount
    return List(groupCount - remainder) { base } + List(remainder) { base + 1 }
  }

  /**
   * @param digitNames display digit names in digit order (digit 0..9).
   */
  fun join(groups: List<String>, digitNames: List<String>): String =
    groups.joinToString(SEPARATOR) { group ->
      group.map { speakChar(it, digitNames) }.joinToString(" ")
    }

  /**
   * isLetterOrDigit also accepts non-ASCII letters, which have no NATO word and are spoken as
   * themselves.
   */
  fun normalize(value: String): String =
    value.filter { it.isLetterOrDigit() || ALLOWED_SYMBOLS.indexOf(it) >= 0 }.uppercase()

  private fun speakChar(char: Char, digits: List<String>): String {
    NATO_ALPHABET[char]?.let {
      return it
    }
    val digit = Character.digit(char, 10)
    // A digit whose name is missing from a short digitNames list is spoken as the character
    // itself.
    return if (digit in 0..9 && digit < digits.size) digits[digit] else char.toString()
  }
}
