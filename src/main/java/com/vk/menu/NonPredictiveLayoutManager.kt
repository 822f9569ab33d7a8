/*
 * A LinearLayoutManager whose only change is switching off predictive item animations, so
 * RecyclerView skips their pre-layout pass.
 */
package com.vk.menu

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager

class NonPredictiveLayoutManager internal constructor(context: Context, fragment: MenuFragment, inflater: LayoutInflater) : LinearLayoutManager(context) {
    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
