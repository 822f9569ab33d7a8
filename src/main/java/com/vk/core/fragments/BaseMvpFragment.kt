/*
 * Forwards fragment lifecycle callbacks to a presenter that implements BaseScreenContract.
 */
package com.vk.core.fragments

import base.mvp.contract.BaseScreenContract

/**
 * A screen with a presenter [P]. The subclass sets the presenter (usually in onCreate); a presenter
 * that is a [BaseScreenContract] is told of the screen's lifecycle.
 */
open class BaseMvpFragment<P> : BaseFragment() {

    open var presenter: P? = null

    /**
     * Read on every callback, so a presenter set or replaced later still gets the callbacks that
     * follow. A presenter of any other type gets none of them.
     */
    private fun screenContract(): BaseScreenContract? = presenter as? BaseScreenContract

    /**
     * Start and resume reach the presenter after the framework's own step; pause, stop and destroy
     * reach it before. The presenter therefore always sees a screen that is fully up and not yet
     * torn down.
     */
    override fun onStart() {
        super.onStart()
        screenContract()?.onScreenStart()
    }

    override fun onResume() {
        super.onResume()
        screenContract()?.onScreenResume()
    }

    override fun onPause() {
        screenContract()?.onScreenPause()
        super.onPause()
    }

    override fun onStop() {
        screenContract()?.onScreenStop()
        super.onStop()
    }

    override fun onDestroy() {
        screenContract()?.onScreenDestroy()
        super.onDestroy()
    }
}
