// Stand-in for the DpadRecyclerView library (not served by any registry here): a RecyclerView with
// a linear layout (android:orientation, vertical by default) that applies the settings the project
// calls: smooth-scroll behaviour, parent alignment, extra layout space, focus-out and
// layout-completed listeners.
package com.rubensousa.dpadrecyclerview

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class DpadRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    interface OnLayoutCompletedListener {
        fun onLayoutCompleted(state: State)
    }

    interface SmoothScrollByBehavior {
        fun configSmoothScrollByDuration(dx: Int, dy: Int): Int

        fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator?
    }

    private val layoutCompletedListeners = ArrayList<OnLayoutCompletedListener>()
    private var smoothScrollBehavior: SmoothScrollByBehavior? = null
    private var extraLayoutSpaceStrategy: ExtraLayoutSpaceStrategy? = null
    private var parentAlignment: ParentAlignment? = null
    private var focusOutFront = true
    private var focusOutBack = true

    init {
        val orientation = attrs?.getAttributeIntValue(ANDROID, "orientation", VERTICAL) ?: VERTICAL
        // A plain LinearLayoutManager, unlike the library, which lays out items with its own
        // PivotLayoutManager.
        layoutManager = object : LinearLayoutManager(context, orientation, false) {
            override fun onLayoutCompleted(state: State) {
                super.onLayoutCompleted(state)
                layoutCompletedListeners.toList().forEach { it.onLayoutCompleted(state) }
            }

            override fun calculateExtraLayoutSpace(state: State, extraLayoutSpace: IntArray) {
                val strategy = extraLayoutSpaceStrategy ?: return super.calculateExtraLayoutSpace(state, extraLayoutSpace)
                extraLayoutSpace[0] = strategy.calculateStartExtraLayoutSpace(state)
                extraLayoutSpace[1] = strategy.calculateEndExtraLayoutSpace(state)
            }

            override fun requestChildRectangleOnScreen(
                parent: RecyclerView, child: View, rect: Rect, immediate: Boolean, focusedChildVisible: Boolean
            ) = if (parentAlignment == null) {
                super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible)
            } else {
                align(child, !immediate)
            }
        }
    }

    fun addOnLayoutCompletedListener(listener: OnLayoutCompletedListener) {
        layoutCompletedListeners.add(listener)
    }

    fun setSmoothScrollBehavior(behavior: SmoothScrollByBehavior?) {
        smoothScrollBehavior = behavior
    }

    fun setExtraLayoutSpaceStrategy(strategy: ExtraLayoutSpaceStrategy?) {
        extraLayoutSpaceStrategy = strategy
        requestLayout()
    }

    fun setParentAlignment(alignment: ParentAlignment, smooth: Boolean) {
        parentAlignment = alignment
        focusedChild?.let { align(it, smooth) }
    }

    /** Scrolls the item's start to the keyline; Edge.MIN never scrolls back past the list's start. */
    private fun align(child: View, smooth: Boolean): Boolean {
        val alignment = parentAlignment ?: return false
        val horizontal = layoutManager?.canScrollHorizontally() == true
        val size = if (horizontal) width else height
        val keyline = alignment.offset + if (alignment.isFractionEnabled) (alignment.fraction * size).toInt() else 0
        val scrolled = if (horizontal) computeHorizontalScrollOffset() else computeVerticalScrollOffset()
        // Only the child's start edge is moved to the keyline, and scrolling is never allowed to
        // go back past the list's start. The library also takes the alignment's edge and
        // preferKeylineOverEdge settings into account, while this stub ignores both.
        val delta = maxOf((if (horizontal) child.left else child.top) - keyline, -scrolled)
        if (delta == 0) return false
        val dx = if (horizontal) delta else 0
        val dy = if (horizontal) 0 else delta
        if (smooth) smoothScrollBy(dx, dy) else scrollBy(dx, dy)
        return true
    }

    /** Whether focus may leave the list past its first item (front) and past its last (back). */
    fun setFocusOutAllowed(throughFront: Boolean, throughBack: Boolean) {
        focusOutFront = throughFront
        focusOutBack = throughBack
    }

    override fun smoothScrollBy(dx: Int, dy: Int) {
        val behavior = smoothScrollBehavior ?: return super.smoothScrollBy(dx, dy)
        smoothScrollBy(dx, dy, behavior.configSmoothScrollByInterpolator(dx, dy), behavior.configSmoothScrollByDuration(dx, dy))
    }

    /**
     * Focus blocking only applies to moves out past the ends of the list, based on direction; the
     * library makes this decision inside its layout manager.
     */
    override fun focusSearch(focused: View, direction: Int): View? {
        val next = super.focusSearch(focused, direction)
        if (next != null && isDescendant(next)) return next
        val horizontal = layoutManager?.canScrollHorizontally() == true
        val front = if (horizontal) (if (layoutDirection == LAYOUT_DIRECTION_RTL) FOCUS_RIGHT else FOCUS_LEFT) else FOCUS_UP
        val back = if (horizontal) (if (layoutDirection == LAYOUT_DIRECTION_RTL) FOCUS_LEFT else FOCUS_RIGHT) else FOCUS_DOWN
        return if (direction == front && !focusOutFront || direction == back && !focusOutBack) focused else next
    }

    private fun isDescendant(view: View): Boolean {
        var parent = view.parent
        while (parent != null && parent !== this) parent = parent.parent
        return parent === this
    }

    private companion object {
        const val ANDROID = "http://schemas.android.com/apk/res/android"
    }
}
