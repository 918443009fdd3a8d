/*
 * Holds a trainer's id, names and optional business name.
 */
package ro.quavirix.app

data class PublicTrainer(val id: Int, val firstName: String?, val lastName: String?, val businessName: String? = null) {
    /**
     * Null parts become empty and trim removes the spare space, so a null first name with last
     * name "B" gives "B".
     */
    val fullName get() = "${firstName.orEmpty()} ${lastName.orEmpty()}".trim()
}
