/*
 * Inflates activity_tvguide without a parent, takes its root as a FrameLayout and finds
 * fragment_container inside it. The cast throws if the layout's root is some other view type.
 */
package com.cytarel.ttgstreamzbox.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.cytarel.ttgstreamzbox.R

/** The binding of activity_tvguide, as view binding would generate it. */
class ActivityTvguideBinding private constructor(val root: FrameLayout, val fragmentContainer: FrameLayout) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityTvguideBinding {
            val root = inflater.inflate(R.layout.activity_tvguide, null, false) as FrameLayout
            return ActivityTvguideBinding(root, root.findViewById(R.id.fragment_container))
        }
    }
}
