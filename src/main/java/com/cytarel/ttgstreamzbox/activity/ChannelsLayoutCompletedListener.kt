/*
 * Accepts DpadRecyclerView layout-completed callbacks and leaves them empty, so layout completion
 * triggers nothing.
 */
package com.cytarel.ttgstreamzbox.activity

import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class ChannelsLayoutCompletedListener: DpadRecyclerView.OnLayoutCompletedListener {
    override fun onLayoutCompleted(state: RecyclerView.State) {

    }
}
