/*
 * Inflates fragment_series against the given parent without attaching it, and casts the root to
 * DpadRecyclerView.
 */
package com.cytarel.ttgstreamzbox.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.cytarel.ttgstreamzbox.R

/** The binding of fragment_series, as view binding would generate it. */
class FragmentSeriesBinding private constructor(val root: DpadRecyclerView, val rvSliderMovies: DpadRecyclerView) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): FragmentSeriesBinding {
            val root = inflater.inflate(R.layout.fragment_series, parent, false) as DpadRecyclerView
            // The root is the slider itself, so both fields refer to the same view.
            return FragmentSeriesBinding(root, root)
        }
    }
}
