/*
 * Drives DashboardTVActivity on the sample data and checks the movie rows it lays out: favourites
 * first, counts in the titles, no row for an empty category, right-to-left titles, long-press
 * favouriting, and favourites reread on resume. Each test starts through start(), which waits for
 * the loader to disappear and then for the movie list to show text. Assertions read the rows back
 * as one flat list of visible texts, with each row's title followed by its movie names.
 */
package com.cytarel.ttgstreamzbox.activity

import android.view.View
import android.view.ViewGroup
import com.cytarel.ttgstreamzbox.R
import com.cytarel.ttgstreamzbox.SampleData
import com.cytarel.ttgstreamzbox.fragment.SeriesFragment
import com.cytarel.ttgstreamzbox.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class DashboardTVActivityTest {
    private lateinit var controller: ActivityController<DashboardTVActivity>
    private val activity get() = controller.get()
    private val movies get() = SampleData.texts(activity.findViewById(R.id.rv_movie_categories))
    /**
     * A row title is any text containing a parenthesis, such as "Action (2)"; none of the sample
     * movie names has one.
     */
    private val titles get() = movies.filter { it.contains("(") }

    private fun start() {
        SampleData.write()
        controller = Robolectric.buildActivity(DashboardTVActivity::class.java).setup()
        // Two waits in order: first the loader is gone, then the movie list shows at least one
        // text.
        SampleData.idleUntil { activity.findViewById<View>(R.id.dashboard_loader).visibility == View.GONE }
        SampleData.idleUntil { movies.isNotEmpty() }
    }

    private fun longPress(name: String, row: Int) {
        // row is the RecyclerView child index among the rows laid out, so it shifts by one
        // whenever the Favourites row appears or disappears.
        SampleData.find(activity.findViewById<ViewGroup>(R.id.rv_movie_categories).getChildAt(row), name).performLongClick()
    }

    @Test
    fun showsARowPerMovieCategoryWithFavouritesFirstAndNoEmptyRow() {
        start()
        // Empty has no movies and gets no row. Long Road is a favourite, so it appears with ★ both
        // in Favourites and in Drama.
        assertEquals(listOf("Favourites (1)", "Long Road ★", "Action (2)", "Fast Car", "Big Jump", "Drama (1)", "Long Road ★"), movies)
    }

    @Config(qualifiers = "ar")
    @Test
    fun rightToLeftTitlesPutTheCountFirst() {
        start()
        assertEquals(listOf("(1) Favourites", "(2) Action", "(1) Drama"), titles)
    }

    @Test
    fun aLongPressTogglesTheFavouriteAndTheFavouritesRowFollows() {
        start()
        // Fast Car is in row 1, which is Action while Favourites holds only Long Road.
        longPress("Fast Car", 1)
        SampleData.idleUntil { titles[0] == "Favourites (2)" }
        // Fast Car ★ now shows both in Favourites, after Long Road, and in Action.
        assertEquals(listOf("Favourites (2)", "Long Road ★", "Fast Car ★", "Action (2)", "Fast Car ★"), movies.take(5))
        // Row 0 is now Favourites, so this long press removes Fast Car again.
        longPress("Fast Car", 0)
        SampleData.idleUntil { titles[0] == "Favourites (1)" }
        longPress("Long Road", 0)
        // Removing the last favourite drops the Favourites row entirely, so Action becomes the
        // first title.
        SampleData.idleUntil { titles[0] == "Action (2)" }
        assertEquals(listOf("Action (2)", "Fast Car", "Big Jump", "Drama (1)", "Long Road"), movies)
        // Row 0 is now Action; favouriting Big Jump there brings the Favourites row back.
        longPress("Big Jump", 0)
        SampleData.idleUntil { titles[0] == "Favourites (1)" }
        assertEquals(listOf("Favourites (1)", "Big Jump ★"), movies.take(2))
    }

    @Test
    fun resumeRereadsMovieAndSeriesFavourites() {
        start()
        // These rows go straight into the database without the activity knowing, so only the pause
        // and resume below can pick them up.
        SampleData.favourite("101", "movie")
        SampleData.stream("202", "Tower", "30", "series")
        SampleData.favourite("202", "series")
        controller.pause().resume()
        SampleData.idleUntil { titles == listOf("Favourites (2)", "Action (2)", "Drama (1)") }
        val series = activity.supportFragmentManager.fragments.first() as SeriesFragment
        SampleData.idleUntil { SampleData.texts(series.binding!!.root) == listOf("Castle", "Tower") }
        assertNotNull(series.layoutManagerMoviesSlider)

        // Unfavouriting both movie favourites leaves none, so the Favourites row must disappear
        // after the next resume.
        listOf("101", "103").forEach { Common.liveStreamDBHandler!!.toggleFavourite(it, "movie") }
        controller.pause().resume()
        SampleData.idleUntil { titles == listOf("Action (2)", "Drama (1)") }

        Common.liveStreamDBHandler!!.toggleFavourite("102", "movie")
        controller.pause().resume()
        // Waits on the first title only, then checks the whole list of titles.
        SampleData.idleUntil { titles.firstOrNull() == "Favourites (1)" }
        assertEquals(listOf("Favourites (1)", "Action (2)", "Drama (1)"), titles)
    }
}
