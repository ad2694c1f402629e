/*
 * Copies the slider list's layout manager onto the fragment whenever a layout pass completes.
 */
package com.cytarel.ttgstreamzbox.fragment

import androidx.recyclerview.widget.RecyclerView
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class SliderLayoutListener(private val fragment: SeriesFragment) : DpadRecyclerView.OnLayoutCompletedListener {
    override fun onLayoutCompleted(state: RecyclerView.State) {
        // Becomes null when binding or rvSliderMovies is null.
        fragment.layoutManagerMoviesSlider = fragment.binding?.rvSliderMovies?.layoutManager
    }
}
