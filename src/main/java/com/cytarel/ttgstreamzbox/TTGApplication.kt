/*
 * Creates a LiveStreamDBHandler when the app starts and puts it in Common, where screens and
 * fragments read it.
 */
package com.cytarel.ttgstreamzbox

import android.app.Application
import com.cytarel.ttgstreamzbox.database.LiveStreamDBHandler
import com.cytarel.ttgstreamzbox.utils.Common

class TTGApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Common.liveStreamDBHandler = LiveStreamDBHandler(this)
    }
}
