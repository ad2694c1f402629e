/*
 * Process-wide constants and mutable flags kept in one object, so every screen sees the same
 * values; the login preference names here are what Common.getCurrentAPPType reads.
 */
package com.cytarel.ttgstreamzbox.utils

import com.cytarel.ttgstreamzbox.model.LiveStreamsDBModel

object AppConst {
    const val LOGIN_SHARED_PREFERENCE = "loginPrefs"
    const val LOGIN_PREF_APP_TYPE = "app_type"
    const val TYPE_M3U = "m3u"

    var shouldAnimateFragmentOnResume = true

    /** The live favourites, read from the database each time they are asked for. */
    val liveFavouritesList: ArrayList<LiveStreamsDBModel>
        get() = Common.liveStreamDBHandler?.getFavourites("live") ?: ArrayList()

    var isMoviesFragmentResumedFrom = ""
    var moviesStreamIDsToNotify = ArrayList<String>()
}
