/*
 * Test helper that fills the app's SQLite database with a fixed sample set through raw positional
 * inserts, pumps the main looper until a condition holds, and searches rendered view trees for
 * visible text. Tests call write() first, then start a screen, then use idleUntil with texts or
 * find to wait for the screen's background reads to show up. Every write goes through
 * Common.liveStreamDBHandler, so that handler must already exist or the !! throws.
 */
package com.cytarel.ttgstreamzbox

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cytarel.ttgstreamzbox.utils.Common
import org.robolectric.Shadows.shadowOf

/** Writes rows into the app's database and waits for the screens' background reads. */
object SampleData {
    /**
     * One hour in milliseconds, the same unit as System.currentTimeMillis.
     */
    private const val HOUR = 3_600_000L
    private val db get() = Common.liveStreamDBHandler!!.writableDatabase

    /**
     * Values go in by position, so this works only while the table has exactly these three columns
     * in this order.
     */
    fun category(id: String, name: String, type: String) =
        db.execSQL("INSERT INTO categories VALUES (?, ?, ?)", arrayOf(id, name, type))

    fun stream(id: String, name: String, categoryId: String, type: String) =
        db.execSQL("INSERT INTO streams VALUES (?, ?, ?, ?)", arrayOf(id, name, categoryId, type))

    fun favourite(id: String, type: String) = db.execSQL("INSERT INTO favourites VALUES (?, ?)", arrayOf(id, type))

    fun programme(channelId: String, title: String, start: Long, end: Long) =
        db.execSQL("INSERT INTO epg VALUES (?, ?, ?, ?)", arrayOf(channelId, title, start, end))

    /** Two live categories with a programme on now on each channel, movies, and favourites. */
    fun write() {
        val now = System.currentTimeMillis()
        category("10", "News", "live")
        category("11", "Sport", "live")
        stream("1", "News One", "10", "live")
        stream("2", "Sport One", "11", "live")
        stream("3", "Sport Two", "11", "live")
        favourite("2", "live")
        for (channel in listOf("1", "2", "3")) {
            // The first programme runs from two hours ago until 30 minutes ago; the second runs
            // from 30 minutes ago to 30 minutes ahead, so a lookup at the current time finds "Now
            // <channel>".
            programme(channel, "Before $channel", now - 2 * HOUR, now - HOUR / 2)
            programme(channel, "Now $channel", now - HOUR / 2, now + HOUR / 2)
        }
        category("20", "Action", "movie")
        category("21", "Drama", "movie")
        // Empty gets no streams, so tests can check how a category with no movies is handled.
        category("22", "Empty", "movie")
        stream("101", "Fast Car", "20", "movie")
        stream("102", "Big Jump", "20", "movie")
        stream("103", "Long Road", "21", "movie")
        favourite("103", "movie")
        // The series sits in category 30, which is never written as a category.
        stream("201", "Castle", "30", "series")
        favourite("201", "series")
    }

    fun idleUntil(condition: () -> Boolean) {
        // Up to 300 rounds of idling plus a 10 ms sleep, about three seconds in all; the sleep
        // gives work on other threads time to finish and post back to the main looper.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** The shown text view whose text starts with start. */
    fun find(view: View, start: String): TextView = when {
        // Hidden subtrees are skipped. Inside a group, runCatching turns a child's "no view" error
        // into null, so the search moves on to the next sibling; only the outermost call throws.
        view.visibility != View.VISIBLE -> null
        view is TextView -> view.takeIf { it.text.startsWith(start) }
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { runCatching { find(view.getChildAt(it), start) }.getOrNull() }
        else -> null
    } ?: throw AssertionError("no view shows $start")

    /** The texts of the shown text views under view, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        // Depth-first, so texts come out in child order with nested groups expanded where they
        // occur.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
