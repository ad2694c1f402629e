/*
 * Shows a TV programme guide: on an IO thread it loads live categories from the local database
 * handler, puts an "All" and a "Favourites" entry in front of them, picks a starting category and
 * places an EpgFragment tagged "epg_fragment" into fragment_container. Almost every other method
 * finds that fragment by its tag and hands the work to it. Many wrap this in try/catch, so before
 * the fragment exists (or when the app type is M3U) they do nothing or return a default. Key and
 * back handling branch on fullScreen(): in full screen, events go to the fragment. Otherwise the
 * activity throttles D-pad up/down, moves focus from the filter bars into the guide grid and
 * closes the options sidebar on left or right, depending on layout direction.
 */
package com.cytarel.ttgstreamzbox.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.window.OnBackInvokedDispatcher
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.cytarel.ttgstreamzbox.R
import com.cytarel.ttgstreamzbox.databinding.ActivityTvguideBinding
import com.cytarel.ttgstreamzbox.fragment.EpgFragment
import com.cytarel.ttgstreamzbox.model.LiveStreamCategoryIdDBModel
import com.cytarel.ttgstreamzbox.utils.AppConst
import com.cytarel.ttgstreamzbox.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TVGuideActivity : BaseActivity() {

    private var loginSharedPreferences: SharedPreferences? = null
    var ref: DatabaseReference? = null
    /**
     * Time in milliseconds of the last accepted D-pad up or down press; both directions share it,
     * so an up followed quickly by a down is also throttled.
     */
    private var DPADLastPressTime: Long = 0
    /**
     * Minimum gap in milliseconds between accepted up/down presses, e.g. last press at 1000 and
     * next at 1200 gives 200 < 250 so it is consumed, while one at 1260 is accepted.
     */
    private val DpadPauseTime = 250
    /**
     * Holds the category list after the two leading entries are inserted; after a successful load
     * it is the same list object as liveListDetail.
     */
    var liveListDetailAvailable: ArrayList<LiveStreamCategoryIdDBModel>? = null
    private var liveStreamSelectedCategoryID: String? = null
    private var liveStreamSelectedCategoryName: String? = null
    /**
     * Reset to false on create and on every category change; nothing in this class reads it.
     */
    var isChannelPlaying = false
    /**
     * Raw category list from the database handler, changed in place by the inserts at indices 0
     * and 1.
     */
    internal var liveListDetail: ArrayList<LiveStreamCategoryIdDBModel>? = null
    private var binding: ActivityTvguideBinding? = null

    companion object {
        const val SELECTED_CATEGORY_ID = "SELECTED_CATEGORY_ID"
        const val SELECTED_CATEGORY_NAME = "SELECTED_CATEGORY_NAME"
    }

    /**
     * Written through shouldBlockLeftRightDPADEvent(Boolean); onKeyDown here does not consult it.
     */
    var shouldBlockLeftRightDPADEvent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTvguideBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        loginSharedPreferences =
            getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        isChannelPlaying = false

        // If Firebase is not available the exception is swallowed and ref stays null, so users of
        // ref must handle null.
        try {
            ref = FirebaseDatabase.getInstance().reference
        } catch (e: java.lang.Exception) {
        }

        AppConst.shouldAnimateFragmentOnResume = false
        loadCategoriesFromDB()
        handleBackPress()
    }

    /**
     * From API 33 the back gesture arrives through this callback; on older versions back is seen
     * in onKeyDown as KEYCODE_BACK.
     */
    private fun handleBackPress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                // In full screen the fragment handles back (for example to leave the player);
                // otherwise the activity's own back order applies.
                if (fullScreen()) {
                    onBackPressInActivity()
                } else {
                    backPressed()
                }
            }
        }
    }

    /**
     * Back is handled in priority order: close an open sidebar, else reset focus to the top if the
     * fragment asks for it, else finish. Each earlier step returns so that only one action runs
     * per press, and any exception is swallowed, leaving the activity open.
     */
    private fun backPressed() {
        try {
            if (supportFragmentManager.findFragmentByTag("epg_fragment") != null) {
                if ((supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).checkSidebarIsOpen()) {
                    (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).hideOptionsSidebar(
                        true
                    )
                    return
                }

                if ((supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).shouldResetFocusToTop()) {
                    resetFocusToTop()
                    return
                }
            }

            finish()
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Runs the database work on Dispatchers.IO, then returns to the main thread to pick a category
     * and add the fragment; the fragment therefore exists only after this coroutine finishes.
     */
    private fun loadCategoriesFromDB() {
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                try {
                    // Clears the list from any earlier load; since it is the same object as the
                    // old liveListDetail, that list is emptied too.
                    if (liveListDetailAvailable != null) {
                        liveListDetailAvailable!!.clear()
                    }

                    liveListDetail = Common.liveStreamDBHandler?.allliveCategories
                    val liveStreamsCount =
                        Common.liveStreamDBHandler?.getStreamsCount("live")!!

                    val liveStreamCategoryIdDBModelAll = LiveStreamCategoryIdDBModel()
                    val liveStreamCategoryIdDBModelFavourites =
                        LiveStreamCategoryIdDBModel()

                    // The ID "0" marks the "All" entry, and its counter is the total number of
                    // live streams.
                    liveStreamCategoryIdDBModelAll.liveStreamCategoryID = "0"
                    liveStreamCategoryIdDBModelAll.liveStreamCategoryName =
                        resources.getString(R.string.all)
                    liveStreamCategoryIdDBModelAll.liveStreamCounter = liveStreamsCount

                    // The ID "-1" marks the "Favourites" entry, and its counter is the size of the
                    // in-memory favourites list.
                    liveStreamCategoryIdDBModelFavourites.liveStreamCategoryID = "-1"
                    liveStreamCategoryIdDBModelFavourites.liveStreamCategoryName =
                        resources.getString(R.string.favourites)
                    liveStreamCategoryIdDBModelFavourites.liveStreamCounter =
                        AppConst.liveFavouritesList.size

                    // Inserting at 0 and then 1 puts real categories from index 2 on; if
                    // allliveCategories was null, both adds are skipped and
                    // liveListDetailAvailable becomes null.
                    liveListDetail?.add(0, liveStreamCategoryIdDBModelAll)
                    liveListDetail?.add(1, liveStreamCategoryIdDBModelFavourites)
                    liveListDetailAvailable = liveListDetail
                } catch (e: java.lang.Exception) {
                }
            }

            // For the M3U app type, this block never adds the guide fragment.
            if (Common.getCurrentAPPType(this@TVGuideActivity) != AppConst.TYPE_M3U) {
                if (liveListDetailAvailable != null && liveListDetailAvailable!!.isNotEmpty()) {
                    //0 is for all, -1 for favs
                    //pick the first real category after these two when there is one
                    if ((liveListDetailAvailable?.size ?: 0) > 2) {
                        // For example, a size of 5 picks index 2, the first real category; a size
                        // of 2 (no real categories) falls back to "All" with ID "0".
                        liveStreamSelectedCategoryID = liveListDetailAvailable?.get(2)?.liveStreamCategoryID
                        liveStreamSelectedCategoryName = liveListDetailAvailable?.get(2)?.liveStreamCategoryName
                    } else {
                        liveStreamSelectedCategoryID = liveListDetailAvailable?.get(0)?.liveStreamCategoryID
                        liveStreamSelectedCategoryName = liveListDetailAvailable?.get(0)?.liveStreamCategoryName
                    }

                    //show programme guide in the fragment container
                    loadEPGFragment()
                }
            }
        }
    }

    /**
     * replace() drops any earlier fragment in the container, and the "epg_fragment" tag is what
     * every lookup in this class depends on.
     */
    private fun loadEPGFragment() {
        supportFragmentManager.beginTransaction().replace(
            R.id.fragment_container,
            EpgFragment.newInstance(
                liveStreamSelectedCategoryID,
                liveStreamSelectedCategoryName
            ),
            "epg_fragment"
        ).commit()
    }

    /**
     * Has no try/catch, so it needs the fragment to be present.
     */
    fun showShadowBehindDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).showShadowBehindDialog()
    }

    fun hideShadowBehindDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).hideShadowBehindDialog()
    }

    fun shouldBlockLeftRightDPADEvent(shouldBlockDPAD: Boolean) {
        shouldBlockLeftRightDPADEvent = shouldBlockDPAD
    }

    /**
     * Stores the new selection so it is kept, then tells the fragment to reload; if the fragment
     * is missing, only the stored fields change.
     */
    fun handleCategoryClick(
        selectedCategoryID: String?,
        selectedCategoryName: String?
    ) {
        this.liveStreamSelectedCategoryID = selectedCategoryID
        this.liveStreamSelectedCategoryName = selectedCategoryName
        isChannelPlaying = false

        try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).userChangedCategory(
                selectedCategoryID,
                selectedCategoryName
            )
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * When no branch returns, execution reaches super.onKeyDown at the end.
     */
    @SuppressLint("GestureBackNavigation")
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (fullScreen()) {
            // user is in full screen, do work and send events to the epg fragment
            try {
                return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).onKeyDown(
                    keyCode,
                    event
                )
            } catch (e: java.lang.Exception) {
            }
        } else {
            //  handle the following events
            when (keyCode) {
                // backPressed() runs, and the when then ends, so KEYCODE_BACK also reaches
                // super.onKeyDown.
                KeyEvent.KEYCODE_BACK -> backPressed()
                KeyEvent.KEYCODE_DPAD_UP -> {
                    if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                        return true
                    }

                    DPADLastPressTime = System.currentTimeMillis()
                    // Returning false leaves focus movement to the normal view system.
                    return false
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                        return true
                    }
                    DPADLastPressTime = System.currentTimeMillis()

                    try {
                        // When focus is on the day or time-of-day filter, down moves it into the
                        // guide grid, and the key is consumed even if the grid is null.
                        if (currentFocus != null && currentFocus!!.id == R.id.programguide_day_filter
                            || currentFocus != null && currentFocus!!.id == R.id.programguide_time_of_day_filter
                        ) {
                            if ((supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).programGuideGrid != null) {
                                (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).programGuideGrid.requestFocus()
                            }
                        } else {
                            return false
                        }
                        return true
                    } catch (e: java.lang.Exception) {
                        return false
                    }
                }

                // With focus on jump-to-live or one of the filter controls, left is always
                // consumed so focus cannot leave; in a left-to-right locale it also closes an open
                // sidebar.
                KeyEvent.KEYCODE_DPAD_LEFT -> try {
                    if (currentFocus != null && currentFocus!!.id == R.id.cl_jump_to_live
                        || currentFocus != null && currentFocus!!.id == R.id.cl_day_filter
                        || currentFocus != null && currentFocus!!.id == R.id.cl_time_of_day
                    ) {
                        if (!Common.isSelectedLocaleRTL(this)) {
                            if ((supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).checkSidebarIsOpen()) {
                                (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).hideOptionsSidebar(
                                    true
                                )
                            }
                        }
                        return true
                    } else {
                        return false
                    }
                } catch (e: java.lang.Exception) {
                    return false
                }

                // Mirror of the left case: right closes the sidebar only when the locale is
                // right-to-left.
                KeyEvent.KEYCODE_DPAD_RIGHT -> try {
                    if (currentFocus != null && currentFocus!!.id == R.id.cl_jump_to_live
                        || currentFocus != null && currentFocus!!.id == R.id.cl_day_filter
                        || currentFocus != null && currentFocus!!.id == R.id.cl_time_of_day
                    ) {
                        if (Common.isSelectedLocaleRTL(this)) {
                            if ((supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).checkSidebarIsOpen()) {
                                (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).hideOptionsSidebar(
                                    true
                                )
                            }
                        }
                        return true
                    } else {
                        return false
                    }
                } catch (e: java.lang.Exception) {
                    return false
                }
            }
        }

        // Reached for keys not listed above, after back, and in full screen when the fragment call
        // throws.
        return super.onKeyDown(keyCode, event)
    }

    fun onBackPressInActivity() {
        try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).onBackPress()
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Returns false when the fragment is missing or the cast fails, so callers treat "no guide" as
     * "not full screen".
     */
    fun fullScreen(): Boolean {
        try {
            return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).isPlayerInFullScreen
        } catch (e: java.lang.Exception) {

        }
        return false
    }

    fun setCurrentlySelectedEPGDaysFilterIndex(selectedIndex: Int) {
        try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).setCurrentlySelectedEPGDaysFilterIndex(
                selectedIndex
            )
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Defaults to index 0 when the fragment cannot be reached.
     */
    fun getCurrentlySelectedEPGDaysFilterIndex(): Int {
        var selectedFilterIndex = 0
        try {
            selectedFilterIndex =
                (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).getCurrentlySelectedEPGDaysFilterIndex()
        } catch (e: java.lang.Exception) {
        }
        return selectedFilterIndex
    }

    fun setCurrentlySelectedEPGTimeOfDayFilterIndex(filterIndex: Int) {
        try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).setCurrentlySelectedEPGTimeOfDayFilterIndex(
                filterIndex
            )
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Like the day filter getter, this falls back to 0 on any exception.
     */
    fun getCurrentlySelectedEPGTimeOfDayFilterIndex(): Int {
        var selectedFilterIndex = 0
        try {
            selectedFilterIndex =
                (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).getCurrentlySelectedEPGTimeOfDayFilterIndex()
        } catch (e: java.lang.Exception) {
        }
        return selectedFilterIndex
    }

    /**
     * Unlike the setters, this has no try/catch, so the fragment must already be added.
     */
    fun showProgramGuideDateDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).showEPGDaysDialog()
    }

    fun showProgramGuideTimeOfDayDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).showEPGTimeOfDayDialog()
    }

    /**
     * Throws if the fragment is absent, since it has no try/catch or default value.
     */
    fun getProgramGuideSelectedDate(): String {
        return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).getProgramGuideSelectedDate()
    }

    fun getProgramGuideSelectedTimeOfDay(): String {
        return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).getProgramGuideSelectedTimeOfDay()
    }

    /**
     * Returns false if the fragment is missing or the call throws.
     */
    fun checkLoaderisVisible(): Boolean {
        try {
            return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).checkLoaderisVisible()
        } catch (e: java.lang.Exception) {
        }
        return false
    }

    /**
     * Outside full screen every key-up is consumed without calling super; in full screen the
     * fragment's result is used, and true is returned if that call throws.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // if user is in full-screen, pass the KeyUp events to EPG fragment for further handling
        if (fullScreen()) {
            try {
                return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).onKeyUp(
                    keyCode,
                    event
                )
            } catch (e: java.lang.Exception) {
            }
        }
        return true
    }

    /**
     * Reached only from backPressed, after the fragment has been confirmed present.
     */
    private fun resetFocusToTop() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).resetFocusToTop()
    }

    /**
     * Closes the sidebar first (passing false), then scrolls the grid to the programme chosen by
     * the fragment.
     */
    fun autoScrollToCurrentProgram() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).hideOptionsSidebar(
            false
        )
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).autoScrollToBestProgramme()
    }
}
