/*
 * A guide entry. isOn includes its start and excludes its end, so an entry is on at its start time
 * and off at its end time.
 */
package com.cytarel.ttgstreamzbox.model

/**
 * A programme guide entry of one channel; start and end are epoch milliseconds.
 */
class EPGProgrammeModel(val title: String?, val start: Long, val end: Long) {
    fun isOn(time: Long) = time >= start && time < end
}
