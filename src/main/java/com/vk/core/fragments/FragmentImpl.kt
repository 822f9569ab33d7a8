/*
 * Serves as the base screen: it stores a result code and Intent through setResult and delivers
 * them in finish, queues actions until the view exists, and owns Rx subscriptions that it disposes
 * on destroy. finish sends the stored result to the target fragment first. It then pops the parent
 * manager's back stack, or, when there is no back stack entry, hands the result to the activity
 * and finishes it. runWhenReady and onViewCreated share the whenReady queue, and disposeOnDestroy
 * and onDestroy share the composite.
 */
package com.vk.core.fragments

import android.content.Intent
import androidx.fragment.app.Fragment
import com.vk.core.ui.tracking.UiTrackingScreen
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** The base class of the app's fragments. */
open class FragmentImpl : Fragment() {

    /**
     * Code 0 with null data counts as no result, so finish then passes nothing to the activity.
     */
    private var resultCode = 0
    private var resultData: Intent? = null
    private var destroyDisposables: CompositeDisposable? = null
    private val whenReady = ArrayList<() -> Unit>()

    /** Fills the statistics screen this fragment reports from. */
    open fun onTrackScreen(screen: UiTrackingScreen) {}

    /** Handles a back press; true when the fragment consumed it. */
    open fun onBackPressed(): Boolean = false

    /** The result [finish] hands to the target fragment. */
    open fun setResult(resultCode: Int) {
        setResult(resultCode, null)
    }

    open fun setResult(resultCode: Int, data: Intent?) {
        this.resultCode = resultCode
        this.resultData = data
    }

    fun finishWithResult(resultCode: Int, data: Intent?) {
        setResult(resultCode, data)
        finish()
    }

    /**
     * Closes the screen: hands the result to the target fragment, then leaves the back stack, or
     * ends the activity when the screen is not on a back stack.
     */
    open fun finish() {
        targetFragment?.onActivityResult(targetRequestCode, resultCode, resultData)
        // parentFragmentManager throws when the fragment is not attached, hence the isAdded check;
        // a detached screen falls to the activity branch.
        val fm = if (isAdded) parentFragmentManager else null
        if (fm != null && fm.backStackEntryCount > 0) {
            fm.popBackStack()
        } else {
            // A screen in its own window ends it with its result.
            activity?.let {
                // With code 0 and no data, the activity's own result is left untouched; after
                // setResult(-1), finish passes -1 with null data.
                if (resultCode != 0 || resultData != null) it.setResult(resultCode, resultData)
                it.finish()
            }
        }
    }

    /** Disposes [disposable] when the fragment is destroyed. */
    /** The manager of the fragments shown inside this one (pages of a pager ...). */
    fun getFragmentManagerImpl(): FragmentManagerImpl = FragmentManagerImpl(childFragmentManager)

    fun disposeOnDestroy(disposable: Disposable) {
        // Created on first use; onDestroy disposes it and clears the field.
        val disposables = destroyDisposables ?: CompositeDisposable().also { destroyDisposables = it }
        disposables.add(disposable)
    }

    /** Runs [action] once the fragment has its view: now, or when the view is created. */
    fun runWhenReady(action: () -> Unit) {
        // The view is non-null from view creation until its destruction; earlier calls are queued
        // and run at the next onViewCreated, in call order.
        if (view != null) action() else whenReady.add(action)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Copying and clearing before running makes each queued action run once and keeps the loop
        // off the list that new calls would change.
        val actions = ArrayList(whenReady)
        whenReady.clear()
        actions.forEach { it() }
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyDisposables?.dispose()
        destroyDisposables = null
    }
}
