/*
 * Shows the live categories in one D-pad list and the channels of the chosen category in another.
 * The categories are read off the main thread, and two fixed entries are placed in front of them.
 * A click maps its position to a category ID and hands that ID to loadChannelsFromDbAction, and
 * the first load does the same with "0". getAllChannelsFromDB and getFavouriteChannels each read a
 * channel list on the IO dispatcher, then swap in a new channel adapter on the main thread.
 */
package com.cytarel.ttgstreamzbox.activity

import android.os.Bundle
import android.view.animation.LinearInterpolator
import androidx.lifecycle.lifecycleScope
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.cytarel.ttgstreamzbox.R
import com.cytarel.ttgstreamzbox.adapter.TextItemAdapter
import com.cytarel.ttgstreamzbox.model.LiveStreamsDBModel
import com.cytarel.ttgstreamzbox.utils.AppConst
import com.cytarel.ttgstreamzbox.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The live categories (All, Favourites and the stored ones) beside the channels of the picked one.
 */
class MultiScreenIJKActivity : BaseActivity() {
    private lateinit var rvChannels: DpadRecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_screen)
        val rvCategories = findViewById<DpadRecyclerView>(R.id.rv_categories)
        rvChannels = findViewById(R.id.rv_channels)
        rvCategories.setSmoothScrollBehavior(CategoriesScrollConfig(LinearInterpolator()))
        rvCategories.addOnLayoutCompletedListener(CategoriesLayoutCompletedListener())
        rvChannels.setSmoothScrollBehavior(ChannelsScrollConfig(LinearInterpolator()))
        rvChannels.addOnLayoutCompletedListener(ChannelsLayoutCompletedListener())

        lifecycleScope.launch {
            val categories = withContext(Dispatchers.IO) { Common.liveStreamDBHandler?.allliveCategories.orEmpty() }
            // ids and names are built in the same order, so one clicked position indexes both.
            // Position 0 is "0" (All), 1 is "-1" (Favourites), and 2 is the first stored category.
            val ids = listOf("0", "-1") + categories.map { it.liveStreamCategoryID }
            val names = listOf(getString(R.string.all), getString(R.string.favourites)) +
                    categories.map { it.liveStreamCategoryName }
            rvCategories.adapter = TextItemAdapter(names) { lifecycleScope.launch { loadChannelsFromDbAction(ids[it]) } }
            loadChannelsFromDbAction("0")
        }
    }

    /**
     * A null, empty or "0" category gives every live stream, as getStreams does.
     */
    suspend fun getAllChannelsFromDB(categoryId: String?) =
        showChannels(withContext(Dispatchers.IO) { Common.liveStreamDBHandler?.getStreams("live", categoryId).orEmpty() })

    /**
     * Favourites come from AppConst.liveFavouritesList, not from the favourites table.
     */
    suspend fun getFavouriteChannels() = showChannels(withContext(Dispatchers.IO) { AppConst.liveFavouritesList })

    /**
     * Each call creates a new TextItemAdapter with no click action. A null name shows as an empty
     * cell.
     */
    private fun showChannels(channels: List<LiveStreamsDBModel>) {
        rvChannels.adapter = TextItemAdapter(channels.map { it.name })
    }
}
