/*
 * Holds the guide state for its host TVGuideActivity: the category, a day index out of seven, a
 * six-hour time-of-day slice and the loaded rows. Every change of category, day or slice goes
 * through loadGuide. loadGuide works out the window, cancels any load still running, reads the
 * channels and their programmes on the IO dispatcher, then swaps the rows and notifies the grid.
 * The filter dialogs pass each pick to the activity's setters. The activity calls the public
 * methods here for back keys, the sidebar, focus and the loader. play marks both this fragment and
 * the activity as playing.
 */
package com.cytarel.ttgstreamzbox.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytarel.ttgstreamzbox.R
import com.cytarel.ttgstreamzbox.activity.TVGuideActivity
import com.cytarel.ttgstreamzbox.adapter.TextItemAdapter
import com.cytarel.ttgstreamzbox.adapter.textCell
import com.cytarel.ttgstreamzbox.model.EPGProgrammeModel
import com.cytarel.ttgstreamzbox.model.LiveStreamsDBModel
import com.cytarel.ttgstreamzbox.utils.AppConst
import com.cytarel.ttgstreamzbox.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The programme guide of one live category ("0" all channels, "-1" the live favourites): a row a
 * channel with its programmes in the chosen day and time of day. A pick plays the channel full
 * screen in a player stand-in, as rendering video is a device's work.
 */
class EpgFragment : Fragment(R.layout.fragment_epg) {
    /**
     * Null or "0" loads every live channel, and "-1" loads the live favourites list. It is set
     * from the arguments and by userChangedCategory.
     */
    private var categoryId: String? = null
    private var categoryName: String? = null
    lateinit var programGuideGrid: RecyclerView
    private lateinit var dayFilter: TextView
    private lateinit var timeOfDayFilter: TextView
    private lateinit var optionsButton: View
    private lateinit var optionsSidebar: View
    private lateinit var shadow: View
    private lateinit var loader: View
    private lateinit var player: TextView
    private lateinit var timesOfDay: Array<String>
    /**
     * An index into the seven days, where 3 is today and 0 is three days before.
     */
    private var selectedDayIndex = TODAY_INDEX
    /**
     * An index into epg_time_of_day, equal to the current hour divided by six. For example, 14:00
     * gives 2. It is computed once, when the fragment is constructed.
     */
    private var selectedTimeOfDayIndex = currentTimeOfDay()
    /**
     * Formats epoch milliseconds in the device's time zone, so a programme start shows as hours
     * and minutes.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Each channel paired with its programmes in the current window. Each load replaces the whole
     * list, and GridAdapter reads it.
     */
    private val rows = ArrayList<Pair<LiveStreamsDBModel, List<EPGProgrammeModel>>>()
    /**
     * The load in flight. It is cancelled when a newer load starts, so an older result cannot
     * replace a newer one.
     */
    private var loadJob: Job? = null
    /**
     * play sets this and onBackPress clears it. onKeyDown reads it to decide whether to consume
     * Back.
     */
    var isPlayerInFullScreen = false
        private set

    companion object {
        /** The days filter lists three days before today, today and three days after. */
        private const val TODAY_INDEX = 3
        private const val DAYS = 7
        private const val HOUR = 3_600_000L
        /**
         * Six-hour slices give currentTimeOfDay indexes 0 to 3, with index 3 starting at 18:00.
         */
        private const val TIME_OF_DAY_HOURS = 6

        /**
         * The category is stored in the arguments so it survives recreation, and onViewCreated
         * reads it back.
         */
        fun newInstance(categoryId: String?, categoryName: String?) = EpgFragment().apply {
            arguments = Bundle().apply {
                putString(TVGuideActivity.SELECTED_CATEGORY_ID, categoryId)
                putString(TVGuideActivity.SELECTED_CATEGORY_NAME, categoryName)
            }
        }

        private fun currentTimeOfDay() = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / TIME_OF_DAY_HOURS
    }

    /**
     * Throws when the fragment is not attached or the host is not TVGuideActivity.
     */
    private val guide get() = requireActivity() as TVGuideActivity

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        categoryId = requireArguments().getString(TVGuideActivity.SELECTED_CATEGORY_ID)
        categoryName = requireArguments().getString(TVGuideActivity.SELECTED_CATEGORY_NAME)
        timesOfDay = resources.getStringArray(R.array.epg_time_of_day)
        programGuideGrid = view.findViewById(R.id.programme_guide_grid)
        dayFilter = view.findViewById(R.id.programguide_day_filter)
        timeOfDayFilter = view.findViewById(R.id.programguide_time_of_day_filter)
        optionsButton = view.findViewById(R.id.epg_options)
        optionsSidebar = view.findViewById(R.id.options_sidebar)
        shadow = view.findViewById(R.id.epg_shadow)
        loader = view.findViewById(R.id.epg_loader)
        player = view.findViewById(R.id.epg_player)

        dayFilter.setOnClickListener { showEPGDaysDialog() }
        timeOfDayFilter.setOnClickListener { showEPGTimeOfDayDialog() }
        // Opening the sidebar moves focus into it, onto the jump-to-live entry.
        optionsButton.setOnClickListener {
            optionsSidebar.visibility = View.VISIBLE
            view.findViewById<View>(R.id.cl_jump_to_live).requestFocus()
        }
        view.findViewById<View>(R.id.cl_jump_to_live).setOnClickListener { guide.autoScrollToCurrentProgram() }
        view.findViewById<View>(R.id.cl_day_filter).setOnClickListener { guide.showProgramGuideDateDialog() }
        view.findViewById<View>(R.id.cl_time_of_day).setOnClickListener { guide.showProgramGuideTimeOfDayDialog() }
        // The categories come from the activity, and a null list shows none. A click passes the
        // chosen category's ID and name to handleCategoryClick, using the same list the labels
        // were built from.
        val categories = guide.liveListDetailAvailable.orEmpty()
        view.findViewById<RecyclerView>(R.id.rv_epg_categories).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = TextItemAdapter(categories.map { "${it.liveStreamCategoryName} (${it.liveStreamCounter})" }) {
                guide.handleCategoryClick(categories[it].liveStreamCategoryID, categories[it].liveStreamCategoryName)
            }
        }
        programGuideGrid.layoutManager = LinearLayoutManager(context)
        programGuideGrid.adapter = GridAdapter()
        loadGuide()
    }

    fun userChangedCategory(selectedCategoryID: String?, selectedCategoryName: String?) {
        categoryId = selectedCategoryID
        categoryName = selectedCategoryName
        loadGuide()
    }

    /** Shows the loader and reads the channels with their programmes in the chosen window. */
    private fun loadGuide(afterLoad: () -> Unit = {}) {
        dayFilter.text = getProgramGuideSelectedDate()
        timeOfDayFilter.text = getProgramGuideSelectedTimeOfDay()
        loader.visibility = View.VISIBLE
        // For example, day index 4 (tomorrow) and slice 3 give from = tomorrow 00:00 + 3 × 6 h =
        // 18:00 and to = 24:00.
        val from = dayStart(selectedDayIndex) + selectedTimeOfDayIndex * TIME_OF_DAY_HOURS * HOUR
        val to = from + TIME_OF_DAY_HOURS * HOUR
        loadJob?.cancel()
        // The view lifecycle's scope drops the load when the view is destroyed, so the load never
        // touches views that no longer exist.
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            val loaded = withContext(Dispatchers.IO) {
                val db = Common.liveStreamDBHandler
                // "-1" uses the in-memory live favourites list. Any other ID, including null, goes
                // to getStreams, where null and "0" mean every channel.
                val channels = if (categoryId == "-1") AppConst.liveFavouritesList else db?.getStreams("live", categoryId).orEmpty()
                // Makes one programme query per channel, so 50 channels make 50 queries inside
                // this single IO block.
                channels.map { it to db?.getProgrammes(it.streamId, from, to).orEmpty() }
            }
            // The rows are replaced on the main thread only after the IO block has finished, so
            // GridAdapter never sees a half-filled list.
            rows.clear()
            rows.addAll(loaded)
            programGuideGrid.adapter?.notifyDataSetChanged()
            loader.visibility = View.GONE
            // afterLoad runs only when this load was not cancelled, and by then the new rows have
            // already been notified.
            afterLoad()
        }
    }

    /**
     * Each row is a horizontal LinearLayout that is rebuilt on every bind, with the channel cell
     * first and then one cell per programme. Every cell plays the row's channel.
     */
    private inner class GridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LinearLayout(parent.context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = holder.itemView as LinearLayout
            val (channel, programmes) = rows[position]
            // Rows are recycled, so without this a row would keep the previous channel's cells.
            row.removeAllViews()
            row.addView(textCell(row.context, channel.name).apply { setOnClickListener { play(channel) } })
            for (programme in programmes) {
                val text = "${timeFormat.format(programme.start)} ${programme.title}"
                row.addView(textCell(row.context, text).apply {
                    // The tag holds the programme so that autoScrollToBestProgramme can find the
                    // cell of the programme on now.
                    tag = programme
                    setOnClickListener { play(channel) }
                })
            }
        }

        override fun getItemCount() = rows.size
    }

    private fun play(channel: LiveStreamsDBModel) {
        val now = System.currentTimeMillis()
        // The one-millisecond window from now to now + 1 finds the programme airing now. When
        // there is none the title is null and shows as an empty string.
        val onNow = Common.liveStreamDBHandler?.getProgrammes(channel.streamId, now, now + 1)?.firstOrNull()?.title
        player.text = getString(R.string.now_playing, channel.name, onNow.orEmpty())
        player.visibility = View.VISIBLE
        isPlayerInFullScreen = true
        guide.isChannelPlaying = true
    }

    /** Leaves full screen back to the guide. */
    fun onBackPress() {
        player.visibility = View.GONE
        isPlayerInFullScreen = false
        programGuideGrid.requestFocus()
    }

    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed only while the player is full screen. Otherwise false leaves Back to
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && isPlayerInFullScreen) {
            onBackPress()
            return true
        }
        return false
    }

    fun onKeyUp(keyCode: Int, event: KeyEvent?) = false

    fun checkSidebarIsOpen() = optionsSidebar.visibility == View.VISIBLE

    fun hideOptionsSidebar(requestFocus: Boolean) {
        optionsSidebar.visibility = View.GONE
        if (requestFocus) optionsButton.requestFocus()
    }

    /** True while focus is in the grid below its first row. */
    fun shouldResetFocusToTop(): Boolean {
        // Finds the grid item that holds the focused view, and returns false when focus is outside
        // the grid.
        val item = programGuideGrid.findFocus()?.let { programGuideGrid.findContainingItemView(it) } ?: return false
        // For example, focus in the third row (position 2) gives true, and focus in the first row
        // gives false.
        return programGuideGrid.getChildAdapterPosition(item) > 0
    }

    /**
     * Scrolls back to the first row and moves focus up to the day filter.
     */
    fun resetFocusToTop() {
        programGuideGrid.scrollToPosition(0)
        dayFilter.requestFocus()
    }

    fun showShadowBehindDialog() {
        shadow.visibility = View.VISIBLE
    }

    fun hideShadowBehindDialog() {
        shadow.visibility = View.GONE
    }

    fun checkLoaderisVisible() = loader.visibility == View.VISIBLE

    /**
     * Returns midnight of today in the device's time zone, shifted by the index. For example,
     * index 1 gives the midnight two days ago, and Calendar carries the shift across months.
     */
    private fun dayStart(index: Int) = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        add(Calendar.DAY_OF_MONTH, index - TODAY_INDEX)
    }.timeInMillis

    /**
     * A new formatter on each call gives a locale-dependent label of weekday, day and month.
     */
    private fun dayLabel(index: Int) = SimpleDateFormat("EEE dd MMM", Locale.getDefault()).format(dayStart(index))

    fun getProgramGuideSelectedDate() = dayLabel(selectedDayIndex)

    fun getProgramGuideSelectedTimeOfDay() = timesOfDay[selectedTimeOfDayIndex]

    fun getCurrentlySelectedEPGDaysFilterIndex() = selectedDayIndex

    /**
     * Each setter reloads the guide, so setting the same index again still reloads it.
     */
    fun setCurrentlySelectedEPGDaysFilterIndex(selectedIndex: Int) {
        selectedDayIndex = selectedIndex
        loadGuide()
    }

    fun getCurrentlySelectedEPGTimeOfDayFilterIndex() = selectedTimeOfDayIndex

    fun setCurrentlySelectedEPGTimeOfDayFilterIndex(filterIndex: Int) {
        selectedTimeOfDayIndex = filterIndex
        loadGuide()
    }

    /**
     * Shows seven labels for indexes 0 to 6. The pick goes to the activity's setter, not straight
     * to this fragment's.
     */
    fun showEPGDaysDialog() = showFilterDialog((0 until DAYS).map(::dayLabel), selectedDayIndex, guide::setCurrentlySelectedEPGDaysFilterIndex)

    fun showEPGTimeOfDayDialog() =
        showFilterDialog(timesOfDay.toList(), selectedTimeOfDayIndex, guide::setCurrentlySelectedEPGTimeOfDayFilterIndex)

    /** A dialog of choices with the shadow behind it; a pick is handed to onPick. */
    private fun showFilterDialog(items: List<String>, checked: Int, onPick: (Int) -> Unit) {
        // The shadow stays up while the dialog is shown. The dismiss listener hides it on every
        // dismissal, whether or not a pick was made.
        val activity = guide
        activity.showShadowBehindDialog()
        AlertDialog.Builder(activity)
            .setSingleChoiceItems(items.toTypedArray(), checked) { dialog, which ->
                dialog.dismiss()
                onPick(which)
            }
            .setOnDismissListener { activity.hideShadowBehindDialog() }
            .show()
    }

    /** Today and the time of day of now are chosen, and focus goes to the programme on now. */
    fun autoScrollToBestProgramme() {
        // Both indexes are reset before loading, so the window becomes today's slice that contains
        // now.
        selectedDayIndex = TODAY_INDEX
        selectedTimeOfDayIndex = currentTimeOfDay()
        loadGuide {
            val now = System.currentTimeMillis()
            // Finds the first row with a programme on now. The result is -1 when there is none,
            // and then nothing scrolls.
            val position = rows.indexOfFirst { (_, programmes) -> programmes.any { it.isOn(now) } }
            if (position >= 0) {
                programGuideGrid.scrollToPosition(position)
                // post waits until the scroll's layout has run, because the row's view holder may
                // not exist before then.
                programGuideGrid.post {
                    val row = programGuideGrid.findViewHolderForAdapterPosition(position)?.itemView as? ViewGroup
                    // Focus goes to the first cell whose tagged programme is on now. The channel
                    // cell has no tag, so it is never chosen.
                    row?.let { (0 until it.childCount).map(it::getChildAt).firstOrNull { view -> (view.tag as? EPGProgrammeModel)?.isOn(now) == true }?.requestFocus() }
                }
            }
        }
    }
}
