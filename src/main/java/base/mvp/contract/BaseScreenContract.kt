/*
 * Lets a screen presenter override only the lifecycle calls it needs; isScreenActive stays true
 * unless overridden.
 */
package base.mvp.contract

/**
 * The presenter of a screen, told of the screen's lifecycle; each call does nothing unless the
 * presenter needs it.
 */
interface BaseScreenContract {
    fun isScreenActive(): Boolean = true
    fun onScreenCreate() {}
    fun onScreenRestore() {}
    fun onScreenStart() {}
    fun onScreenResume() {}
    fun onScreenPause() {}
    fun onScreenStop() {}
    fun onScreenDestroy() {}
}
