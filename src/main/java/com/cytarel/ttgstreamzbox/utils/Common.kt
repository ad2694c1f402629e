/*
 * Global helpers: the single database handler that screens and tests reach, the saved login app
 * type, the layout direction of the first configured locale, and pixel-to-dp conversion, all read
 * through the given context's resources or preferences.
 */
package com.cytarel.ttgstreamzbox.utils

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.cytarel.ttgstreamzbox.database.LiveStreamDBHandler

object Common {
    /** Made once for the app by TTGApplication, before any screen reads it. */
    var liveStreamDBHandler: LiveStreamDBHandler? = null

    fun getCurrentAPPType(context: Context): String =
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString(AppConst.LOGIN_PREF_APP_TYPE, "") ?: ""

    fun isSelectedLocaleRTL(context: Context) =
        TextUtils.getLayoutDirectionFromLocale(context.resources.configuration.locales[0]) == View.LAYOUT_DIRECTION_RTL

    /**
     * Truncates toward zero: 300 px at density 2.0 gives 150, and 301 px also gives 150 (150.5 cut
     * down).
     */
    fun convertPixeltoDp(px: Int, context: Context) =
        (px / context.resources.displayMetrics.density).toInt()
}
