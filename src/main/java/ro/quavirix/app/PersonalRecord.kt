package ro.quavirix.app

/**
 * name and maxW are nullable, so callers must handle absent values.
 */
data class PersonalRecord(val id: Int, val name: String?, val maxW: Double?)
