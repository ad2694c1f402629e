/*
 * Checks LiveStreamDBHandler's queries against the sample rows: counts by type, live categories
 * with stream counts, streams per category, favourites toggled per type, and programmes within a
 * time window. SampleData.write runs before each test, so every test sees the same starting rows.
 */
package com.cytarel.ttgstreamzbox.database

import com.cytarel.ttgstreamzbox.SampleData
import com.cytarel.ttgstreamzbox.utils.AppConst
import com.cytarel.ttgstreamzbox.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveStreamDBHandlerTest {
    private val db get() = Common.liveStreamDBHandler!!

    @Before
    fun write() = SampleData.write()

    @Test
    fun countsCategoriesAndStreamsByType() {
        assertEquals(3, db.getStreamsCount("live"))
        assertEquals(1, db.getStreamsCount("series"))
        // Clearing the list that was returned must not stop the next read from listing both
        // categories with their counts.
        db.allliveCategories.clear()
        assertEquals(listOf("News 1", "Sport 2"), db.allliveCategories.map { "${it.liveStreamCategoryName} ${it.liveStreamCounter}" })
        // A null, empty or "0" category id all return every live stream.
        for (all in listOf(null, "", "0")) assertEquals(3, db.getStreams("live", all).size)
        assertEquals(listOf("Sport One", "Sport Two"), db.getStreams("live", "11").map { it.name })
        // Empty is listed here with no movies, although the dashboard gives it no row.
        assertEquals(listOf("Action 2", "Drama 1", "Empty 0"), db.getMovieCategories().map { "${it.liveStreamCategoryName} ${it.moviesList.size}" })
    }

    @Test
    fun favouritesToggleByType() {
        assertEquals(listOf("Sport One"), AppConst.liveFavouritesList.map { it.name })
        // Returns true when a favourite is added and false when it is removed. Favourites are kept
        // per type, so live stream 1 is still not a movie favourite.
        assertTrue(db.toggleFavourite("1", "live"))
        assertFalse(db.isFavourite("1", "movie"))
        // A new favourite is listed after the existing ones.
        assertEquals(listOf("Sport One", "News One"), AppConst.liveFavouritesList.map { it.name })
        assertFalse(db.toggleFavourite("2", "live"))
        assertEquals(listOf("News One"), db.getFavourites("live").map { it.name })
    }

    @Test
    fun programmesAreThoseOverlappingTheWindow() {
        SampleData.programme("9", "Early", 0, 100)
        SampleData.programme("9", "Late", 100, 200)
        // The window 99 to 101 overlaps both programmes. The window 100 to 300 leaves out Early,
        // which ends exactly at 100, so a programme's end time does not count as overlapping.
        assertEquals(listOf("Early", "Late"), db.getProgrammes("9", 99, 101).map { it.title })
        assertEquals(listOf("Late"), db.getProgrammes("9", 100, 300).map { it.title })
    }
}
