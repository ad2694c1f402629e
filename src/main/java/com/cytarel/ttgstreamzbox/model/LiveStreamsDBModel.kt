/*
 * Three nullable fields, filled from one stream row by LiveStreamDBHandler's toStream.
 */
package com.cytarel.ttgstreamzbox.model

/**
 * One stream of any kind (live channel, movie or series) as the database holds it.
 */
class LiveStreamsDBModel {
    var streamId: String? = null
    var name: String? = null
    var categoryId: String? = null
}
