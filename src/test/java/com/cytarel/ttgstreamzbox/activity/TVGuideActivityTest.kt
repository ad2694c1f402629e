/*
 * Exercises TVGuideActivity and the EpgFragment it holds under the tag epg_fragment, on the sample
 * data. It covers which category opens first, category picks with the loader shown, Back and D-pad
 * handling, full-screen playback, the day and time-of-day dialogs, and jumping to live. start()
 * builds the activity and waits until the fragment has a view and the loader is hidden; after each
 * action that reloads, tests wait again with waitLoaded. The grid is read as the flat list of
 * visible texts in the fragment's programGuideGrid, with each channel name followed by its
 * programme cells.
 */
package com.cytarel.ttgstreamzbox.activity

import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.cytarel.ttgstreamzbox.R
import com.cytarel.ttgstreamzbox.SampleData
import com.cytarel.ttgstreamzbox.fragment.EpgFragment
import com.cytarel.ttgstreamzbox.utils.AppConst
import com.cytarel.ttgstreamzbox.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class TVGuideActivityTest {
    private lateinit var activity: TVGuideActivity
    /**
     * The hard cast throws if no fragment has the tag, so this getter is only used once start()
     * has seen the fragment.
     */
    private val fragment get() = activity.supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
    private val grid get() = SampleData.texts(fragment.programGuideGrid)

    private fun start(sample: Boolean = true) {
        if (sample) SampleData.write()
        activity = Robolectric.buildActivity(TVGuideActivity::class.java).setup().get()
        // The fragment is looked up again each round because it may not exist yet; the safe cast
        // makes a missing fragment count as not ready.
        SampleData.idleUntil {
            (activity.supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?)?.view != null && !activity.checkLoaderisVisible()
        }
    }

    /**
     * Calls onKeyDown directly instead of dispatching through focus; the result says whether the
     * activity consumed the key.
     */
    private fun key(code: Int) = activity.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))

    /** Robolectric's activity reports as current focus only what it is told. */
    private fun focus(view: View) = assertTrue(view.requestFocus()).also { shadowOf(activity).setCurrentFocus(view) }

    /**
     * Looks the id up in the activity's whole view tree, sidebar and fragment views included.
     */
    private fun view(id: Int) = activity.findViewById<View>(id)

    private fun waitLoaded() = SampleData.idleUntil { !activity.checkLoaderisVisible() }

    @Test
    fun opensOnTheFirstRealCategoryAfterAllAndFavourites() {
        start()
        // All and Favourites come before the real categories. The guide opens on News, the first
        // real one, so the grid starts with News One, holds its current programme, and has no
        // Sport channel.
        assertEquals(listOf("All 3", "Favourites 1", "News 1", "Sport 2"),
            activity.liveListDetailAvailable!!.map { "${it.liveStreamCategoryName} ${it.liveStreamCounter}" })
        assertEquals("News One", grid[0])
        assertTrue(grid.any { it.endsWith("Now 1") })
        assertFalse(grid.contains("Sport One"))
    }

    @Test
    fun opensOnAllWithoutCategoriesAndNotAtAllForM3UWhereBackLeaves() {
        // The only stream has an empty category id and no categories are written, so the guide
        // falls back to All.
        SampleData.stream("1", "Lone One", "", "live")
        start(sample = false)
        assertEquals(listOf("Lone One"), grid)

        // Switches the app type that Common.getCurrentAPPType reads to m3u for the second activity
        // built below.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .edit().putString(AppConst.LOGIN_PREF_APP_TYPE, AppConst.TYPE_M3U).commit()
        val m3u = Robolectric.buildActivity(TVGuideActivity::class.java).setup().get()
        // A fixed number of idle rounds instead of idleUntil, because the check is that the
        // fragment never appears.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertNull(m3u.supportFragmentManager.findFragmentByTag("epg_fragment"))
        m3u.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(m3u.isFinishing)
    }

    @Test
    fun pickingACategoryShowsItsChannelsWithTheLoaderMeanwhile() {
        start()
        val db = Common.liveStreamDBHandler!!.writableDatabase
        db.beginTransaction() // holds the database so the loader stays up until the read
        activity.handleCategoryClick("11", "Sport")
        // Checked while the open transaction still holds the database, so the category read cannot
        // yet have finished.
        assertTrue(activity.checkLoaderisVisible())
        db.endTransaction()
        waitLoaded()
        assertEquals(listOf("Sport One", "Sport Two"), grid.filter { it.startsWith("Sport") })
        // -1 selects the favourites, and only Sport One is a favourite.
        activity.handleCategoryClick("-1", "Favourites")
        waitLoaded()
        assertEquals(listOf("Sport One"), grid.filter { it.startsWith("Sport") })
        view(R.id.epg_options).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The sidebar opened by epg_options lists the categories; picking News there makes News
        // One the first grid text again.
        SampleData.find(view(R.id.options_sidebar), "News").performClick()
        waitLoaded()
        assertEquals("News One", grid[0])
    }

    @Test
    fun backClosesTheSidebarThenGoesToTheTopThenLeaves() {
        start()
        // Switches to All first, so that Sport Two is in the grid and can take focus.
        activity.handleCategoryClick("0", "All")
        waitLoaded()
        view(R.id.epg_options).performClick()
        // The first Back closes the sidebar. The second, from inside the grid, moves focus to the
        // day filter at the top. The third finishes the activity.
        key(KeyEvent.KEYCODE_BACK)
        assertFalse(fragment.checkSidebarIsOpen())
        SampleData.find(fragment.programGuideGrid, "Sport Two").requestFocus()
        key(KeyEvent.KEYCODE_BACK)
        assertTrue(view(R.id.programguide_day_filter).isFocused)
        assertFalse(activity.isFinishing)
        key(KeyEvent.KEYCODE_BACK)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun dpadIsThrottledJumpsIntoTheGridAndStaysInTheSidebar() {
        start()
        // Up at the start is not consumed, while Down is.
        assertFalse(key(KeyEvent.KEYCODE_DPAD_UP))
        assertTrue(key(KeyEvent.KEYCODE_DPAD_DOWN))
        // Waits 250 ms so the next Down is not swallowed by the D-pad throttle.
        Thread.sleep(250)
        focus(view(R.id.programguide_day_filter))
        // Down from the day filter jumps focus into the grid.
        assertTrue(key(KeyEvent.KEYCODE_DPAD_DOWN))
        assertTrue(fragment.programGuideGrid.hasFocus())

        view(R.id.epg_options).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        focus(view(R.id.cl_day_filter))
        // With the sidebar open, Right from the day filter is consumed and the sidebar stays open;
        // Left is consumed and closes it.
        assertTrue(key(KeyEvent.KEYCODE_DPAD_RIGHT) && fragment.checkSidebarIsOpen())
        assertTrue(key(KeyEvent.KEYCODE_DPAD_LEFT) && !fragment.checkSidebarIsOpen())
        focus(view(R.id.epg_options))
        // Left from the options button is not consumed.
        assertFalse(key(KeyEvent.KEYCODE_DPAD_LEFT))
    }

    @Test
    fun aPickPlaysFullScreenUntilBack() {
        start()
        SampleData.find(fragment.programGuideGrid, "News One").performClick()
        // Clicking a channel plays it full screen, and the player view shows the channel name and
        // its current programme on two lines.
        assertTrue(activity.fullScreen() && activity.isChannelPlaying)
        assertEquals("News One\nNow 1", (view(R.id.epg_player) as TextView).text.toString())
        // Up released during playback is not consumed.
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, null))
        // Back leaves full screen and hides the player but does not finish the activity.
        assertTrue(key(KeyEvent.KEYCODE_BACK))
        assertFalse(activity.fullScreen() || activity.isFinishing)
        assertEquals(View.GONE, view(R.id.epg_player).visibility)
    }

    @Test
    fun dayAndTimeOfDayDialogsShowTheirChoiceWithAShadowBehind() {
        start()
        activity.showProgramGuideDateDialog()
        // The shadow view is shown only while a filter dialog is up, and it is hidden again once a
        // choice is made.
        assertEquals(View.VISIBLE, view(R.id.epg_shadow).visibility)
        // Picks day index 5. The jump-to-live test shows that index 3 is the current day, around
        // which all sample programmes lie, so only the News One label is left in the grid.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5)
        waitLoaded()
        assertEquals(View.GONE, view(R.id.epg_shadow).visibility)
        assertEquals(5, activity.getCurrentlySelectedEPGDaysFilterIndex())
        assertEquals(activity.getProgramGuideSelectedDate(), (view(R.id.programguide_day_filter) as TextView).text)
        assertEquals(listOf("News One"), grid)

        activity.setCurrentlySelectedEPGDaysFilterIndex(3)
        // (current + 2) % 4 always picks a different one of the four time-of-day choices: from 3
        // it gives 1, and from 0 it gives 2.
        val other = (activity.getCurrentlySelectedEPGTimeOfDayFilterIndex() + 2) % 4
        activity.showProgramGuideTimeOfDayDialog()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(other)
        waitLoaded()
        assertEquals(other, activity.getCurrentlySelectedEPGTimeOfDayFilterIndex())
        assertEquals(activity.getProgramGuideSelectedTimeOfDay(), (view(R.id.programguide_time_of_day_filter) as TextView).text)
        assertEquals(listOf("News One"), grid)
    }

    @Test
    fun jumpToLiveHidesTheSidebarAndFocusesTheProgrammeOnNow() {
        start()
        // Starts from day 0, so jumping to live must move the day back to index 3.
        activity.setCurrentlySelectedEPGDaysFilterIndex(0)
        waitLoaded()
        view(R.id.epg_options).performClick()
        view(R.id.cl_jump_to_live).performClick()
        waitLoaded()
        // One more idle so that focus, which is set after the reload, can land.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(fragment.checkSidebarIsOpen())
        assertEquals(3, activity.getCurrentlySelectedEPGDaysFilterIndex())
        // Focus ends on the cell whose programme is on now.
        assertTrue((fragment.programGuideGrid.findFocus() as TextView).text.endsWith("Now 1"))
    }
}
