/*
 * Holds the two tracker tag constants, which are inlined into callers as literals.
 */
package statistics.tracking.trackers

/** The names of the trackers an analytics event goes to (its tags). */
object Trackers {
    const val STATLOG_FABRIC = "statlog_fabric"
    const val STATLOG_LOG = "statlog_log"
}
