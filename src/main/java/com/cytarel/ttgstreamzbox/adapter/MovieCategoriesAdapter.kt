/*
 * Drives the movie dashboard's vertical list of category rows. Each row shows a title with a count
 * and a horizontally scrolling DpadRecyclerView of posters, backed by its own MoviePosterAdapter.
 * A row whose liveStreamCategoryID is "-1" is the favorites row, and the insert, refresh and
 * remove methods look for it only at index 0, so it is kept first. Those methods change the shared
 * categoriesList in place and then notify this adapter. When the context is a DashboardTVActivity,
 * they also call back into it so its top picks, continue watching and per-category poster rows
 * redraw. Which notifications fire depends on the mode argument, the resumedFrom string or
 * AppConst.isMoviesFragmentResumedFrom.
 */
package com.cytarel.ttgstreamzbox.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.DatabaseReference
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.cytarel.ttgstreamzbox.R
import com.cytarel.ttgstreamzbox.activity.DashboardTVActivity
import com.cytarel.ttgstreamzbox.database.LiveStreamDBHandler
import com.cytarel.ttgstreamzbox.model.MoviesModelClass
import com.cytarel.ttgstreamzbox.utils.AppConst
import com.cytarel.ttgstreamzbox.utils.Common

/**
 * categoriesList is changed in place by this adapter. posterBGColorPalleteView, lifecycleScope,
 * liveStreamDBHandler, firebaseDBReference and rootNode are only handed on to each row's
 * MoviePosterAdapter. context also chooses the layout direction, formats titles and receives the
 * dashboard callbacks.
 */
class MovieCategoriesAdapter(
    private val context: Context,
    private val categoriesList: ArrayList<MoviesModelClass>,
    private val posterBGColorPalleteView: View,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String
) : RecyclerView.Adapter<MovieCategoriesAdapter.ViewHolder>() {

    /**
     * The container, title and inner poster list are shown or hidden together, so a category with
     * no movies collapses completely.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mainRecyclerView: DpadRecyclerView = itemView.findViewById(R.id.mainRecyclerView)
        var categoryName: TextView = itemView.findViewById(R.id.category_name)
        var rootContainer: ConstraintLayout = itemView.findViewById(R.id.rootContainer)

    }

    /**
     * The view type is ignored: every row uses the same layout, and the mirrored variant is chosen
     * when the selected locale is right-to-left.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return if (Common.isSelectedLocaleRTL(context)) ViewHolder(LayoutInflater.from(context).inflate(R.layout.poster_layout_rtl, parent, false)) else ViewHolder(LayoutInflater.from(context).inflate(R.layout.poster, parent, false))

    }

    /**
     * Each bind builds a new MoviePosterAdapter and reconfigures the inner list from scratch,
     * passing the row's currentIndexPosition to the poster adapter. Any exception thrown while
     * binding is caught, and the bind ends at that point.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Empty categories still hold a position in the list but are bound with GONE views, so
            // they take no space on screen.
            if (categoriesList[position].moviesList.size > 0) {
                // A recycled holder may have been hidden for an empty category.
                holder.rootContainer.visibility = View.VISIBLE
                holder.categoryName.visibility = View.VISIBLE
                holder.mainRecyclerView.visibility = View.VISIBLE

                // The RTL format string takes the count first and the name second, and the LTR one
                // the reverse. For the favorites row ("-1") the count is the live list size;
                // otherwise it is the stored liveStreamCounter, or 0 when that is null. Example: a
                // favorites row holding 4 movies shows 4 whatever its counter says.
                if (Common.isSelectedLocaleRTL(context)) {
                    holder.categoryName.text = context.getString(R.string.vod_title_count_rtl,
                        when {
                            categoriesList[position].liveStreamCategoryID == "-1" -> categoriesList[position].moviesList.size
                            else -> categoriesList[position].liveStreamCounter ?: 0
                        }.toString(),
                        categoriesList[position].liveStreamCategoryName
                    )
                }
                else {
                    holder.categoryName.text = context.getString(R.string.vod_title_count,
                        categoriesList[position].liveStreamCategoryName,
                        when {
                            categoriesList[position].liveStreamCategoryID == "-1" -> categoriesList[position].moviesList.size
                            else -> categoriesList[position].liveStreamCounter ?: 0
                        }.toString(),

                        )

                }

                // Lays out extra space before the first visible poster equal to half the inner
                // list's width, read at layout time, and none after the last. For example, a 1920
                // px wide row keeps 960 px of posters laid out on the start side.
                holder.mainRecyclerView.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                    override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                        return holder.mainRecyclerView.width / 2
                    }

                    override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                        return 0
                    }
                })

                // Unlike the header, this label always uses liveStreamCounter, formatted as the
                // name followed by the counter in parentheses.
                val posterAdapter = MoviePosterAdapter(
                    context,
                    categoriesList[position].moviesList,
                    posterBGColorPalleteView,
                    categoriesList[position].currentIndexPosition!!,
                    liveStreamDBHandler,
                    lifecycleScope,
                    firebaseDBReference,
                    rootNode,
                    "${categoriesList[position].liveStreamCategoryName} (${categoriesList[position].liveStreamCounter})"
                )

                // Aligns the focused poster against the MIN edge of the row, with an offset from
                // Common.convertPixeltoDp(35, context) and a fraction of 0.45.
                val gridConfiguration = ParentAlignment(
                    ParentAlignment.Edge.MIN,
                    Common.convertPixeltoDp(35, context),
                    0.45f,
                    true,
                    false
                )
                holder.mainRecyclerView.setParentAlignment(gridConfiguration, true)


                // Every smooth scroll of the row lasts a fixed 200 ms at constant speed, whatever
                // the distance dx and dy. One LinearInterpolator is shared by all scrolls set up
                // in this bind.
                val interpolator = LinearInterpolator()
                holder.mainRecyclerView.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
                    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                        return 200
                    }

                    override fun configSmoothScrollByInterpolator(
                        dx: Int,
                        dy: Int
                    ): Interpolator? {
                        return interpolator
                    }

                })


                // Keeps D-pad focus inside the row at both ends, so pressing past the first or
                // last poster does not move focus to a neighbouring view.
                holder.mainRecyclerView.setFocusOutAllowed(false, false)

                holder.mainRecyclerView.adapter = posterAdapter

            } else {
                holder.rootContainer.visibility = View.GONE
                holder.categoryName.visibility = View.GONE
                holder.mainRecyclerView.visibility = View.GONE
            }
        } catch (ex: Exception) {

        }
    }

    /**
     * Counts every category, including empty ones that bind as collapsed rows.
     */
    override fun getItemCount(): Int {
        return categoriesList.size
    }

    /**
     * Appends a page of categories at the end. For example, with 5 rows and 3 new ones,
     * startPosition is 5 and rows 5 to 7 are announced as inserted. The loader is hidden only
     * after the insert succeeds, and only when the context is the dashboard activity; an exception
     * skips both.
     */
    fun addMoreData(newMoviesList: ArrayList<MoviesModelClass>) {
        try {
            val startPosition = categoriesList.size
            categoriesList.addAll(newMoviesList)
            notifyItemRangeInserted(startPosition, newMoviesList.size)

            if (context is DashboardTVActivity) {
                context.hideLoader()
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Redraws only the first row whose ID matches. Later rows with the same ID are left as they
     * are, and when nothing matches nothing happens.
     */
    fun notifyRowWithCategoryID(categoryID: String) {
        val size = categoriesList.size
        for (i in 0 until size) {
            if (categoriesList[i].liveStreamCategoryID == categoryID) {
                notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * Returns true only when a favorites row sat at index 0 and was removed. An empty list or a
     * regular first row leaves the data untouched and returns false.
     */
    fun removeFavoriteRow(): Boolean {
        if (categoriesList.size > 0 && categoriesList[0].liveStreamCategoryID == "-1") {
            categoriesList.removeAt(0)
            notifyItemRemoved(0)
            return true
        }
        return false
    }

    /**
     * Re-syncs the favorites row after the movies screen resumes. With an empty categoriesList
     * nothing happens, not even an insertion. If the first row is not favorites,
     * favoriteMovieModelClass is inserted at 0; otherwise row 0 is overwritten field by field. The
     * origin in AppConst.isMoviesFragmentResumedFrom and the mode then pick the notifications.
     * Only branches that do not return reach the closing full refresh.
     */
    fun updateAdapterAfterResume(
        favoriteMovieModelClass: MoviesModelClass,
        mode: Int,
        categoryID: String?,
        streamIDList: ArrayList<String>
    ) {

        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID!! != "-1") { //favorites not exist
                categoriesList.add(0, favoriteMovieModelClass)
                // When resuming from search or top picks, the dashboard refreshes its top picks
                // for streamIDList and control falls through to the full refresh at the end.
                // Outside the dashboard the method returns at once.
                if (AppConst.isMoviesFragmentResumedFrom == "search" || AppConst.isMoviesFragmentResumedFrom == "Top_Picks_Adapter") {
                    if (context is DashboardTVActivity) {
                        context.notifyTopPicksAdapterAfterResume(
                            streamIDList
                        )
                    } else {
                        return
                    }
                } else if (mode == 1) {
                    // mode 1 announces the single insertion and refreshes top picks, continue
                    // watching and the categoryID row. categoryID must be non-null here, or the !!
                    // throws.
                    notifyItemInserted(0)
                    if (context is DashboardTVActivity) {
                        context.notifyTopPicksAdapter()
                        context.notifyMoviesContinueWatchingAdapter()
                        context.notifyMoviesRowWithCategoryID(categoryID!!)
                        context.favoriteRowInsertedMoviesFirstTime("")
                    }
                    return
                } else {
                    // favoritesCategory is the row that was just inserted at index 0, so after this
                    // block the favorites row carries the favorites name, ID, list and a counter equal
                    // to the list size.
                    val favoritesCategory = categoriesList[0]

                    favoritesCategory.liveStreamCategoryName = favoriteMovieModelClass.liveStreamCategoryName
                    favoritesCategory.liveStreamCategoryID = favoriteMovieModelClass.liveStreamCategoryID
                    favoritesCategory.moviesList = favoriteMovieModelClass.moviesList
                    favoritesCategory.liveStreamCounter = favoriteMovieModelClass.moviesList.size
                    categoriesList[0] = favoritesCategory
                    // Because mode 1 was handled above, any mode other than 0 lands here: it
                    // announces the insertion and refreshes the posters for streamIDList. mode 0
                    // only refreshes top picks and then continues to the full refresh below.
                    if (mode != 0) {
                        notifyItemInserted(0)
                        if (context is DashboardTVActivity) {
                            context.notifyTopPicksAdapter()
                            context.notifyMoviesContinueWatchingAdapter()
                            context.notifySubAdapterWithStreamIDAfterResumeMovies(
                                streamIDList
                            )
                        }
                        return
                    } else {
                        if (context is DashboardTVActivity) {
                            context.notifyTopPicksAdapter()
                        } else {
                            return
                        }
                    }
                }
            } else { // favorites row already shown: refresh it in place

                // The fields are copied onto the object already at index 0 instead of swapping in
                // the new object. Fields not copied, such as currentIndexPosition, therefore keep
                // their current values.
                val favoritesCategory = categoriesList[0]

                favoritesCategory.liveStreamCategoryName = favoriteMovieModelClass.liveStreamCategoryName
                favoritesCategory.liveStreamCategoryID = favoriteMovieModelClass.liveStreamCategoryID
                favoritesCategory.moviesList = favoriteMovieModelClass.moviesList
                favoritesCategory.liveStreamCounter = favoriteMovieModelClass.moviesList.size

                categoriesList[0] = favoritesCategory

                // This call needs the dashboard context, because the cast is unconditional.
                // Afterwards control falls through to the full refresh.
                if (AppConst.isMoviesFragmentResumedFrom == "search" || AppConst.isMoviesFragmentResumedFrom == "Top_Picks_Adapter") {
                    (context as DashboardTVActivity).notifyTopPicksAdapterAfterResume(
                        streamIDList
                    )
                } else if (mode == 0) {
                    // mode 0 redraws row 0 and the categoryID row only on the dashboard, and
                    // categoryID must be non-null. Otherwise nothing is notified.
                    if (context is DashboardTVActivity) {
                        notifyItemChanged(0)
                        context.notifyMoviesRowWithCategoryID(categoryID!!)
                    }
                    return
                } else {
                    // For a non-empty resume source with mode other than 0, only row 0 is redrawn.
                    if (AppConst.isMoviesFragmentResumedFrom == "") {
                        // An empty origin with a mode other than 0 also refreshes top picks,
                        // continue watching and the posters for streamIDList.
                        if (context is DashboardTVActivity) {
                            notifyItemChanged(0)
                            context.notifyTopPicksAdapter()
                            context.notifyMoviesContinueWatchingAdapter()
                            context.notifySubAdapterWithStreamIDAfterResumeMovies(
                                streamIDList
                            )
                        }
                        return
                    } else {
                        notifyItemChanged(0)
                        return
                    }
                }
            }
            (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
            notifyDataSetChanged()
        }
    }

    /**
     * Performs the same insert-or-refresh of the favorites row as the resume path. It is always
     * followed by a full redraw and makes no activity callbacks. An empty list stays empty.
     */
    fun updateAdapterFromTopPicks(favoriteMovieModelClass: MoviesModelClass) {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID!! != "-1") { //favorites not exist

                try {
                    categoriesList.add(0, favoriteMovieModelClass)
                    notifyDataSetChanged()
                } catch (ex: Exception) {

                }
            } else {
                val favoritesCategory = categoriesList[0]
                favoritesCategory.liveStreamCategoryName = favoriteMovieModelClass.liveStreamCategoryName
                favoritesCategory.liveStreamCategoryID = favoriteMovieModelClass.liveStreamCategoryID
                favoritesCategory.moviesList = favoriteMovieModelClass.moviesList
                favoritesCategory.liveStreamCounter =
                    favoriteMovieModelClass.moviesList.size
                categoriesList[0] = favoritesCategory
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Applies a change to favorites. A missing favorites row is inserted at 0 and announced at
     * once; an existing one is refreshed in place and row 0 is redrawn. On first insertion, mode 1
     * always takes the first-time path. Otherwise the resumedFrom string chooses which dashboard
     * rows refresh. An empty list is left unchanged.
     */
    fun addFavoritesInAdapter(
        favoriteMovieModelClass: MoviesModelClass,
        mode: Int,
        resumedFrom: String?,
        categoryID: String?,
        streamId: String?
    ) {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID!! != "-1") { //favorites not exist
                try {
                    categoriesList.add(0, favoriteMovieModelClass)
                    notifyItemInserted(0)

                    // mode 1 tells the dashboard which origin caused the first insertion. It
                    // refreshes top picks and continue watching around streamId, which becomes the
                    // text "null" when streamId is null.
                    if (mode == 1) {
                        if (context is DashboardTVActivity) {
                            context.favoriteRowInsertedMoviesFirstTime(
                                resumedFrom
                            )
                            context.notifyTopPicksAdapter(streamId.toString())
                            context.notifyMoviesContinueWatchingAdapterFavorites(
                                streamId
                            )
                        }
                        return
                    } else {
                        // Coming from top picks or continue watching, every category row is
                        // redrawn and the dashboard refreshes the other of those two rows.
                        if (resumedFrom == "top_picks") {
                            notifyDataSetChanged()
                            if (context is DashboardTVActivity) {
                                context.notifyMoviesContinueWatchingAdapter()
                            }
                            return
                        } else if (resumedFrom == "continue_watching") {
                            notifyDataSetChanged()

                            if (context is DashboardTVActivity) {
                                context.notifyTopPicksAdapter()
                            }
                            return
                        } else {
                            // Firebase updates with mode below 2 (here 0 or negative, since 1 was
                            // handled above) collect every non-null streamId from the new
                            // favorites list. They pass those IDs as one list to the top picks
                            // refresh. A favorites list with no movies yields an empty list.
                            if (resumedFrom == "updateFromfirebase") {
                                if (mode < 2) {
                                    val streamIDList = ArrayList<String>()
                                    try {
                                        if (favoriteMovieModelClass.moviesList.isNotEmpty()) {
                                            for (data in favoriteMovieModelClass.moviesList) {
                                                if (data != null) {
                                                    if (data.streamId != null) {
                                                        streamIDList.add(data.streamId.toString())
                                                    }
                                                }
                                            }
                                        }
                                    } catch (ex: Exception) {
                                    }

                                    if (context is DashboardTVActivity) {

                                        context.notifyTopPicksAdapterAfterResume(
                                            streamIDList
                                        )
                                        context.favoriteRowInsertedMoviesFirstTime(
                                            resumedFrom
                                        )
                                        context.notifyMoviesContinueWatchingAdapterFavorites(
                                            streamId
                                        )
                                        // AppConst.moviesStreamIDsToNotify is copied into a new
                                        // list before being handed over. The activity therefore
                                        // gets its own list, which later additions to or removals
                                        // from the shared collection do not change.
                                        if (AppConst.moviesStreamIDsToNotify.isNotEmpty()) {
                                            val toNotifyStreamIDs: ArrayList<String> = ArrayList()
                                            toNotifyStreamIDs.addAll(AppConst.moviesStreamIDsToNotify)
                                            context.notifySubAdapterWithStreamIDAfterResumeMovies(
                                                toNotifyStreamIDs
                                            )
                                        }
                                    }
                                } else {

                                    // mode 2 or above skips the per-stream calls and refreshes top
                                    // picks and continue watching as a whole.
                                    if (context is DashboardTVActivity) {
                                        context.notifyTopPicksAdapter()
                                        context.notifyMoviesContinueWatchingAdapter()
                                        if (AppConst.moviesStreamIDsToNotify.isNotEmpty()) {
                                            val toNotifyStreamIDs: ArrayList<String> = ArrayList()
                                            toNotifyStreamIDs.addAll(AppConst.moviesStreamIDsToNotify)
                                            context.notifySubAdapterWithStreamIDAfterResumeMovies(
                                                toNotifyStreamIDs
                                            )
                                        }
                                    }
                                }
                            } else if (resumedFrom == "resumed") {
                                (context as DashboardTVActivity).notifyTopPicksAdapter(streamId.toString())
                                context.notifyMoviesContinueWatchingAdapterFavorites(
                                    streamId
                                )
                                context.favoriteRowInsertedMoviesFirstTime(
                                    resumedFrom
                                )
                            } else {
                                // Any other origin, including null, refreshes top picks and
                                // continue watching for streamId only; the insertion itself was
                                // already announced above.
                                if (context is DashboardTVActivity) {
                                    context.notifyTopPicksAdapter(streamId.toString())
                                    context.notifyMoviesContinueWatchingAdapterFavorites(
                                        streamId
                                    )
                                }
                            }
                        }
                    }
                } catch (ex: Exception) {

                }
            } else { // favorites row already shown: refresh it in place
                val favoritesCategory = categoriesList[0]
                favoritesCategory.liveStreamCategoryName =
                    favoriteMovieModelClass.liveStreamCategoryName
                favoritesCategory.liveStreamCategoryID = favoriteMovieModelClass.liveStreamCategoryID
                favoritesCategory.moviesList = favoriteMovieModelClass.moviesList
                favoritesCategory.liveStreamCounter =
                    favoriteMovieModelClass.moviesList.size
                categoriesList[0] = favoritesCategory
                notifyItemChanged(0)

                // Origins other than these four, including null, get only the row 0 redraw above.
                when (resumedFrom) {
                    "updateFromfirebase" -> {
                        try {
                            if (context is DashboardTVActivity) {
                                context.notifyTopPicksAdapter(streamId)
                                context.notifyMoviesContinueWatchingAdapterFavorites(
                                    streamId
                                )
                            }

                            if (AppConst.moviesStreamIDsToNotify.isNotEmpty()) {
                                val toNotifyStreamIDs: ArrayList<String> = ArrayList()
                                toNotifyStreamIDs.addAll(AppConst.moviesStreamIDsToNotify)
                                (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeMovies(
                                    toNotifyStreamIDs
                                )
                            }
                        } catch (ex: Exception) {
                        }
                    }
                    "" -> {
                        (context as DashboardTVActivity).notifyTopPicksAdapter(streamId.toString())
                        context.notifyMoviesContinueWatchingAdapterFavorites(
                            streamId
                        )
                    }
                    "top_picks" -> {
                        notifyDataSetChanged()
                        if (context is DashboardTVActivity) {
                            context.notifyMoviesContinueWatchingAdapter()
                        }
                    }
                    "continue_watching" -> {
                        notifyDataSetChanged()
                        if (context is DashboardTVActivity) {
                            context.notifyTopPicksAdapter()
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops the favorites row if it is first. With mode 1 the dashboard is also told which id was
     * removed, and that call requires a DashboardTVActivity context. When there is no favorites
     * row, nothing changes and no callback is made.
     */
    fun removeFavoritesRowFromAdapter(mode: Int, removedId: Int) {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID == "-1") {
                categoriesList.removeAt(0)
                notifyItemRemoved(0)
                if (mode == 1) {
                    (context as DashboardTVActivity).favoriteRowRemovedMovies(removedId)
                }
            }
        }
    }

    /**
     * Removes the favorites row the same way but makes no callback, and follows with a full redraw
     * instead of a single removal notice.
     */
    fun removeFavoritesRowFromTopPicks() {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID == "-1") {

                categoriesList.removeAt(0)
                notifyDataSetChanged()
            }
        }
    }
}
