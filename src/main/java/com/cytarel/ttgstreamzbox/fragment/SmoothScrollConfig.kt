/*
 * Makes every DpadRecyclerView smooth scroll-by use one fixed duration and the given linear
 * interpolator.
 */
package com.cytarel.ttgstreamzbox.fragment

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class SmoothScrollConfig(private val linearInterpolator: LinearInterpolator) : DpadRecyclerView.SmoothScrollByBehavior {
    /**
     * Ignores dx and dy, so short and long scrolls take equal time.
     */
    override fun configSmoothScrollByDuration(dx: Int, dy: Int) = 320

    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? = linearInterpolator
}
