/*
 * VERBOSE passes debug messages and errors, ERROR passes only errors, and NONE passes nothing.
 */
package com.vk.instantjobs

/** How much of the manager's work is written to its [InstantJobLogger]. */
enum class InstantJobLogLevel {
    NONE, ERROR, VERBOSE
}
