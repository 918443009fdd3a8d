/*
 * Uses a pending user's id as that user's key.
 */
package ro.quavirix.app

internal class ApprovalsPendingIdSelector : (PendingUser) -> Any {
    override fun invoke(user: PendingUser): Any = user.id
}
