package ro.quavirix.app

import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters
import java.util.Locale

/** Parsare/formatare date compatibila cu API-ul (formate "yyyy-MM-dd[ H:m:s]"). */
object Fmt {
    /**
     * The API sends and expects dates as "yyyy-MM-dd"; display formatters below use the Romanian
     * locale.
     */
    private val apiDate = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private val apiDateTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private val display = DateTimeFormatter.ofPattern("d MMM yyyy", Locale("ro", "RO"))
    private val displayDay = DateTimeFormatter.ofPattern("EEEE d MMM", Locale("ro", "RO"))
    private val displayDayFull = DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy", Locale("ro", "RO"))
    private val timeFmt = DateTimeFormatter.ofPattern("HH:mm")

    /**
     * take(10) keeps only the date part of a "yyyy-MM-dd HH:mm:ss" value. Null or unparsable input
     * gives null.
     */
    fun date(s: String?): LocalDate? =
        try { if (s == null) null else LocalDate.parse(s.take(10), apiDate) } catch (_: Exception) { null }

    /**
     * take(19) cuts anything after seconds. A date-only string fails here and falls back to
     * midnight of that date.
     */
    fun dateTime(s: String?): LocalDateTime? = try {
        if (s == null) null else LocalDateTime.parse(s.take(19), apiDateTime)
    } catch (_: Exception) { date(s)?.atStartOfDay() }

    fun display(s: String?): String = date(s)?.format(display) ?: "—"
    fun dayName(s: String?): String =
        date(s)?.format(displayDay)?.replaceFirstChar { it.uppercase() } ?: "—"
    fun dayFull(s: String?): String =
        date(s)?.format(displayDayFull)?.replaceFirstChar { it.uppercase() } ?: "—"
    /**
     * Assumes the "yyyy-MM-dd HH:mm..." layout, where characters 11 to 15 hold HH:mm. Shorter
     * input gives "".
     */
    fun timeShort(s: String?): String =
        if (s != null && s.length >= 16) s.substring(11, 16) else ""

    /** Data de luni (yyyy-MM-dd) a saptamanii care contine data data. */
    fun weekMonday(s: String?): String = try {
        (date(s)?.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)))?.format(apiDate) ?: ""
    } catch (_: Exception) { "" }

    /** Eticheta saptamanii cu Luni = data data. "Saptamana asta"/"trecuta" sau "din 6 iul 2026". */
    fun weekLabel(monday: String): String {
        // The labels match by exact string, so monday must be in the same "yyyy-MM-dd" form as
        // weekMonday returns.
        val thisMonday = weekMonday(LocalDate.now().format(apiDate))
        val lastMonday = try { LocalDate.parse(thisMonday, apiDate).minusDays(7).format(apiDate) } catch (_: Exception) { "" }
        return when (monday) {
            thisMonday -> "Săptămâna asta"
            lastMonday -> "Săptămâna trecută"
            else -> {
                val d = date(monday)?.format(display)
                "Săptămâna din ${d ?: monday}"
            }
        }
    }

    /** Ora de inceput a antrenamentului (HH:mm) din "HH:mm:ss" sau "HH:mm". */
    fun workoutTime(s: String?): String = if (s != null && s.length >= 5) s.take(5) else ""

    fun timeAgo(s: String?): String {
        val dt = dateTime(s) ?: return "—"
        // A time in the future gives negative minutes and falls into "chiar acum".
        val m = Duration.between(dt, LocalDateTime.now()).toMinutes()
        return when {
            m < 1 -> "chiar acum"
            m < 60 -> "acum $m min"
            m < 24 * 60 -> "acum ${m / 60} h"
            // Anything 30 days old or more falls back to the absolute date.
            m < 30 * 24 * 60 -> "acum ${m / (24 * 60)} zile"
            else -> display(s)
        }
    }

    fun startAt(s: String?): String = dateTime(s)?.format(timeFmt) ?: ""

    fun duration(seconds: Int?): String {
        val sec = seconds ?: return "—"
        // Null, zero and negative values all show the dash.
        if (sec <= 0) return "—"
        if (sec < 60) return "< 1 min"
        // For example, 3725 s gives h = 1, m = 2, so "1 h 2 min". Leftover seconds are dropped.
        val h = sec / 3600; val m = (sec % 3600) / 60
        return if (h > 0) "$h h $m min" else "$m min"
    }

    fun shortDate(s: String?): String = try {
        (date(s)?.format(DateTimeFormatter.ofPattern("d MMM", Locale("ro", "RO")))) ?: "—"
    } catch (_: Exception) { "—" }
}
