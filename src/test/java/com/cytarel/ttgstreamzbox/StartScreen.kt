/*
 * Smoke run that writes the sample data, builds the activity named by the screen system property
 * (DashboardTVActivity by default) through its full lifecycle, and prints every visible text it
 * shows.
 */
package com.cytarel.ttgstreamzbox

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts one screen under Robolectric on the sample database and prints what it shows:
 * mvn -q test -Dtest=StartScreen -Dscreen=TVGuideActivity (or DashboardTVActivity, MultiScreenIJKActivity).
 */
@RunWith(RobolectricTestRunner::class)
class StartScreen {
    @Test
    fun start() {
        SampleData.write()
        val screen = System.getProperty("screen") ?: "DashboardTVActivity"
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName("com.cytarel.ttgstreamzbox.activity.$screen") as Class<Activity>
        val activity = Robolectric.buildActivity(type).setup().get()
        // The condition never holds, so this idles for the whole timeout to let background loads
        // finish; the timeout error that follows is swallowed.
        runCatching { SampleData.idleUntil { false } }
        println("== $screen shows:")
        SampleData.texts(activity.window.decorView).forEach { println(it) }
    }
}
