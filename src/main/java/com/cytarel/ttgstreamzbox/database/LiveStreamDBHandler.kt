/*
 * Keeps four tables at schema version 1: categories and streams (each tagged with a type),
 * favourites by stream ID and type, and programme entries by channel. Every read goes through
 * query, which runs raw SQL with bound arguments and maps each row into a new ArrayList. Streams
 * belong to a category through category_id within the same type, and favourites reach their
 * streams through stream_id and type. getProgrammes keeps entries with start < to and stop > from.
 * For example, with a window from 18:00 to 24:00, a show from 17:30 to 18:30 is kept, while one
 * ending exactly at 18:00 is not.
 */
package com.cytarel.ttgstreamzbox.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.cytarel.ttgstreamzbox.model.EPGProgrammeModel
import com.cytarel.ttgstreamzbox.model.LiveStreamCategoryIdDBModel
import com.cytarel.ttgstreamzbox.model.LiveStreamsDBModel
import com.cytarel.ttgstreamzbox.model.MoviesModelClass

/**
 * The user's categories and streams of each type ("live", "movie", "series"), favourites and
 * programme guide, in the app's own SQLite database.
 */
class LiveStreamDBHandler(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {

    companion object {
        const val DATABASE_NAME = "ttgstreamzbox.db"
    }

    override fun onCreate(db: SQLiteDatabase) {
        // No table has a key or a unique constraint, so the same row can be stored more than once.
        // toggleFavourite's delete removes every copy at once.
        db.execSQL("CREATE TABLE categories (category_id TEXT, category_name TEXT, type TEXT)")
        db.execSQL("CREATE TABLE streams (stream_id TEXT, name TEXT, category_id TEXT, type TEXT)")
        db.execSQL("CREATE TABLE favourites (stream_id TEXT, type TEXT)")
        // start and stop hold epoch milliseconds. INTEGER affinity makes getProgrammes compare its
        // text-bound limits with them as numbers.
        db.execSQL("CREATE TABLE epg (channel_id TEXT, title TEXT, start INTEGER, stop INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /** A new list of the live categories, each with the number of its channels. */
    val allliveCategories: ArrayList<LiveStreamCategoryIdDBModel>
        get() = getCategories("live")

    /**
     * The correlated subquery counts only streams of the category's own type. For example, a live
     * category with 4 live streams and 2 movie streams under its ID counts 4.
     */
    fun getCategories(type: String): ArrayList<LiveStreamCategoryIdDBModel> = query(
        "SELECT c.category_id, c.category_name, (SELECT COUNT(*) FROM streams s " +
                "WHERE s.category_id = c.category_id AND s.type = c.type) FROM categories c WHERE c.type = ?",
        type
    ) {
        LiveStreamCategoryIdDBModel().apply {
            liveStreamCategoryID = it.getString(0)
            liveStreamCategoryName = it.getString(1)
            liveStreamCounter = it.getInt(2)
        }
    }

    /**
     * COUNT(*) always returns one row, so index 0 exists even when there are no streams.
     */
    fun getStreamsCount(type: String): Int =
        query("SELECT COUNT(*) FROM streams WHERE type = ?", type) { it.getInt(0) }[0]

    /** The streams of a type in a category; every one of the type for null, "" or "0". */
    fun getStreams(type: String, categoryId: String?): ArrayList<LiveStreamsDBModel> =
        if (categoryId.isNullOrEmpty() || categoryId == "0") {
            // The column order matches toStream's indexes 0 to 2.
            query("SELECT stream_id, name, category_id FROM streams WHERE type = ?", type, mapper = ::toStream)
        } else {
            query(
                "SELECT stream_id, name, category_id FROM streams WHERE type = ? AND category_id = ?",
                type, categoryId, mapper = ::toStream
            )
        }

    /**
     * This is an inner join, so a favourite whose stream row is missing is left out, and a stream
     * stored twice appears twice.
     */
    fun getFavourites(type: String): ArrayList<LiveStreamsDBModel> = query(
        "SELECT s.stream_id, s.name, s.category_id FROM favourites f JOIN streams s " +
                "ON s.stream_id = f.stream_id AND s.type = f.type WHERE f.type = ?",
        type, mapper = ::toStream
    )

    /**
     * True when at least one row matches, so duplicates still count as a single favourite.
     */
    fun isFavourite(streamId: String?, type: String) =
        query("SELECT COUNT(*) FROM favourites WHERE stream_id = ? AND type = ?", streamId, type) { it.getInt(0) }[0] > 0

    /** Adds the stream to the favourites or takes it out; true when it is a favourite now. */
    fun toggleFavourite(streamId: String, type: String): Boolean {
        // delete returns the number of rows removed. Any removal means the stream was a favourite,
        // so nothing is inserted and the result is false.
        if (writableDatabase.delete("favourites", "stream_id = ? AND type = ?", arrayOf(streamId, type)) > 0) {
            return false
        }
        writableDatabase.insert("favourites", null, ContentValues().apply {
            put("stream_id", streamId)
            put("type", type)
        })
        return true
    }

    /** The movie categories, each with its movies. */
    fun getMovieCategories(): ArrayList<MoviesModelClass> = ArrayList(getCategories("movie").map { category ->
        MoviesModelClass().apply {
            liveStreamCategoryID = category.liveStreamCategoryID
            liveStreamCategoryName = category.liveStreamCategoryName
            liveStreamCounter = category.liveStreamCounter
            // This runs one getStreams query per category on top of the categories query, so 10
            // categories make 11 queries.
            moviesList = ArrayList(getStreams("movie", category.liveStreamCategoryID))
        }
    })

    /** The programmes of a channel that overlap [from, to), by start time. */
    fun getProgrammes(channelId: String?, from: Long, to: Long): ArrayList<EPGProgrammeModel> = query(
        "SELECT title, start, stop FROM epg WHERE channel_id = ? AND start < ? AND stop > ? ORDER BY start",
        channelId, to.toString(), from.toString()
    ) { EPGProgrammeModel(it.getString(0), it.getLong(1), it.getLong(2)) }

    /**
     * Reads columns 0 to 2, so every stream query must select stream_id, name and category_id in
     * that order.
     */
    private fun toStream(cursor: Cursor) = LiveStreamsDBModel().apply {
        streamId = cursor.getString(0)
        name = cursor.getString(1)
        categoryId = cursor.getString(2)
    }

    /**
     * Each row is mapped while the cursor is still open.
     */
    private fun <T> query(sql: String, vararg args: String?, mapper: (Cursor) -> T): ArrayList<T> {
        val result = ArrayList<T>()
        // args are bound as parameters rather than joined into the SQL text. use closes the cursor
        // even if the mapper throws.
        readableDatabase.rawQuery(sql, args).use { cursor ->
            while (cursor.moveToNext()) result.add(mapper(cursor))
        }
        return result
    }
}
