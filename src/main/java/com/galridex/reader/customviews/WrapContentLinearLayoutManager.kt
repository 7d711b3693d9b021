package com.galridex.reader.customviews

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager for lists whose adapters append rows while a layout is running (the feed's
 * sections page in from callbacks). RecyclerView then can throw "Inconsistency detected" from
 * onLayoutChildren; this manager logs it and lets the next layout pass catch up instead of crashing.
 */
class WrapContentLinearLayoutManager : LinearLayoutManager {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) :
            super(context, orientation, reverseLayout)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("WrapContentLayoutMgr", "Inconsistent adapter during layout", e)
        }
    }

    /** Predictive animations replay stale positions, which is what triggers the error above. */
    override fun supportsPredictiveItemAnimations(): Boolean = false
}
