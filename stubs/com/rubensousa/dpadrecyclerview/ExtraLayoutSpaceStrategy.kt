// Stand-in for the DpadRecyclerView library (not served by any registry here): how many extra
// pixels to lay out before and after the visible items.
package com.rubensousa.dpadrecyclerview

import androidx.recyclerview.widget.RecyclerView

interface ExtraLayoutSpaceStrategy {
    fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int

    fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int
}
