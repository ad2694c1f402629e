/*
 * Makes every DpadRecyclerView smooth scroll take one fixed duration with the supplied linear
 * interpolator, whatever the distance.
 */
package com.cytarel.ttgstreamzbox.activity

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

    class CategoriesScrollConfig(private val linearInterpolator: LinearInterpolator) : DpadRecyclerView.SmoothScrollByBehavior {
        override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
            // Ignores dx and dy, so short and long scrolls both take 150.
            return 150
        }

        override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
            return linearInterpolator
        }

    }
