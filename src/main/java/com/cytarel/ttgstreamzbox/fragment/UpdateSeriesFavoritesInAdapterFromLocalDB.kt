/*
 * Starts getFavouritesFromDB in a new coroutine on the main dispatcher and hands back its Job.
 */
package com.cytarel.ttgstreamzbox.fragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun SeriesFragment.updateSeriesFavoritesInAdapterFromLocalDB() = CoroutineScope(Dispatchers.Main).launch {
    getFavouritesFromDB()
}
