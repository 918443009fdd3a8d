package ro.quavirix.app

/** One logged set row. */
data class SetResult(
    val id: Int,
    val setNumber: Int? = null,
    val targetReps: Int? = null,
    val targetWeight: String? = null,
    val actualReps: Int? = null,
    val actualWeight: String? = null,
    val status: String? = null, // "COMPLETED" when done
) {
    /**
     * Exact, case-sensitive match; a null or any other status counts as not done.
     */
    val completed: Boolean get() = status == "COMPLETED"
}
