/*
 * A category's ID, name and stream count, as getCategories reads them.
 */
package com.cytarel.ttgstreamzbox.model

class LiveStreamCategoryIdDBModel {
    var liveStreamCategoryID: String? = null
    var liveStreamCategoryName: String? = null
    var liveStreamCounter = 0
}
