/*
 * Inflates the slider through FragmentSeriesBinding, sets its D-pad scroll behaviour and layout
 * listener, and keeps the binding only while the view exists. getFavouritesFromDB reads the series
 * favourites off the main thread and replaces the slider's adapter with their names.
 */
package com.cytarel.ttgstreamzbox.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.cytarel.ttgstreamzbox.adapter.TextItemAdapter
import com.cytarel.ttgstreamzbox.databinding.FragmentSeriesBinding
import com.cytarel.ttgstreamzbox.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The dashboard's series part: a slider of the favourite series.
 */
class SeriesFragment : Fragment() {
    /**
     * Null before onCreateView and after onDestroyView, so every use must allow for null.
     */
    var binding: FragmentSeriesBinding? = null
    var layoutManagerMoviesSlider: RecyclerView.LayoutManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentSeriesBinding.inflate(inflater, container)
        this.binding = binding
        binding.rvSliderMovies.setSmoothScrollBehavior(SmoothScrollConfig(LinearInterpolator()))
        binding.rvSliderMovies.addOnLayoutCompletedListener(SliderLayoutListener(this))
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old view be released while the fragment itself lives on,
        // for example on the back stack.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        updateSeriesAdapterAfterResume()
    }

    /** Reads the favourite series from the database and shows them in the slider. */
    suspend fun getFavouritesFromDB() {
        val favourites = withContext(Dispatchers.IO) { Common.liveStreamDBHandler?.getFavourites("series").orEmpty() }
        // binding is read after the IO read, so if the view was destroyed in the meantime, no
        // adapter is set.
        binding?.rvSliderMovies?.adapter = TextItemAdapter(favourites.map { it.name })
    }
}
