// Stand-in: the app-use-time statistics are reported to a service this build has not; the
// sections are told when they show and hide, and nothing is recorded or sent.
package com.vk.stats

class AppUseTime private constructor() {

    enum class Section { atlas }

    /**
     * Does nothing with either argument and keeps no state, so calls need not be paired with
     * stopTracking.
     */
    fun startTracking(section: Section, owner: Any) {}

    fun stopTracking(section: Section, owner: Any) {}

    companion object {
        /**
         * One instance for the whole process, made when the companion is first loaded.
         */
        @JvmStatic
        val instance = AppUseTime()
    }
}
