/*
 * Turns raw date strings into calendar dates and French display text for the Paris zone, and
 * formats numeric readings. parseLifeDate tries several formats in turn. displayLifeDate and
 * displayLifeTime build on it.
 */
package fr.raltero.vancorelife

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import java.util.Locale

/**
 * Returns null on blank input, an unknown shape or an impossible date. Zoned inputs are shifted to
 * Paris before the date is taken, so 23:30Z in winter gives the next day.
 */
fun parseLifeDate(raw: String): LocalDate? {
        val value = raw.trim()
        if (value.isEmpty()) return null
        val paris = ZoneId.of("Europe/Paris")
        // On success the return leaves the function; a failure falls through to the next attempt.
        runCatching { return Instant.parse(value).atZone(paris).toLocalDate() }
        runCatching { return OffsetDateTime.parse(value).atZoneSameInstant(paris).toLocalDate() }
        // The whole string must match. Two-digit years resolve from 2000, so 05/03/24 gives 2024.
        // STRICT rejects 31/02/2024.
        val pattern = when {
            Regex("[0-9]{2}/[0-9]{2}/[0-9]{2}").matches(value) -> "dd/MM/uu"
            Regex("[0-9]{2}/[0-9]{2}/[0-9]{4}").matches(value) -> "dd/MM/uuuu"
            Regex("[0-9]{4}-[0-9]{2}-[0-9]{2}").matches(value) -> "uuuu-MM-dd"
            Regex("[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}").matches(value) -> "uuuu-MM-dd HH:mm:ss"
            else -> null
        }
        return pattern?.let { runCatching { LocalDate.parse(value, DateTimeFormatter.ofPattern(it).withResolverStyle(ResolverStyle.STRICT)) }.getOrNull() }
    }

    fun displayLifeDate(raw: String): String = parseLifeDate(raw)?.format(DateTimeFormatter.ofPattern("dd/MM/yy")).orEmpty()
    fun displayLifeTime(raw: String): String {
        val paris = ZoneId.of("Europe/Paris")
        val formatter = DateTimeFormatter.ofPattern("dd/MM/yy \u00e0 HH:mm", Locale.FRANCE)
        // Each recoverCatching runs only if the step before it failed. The last fallback shows the
        // date alone, or an empty string.
        return runCatching { Instant.parse(raw).atZone(paris).format(formatter) }
            .recoverCatching { OffsetDateTime.parse(raw).atZoneSameInstant(paris).format(formatter) }
            .recoverCatching { LocalDateTime.parse(raw, DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss")).format(formatter) }
            .getOrElse { displayLifeDate(raw) }
    }

    /** The value followed by its suffix, French style ("12,5 V", "87 %"); a dash when there is no reading. */
    fun formatNum(value: Double?, suffix: String): String =
        value?.let { (if (it % 1.0 == 0.0) "%.0f" else "%.1f").format(Locale.FRANCE, it) + suffix } ?: "—"
