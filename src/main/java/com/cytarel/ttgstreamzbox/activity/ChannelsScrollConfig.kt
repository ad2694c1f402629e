/*
 * Gives each DpadRecyclerView smooth scroll the same fixed duration and the supplied linear
 * easing, regardless of scroll distance.
 */
package com.cytarel.ttgstreamzbox.activity

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

    class ChannelsScrollConfig(private val linearInterpolator: LinearInterpolator) : DpadRecyclerView.SmoothScrollByBehavior {
        override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
            // The same 150 for every dx and dy, so scroll time does not scale with distance.
            return 150
        }

        override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
            return linearInterpolator
        }

    }
