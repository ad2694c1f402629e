/*
 * Starts MultiScreenIJKActivity on the sample data and checks its channel list. It first shows all
 * three live channels, then only category 11's channels after Sport is picked, then only the
 * favourite channel after Favourites is picked.
 */
package com.cytarel.ttgstreamzbox.activity

import com.cytarel.ttgstreamzbox.R
import com.cytarel.ttgstreamzbox.SampleData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultiScreenIJKActivityTest {
    @Test
    fun startsOnAllAndShowsThePickedCategorysChannels() {
        SampleData.write()
        val activity = Robolectric.buildActivity(MultiScreenIJKActivity::class.java).setup().get()
        // A lambda, so each call reads the list as it is at that moment.
        val channels = { SampleData.texts(activity.findViewById(R.id.rv_channels)) }
        SampleData.idleUntil { channels() == listOf("News One", "Sport One", "Sport Two") }
        // find matches by prefix, so the first visible category starting with "Sport" is the one
        // clicked.
        SampleData.find(activity.findViewById(R.id.rv_categories), "Sport").performClick()
        SampleData.idleUntil { channels() == listOf("Sport One", "Sport Two") }
        SampleData.find(activity.findViewById(R.id.rv_categories), "Favourites").performClick()
        SampleData.idleUntil { channels() == listOf("Sport One") }
    }
}
