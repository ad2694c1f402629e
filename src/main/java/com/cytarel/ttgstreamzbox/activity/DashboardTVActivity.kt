/*
 * Builds the dashboard. It adds the series fragment to its container and fills the movie rows from
 * the database off the main thread, with a favourites row made from the stored movie favourites.
 * The rows are kept in movieCategories, the list handed to MovieCategoriesAdapter, and
 * refreshPosterRows walks that list to find which indexes to notify. onResume rebuilds the
 * favourites row so that changes made on other screens appear. movieFavouriteToggled does the same
 * after a long press on a poster. Each notify callback ends in item-change notices for the rows
 * that hold the given streams.
 */
package com.cytarel.ttgstreamzbox.activity

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.cytarel.ttgstreamzbox.R
import com.cytarel.ttgstreamzbox.adapter.MovieCategoriesAdapter
import com.cytarel.ttgstreamzbox.fragment.SeriesFragment
import com.cytarel.ttgstreamzbox.model.MoviesModelClass
import com.cytarel.ttgstreamzbox.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The launcher: the series part, then a row of posters for each movie category, the favourites
 * ("-1") first when there are any. The poster rows are the dashboard's only movie lists, so each
 * notify callback of MovieCategoriesAdapter refreshes the rows that show the given streams.
 */
class DashboardTVActivity : BaseActivity() {
    /**
     * This is the list the adapter was built with, and refreshPosterRows reads it to find the
     * indexes to notify.
     */
    private val movieCategories = ArrayList<MoviesModelClass>()
    private lateinit var movieCategoriesAdapter: MovieCategoriesAdapter
    private lateinit var rvMovieCategories: RecyclerView
    private lateinit var loader: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        loader = findViewById(R.id.dashboard_loader)
        rvMovieCategories = findViewById(R.id.rv_movie_categories)
        rvMovieCategories.layoutManager = LinearLayoutManager(this)
        movieCategoriesAdapter = MovieCategoriesAdapter(
            this, movieCategories, findViewById(R.id.poster_bg_palette), lifecycleScope,
            Common.liveStreamDBHandler, FirebaseDatabase.getInstance().reference, "movies"
        )
        rvMovieCategories.adapter = movieCategoriesAdapter
        // This runs only on a fresh start. After a recreation the fragment manager restores
        // SeriesFragment by itself, and replacing it again would create a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.series_container, SeriesFragment()).commit()
        }

        lifecycleScope.launch {
            // Both database reads run on the IO dispatcher. addMoreData then runs on the main
            // thread, because that is where lifecycleScope dispatches.
            val rows = withContext(Dispatchers.IO) {
                // listOfNotNull drops the favourites row when there are no movie favourites, and a
                // null handler gives no categories. For example, 2 favourites and 3 categories
                // give 4 rows, with favourites at index 0.
                ArrayList(listOfNotNull(favouritesRow()) + Common.liveStreamDBHandler?.getMovieCategories().orEmpty())
            }
            movieCategoriesAdapter.addMoreData(rows)
        }
    }

    override fun onResume() {
        super.onResume()
        // The favourites may have changed while another screen was on top, so the row is rebuilt
        // on every resume. It goes at index 0 under category ID "-1" and is removed once the last
        // favourite is gone.
        lifecycleScope.launch {
            val favourites = withContext(Dispatchers.IO) { favouritesRow() }
            if (favourites != null) {
                // Null stream IDs are dropped, and the rest name the streams now in the row.
                val streamIDs = ArrayList(favourites.moviesList.mapNotNull { it?.streamId })
                movieCategoriesAdapter.updateAdapterAfterResume(favourites, 0, "-1", streamIDs)
            } else {
                movieCategoriesAdapter.removeFavoriteRow()
            }
        }
    }

    /** After a poster's favourite was toggled in the database, the favourites row follows it. */
    suspend fun movieFavouriteToggled(streamId: String) {
        val favourites = withContext(Dispatchers.IO) { favouritesRow() }
        if (favourites == null) {
            // When no movie favourites are left, the row is taken out. A stream ID that is not a
            // number is passed as 0.
            movieCategoriesAdapter.removeFavoritesRowFromAdapter(1, streamId.toIntOrNull() ?: 0)
        } else {
            // Otherwise the adapter gets the rebuilt row together with the stream that was just
            // toggled.
            movieCategoriesAdapter.addFavoritesInAdapter(favourites, 1, "", "-1", streamId)
        }
    }

    /**
     * This queries the database, so every caller runs it inside withContext(Dispatchers.IO). It
     * returns null when there are no favourites, which tells callers whether the row should exist.
     */
    private fun favouritesRow(): MoviesModelClass? {
        val favourites = Common.liveStreamDBHandler?.getFavourites("movie").orEmpty()
        if (favourites.isEmpty()) return null
        return MoviesModelClass().apply {
            liveStreamCategoryID = "-1"
            liveStreamCategoryName = getString(R.string.favourites)
            // The counter is the number of favourites, so 5 favourite movies give a row counting
            // 5.
            liveStreamCounter = favourites.size
            moviesList = ArrayList(favourites)
        }
    }

    fun hideLoader() {
        loader.visibility = View.GONE
    }

    fun notifyMoviesRowWithCategoryID(categoryID: String) = movieCategoriesAdapter.notifyRowWithCategoryID(categoryID)

    /**
     * Scrolls the row list to the top so that a favourites row just inserted at index 0 is in
     * view.
     */
    fun favoriteRowInsertedMoviesFirstTime(resumedFrom: String?) = rvMovieCategories.scrollToPosition(0)

    /**
     * A single stream refreshes only the rows that hold it, and null refreshes every row.
     */
    fun notifyTopPicksAdapter(streamId: String? = null) = refreshPosterRows(streamId?.let { listOf(it) })

    fun notifyTopPicksAdapterAfterResume(streamIDs: ArrayList<String>) = refreshPosterRows(streamIDs)

    fun notifyMoviesContinueWatchingAdapter() = refreshPosterRows(null)

    fun notifyMoviesContinueWatchingAdapterFavorites(streamId: String?) = notifyTopPicksAdapter(streamId)

    fun notifySubAdapterWithStreamIDAfterResumeMovies(streamIDs: ArrayList<String>) = refreshPosterRows(streamIDs)

    /**
     * The removed ID is compared as text with each row's stream IDs.
     */
    fun favoriteRowRemovedMovies(removedId: Int) = refreshPosterRows(listOf(removedId.toString()))

    /** Refreshes the poster rows that show any of the streams; every row when none is given. */
    private fun refreshPosterRows(streamIDs: List<String>?) {
        // For example, with streamIDs ["7"] only the rows containing stream 7 are notified. A null
        // or empty list notifies every row.
        movieCategories.forEachIndexed { index, row ->
            if (streamIDs.isNullOrEmpty() || row.moviesList.any { it?.streamId in streamIDs }) {
                movieCategoriesAdapter.notifyItemChanged(index)
            }
        }
    }
}
