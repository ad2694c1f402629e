/*
 * Binds each movie of a row to a text cell. The favourite label is chosen by a database query made
 * during the bind itself, on the main thread. The work of a long press goes through the given
 * lifecycle scope: the toggle runs on the IO dispatcher, and the DashboardTVActivity callback runs
 * afterwards, back on the main thread. The callback is made only when the context really is that
 * activity, so in any other host the toggle is saved and nothing else follows.
 */
package com.cytarel.ttgstreamzbox.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DatabaseReference
import com.cytarel.ttgstreamzbox.R
import com.cytarel.ttgstreamzbox.activity.DashboardTVActivity
import com.cytarel.ttgstreamzbox.database.LiveStreamDBHandler
import com.cytarel.ttgstreamzbox.model.LiveStreamsDBModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The posters of one movie row: a placeholder cell with the movie's name, marked when it is a
 * favourite. A long press toggles the favourite, then the dashboard updates its favourites row.
 */
class MoviePosterAdapter(
    private val context: Context,
    private val moviesList: ArrayList<LiveStreamsDBModel?>,
    posterBGColorPalleteView: View,
    currentIndexPosition: Int,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    private val lifecycleScope: LifecycleCoroutineScope,
    firebaseDBReference: DatabaseReference?,
    rootNode: String,
    title: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(textCell(context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val movie = moviesList[position]
        (holder.itemView as TextView).text =
            if (liveStreamDBHandler?.isFavourite(movie?.streamId, "movie") == true) {
                context.getString(R.string.favourite_mark, movie?.name)
            } else {
                movie?.name
            }
        holder.itemView.setOnLongClickListener {
            // Without a stream ID the long press returns false and is not consumed, so nothing is
            // toggled.
            val streamId = movie?.streamId ?: return@setOnLongClickListener false
            // Launching in the lifecycle scope means the work is cancelled if the screen is
            // destroyed before it finishes.
            lifecycleScope.launch {
                withContext(Dispatchers.IO) { liveStreamDBHandler?.toggleFavourite(streamId, "movie") }
                (context as? DashboardTVActivity)?.movieFavouriteToggled(streamId)
            }
            // Returning true marks the long press as handled, so no click follows it.
            true
        }
    }

    override fun getItemCount() = moviesList.size
}
