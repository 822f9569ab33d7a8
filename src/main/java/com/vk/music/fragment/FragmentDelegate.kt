/*
 * Every hook is a no-op and saved state is an empty Bundle by default, so a subclass overrides
 * only createView and the hooks it needs.
 */
package com.vk.music.fragment

import android.os.Bundle
import android.view.View

/** What a [DelegatingFragment] hands its view, lifecycle and saved state to. */
abstract class FragmentDelegate {
    abstract fun createView(): View

    open fun onResume() {}

    open fun onPause() {}

    open fun onDestroyView() {}

    open fun onDestroy() {}

    open fun saveState(): Bundle = Bundle()

    open fun restoreState(bundle: Bundle) {}
}
