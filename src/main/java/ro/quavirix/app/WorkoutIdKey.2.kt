package ro.quavirix.app

/**
 * Lazy list keys must be unique, so workout ids must not repeat.
 */
private object WorkoutIdKey : (Workout) -> Any { override fun invoke(w: Workout): Any = w.id }
