/*
 * Plain mutable holder with no logic; every field can be reassigned, and all except the movie list
 * may hold null.
 */
package com.cytarel.ttgstreamzbox.model

/**
 * A row of movies: a category (or the favourites, "-1") with its movies.
 */
class MoviesModelClass {
    var liveStreamCategoryID: String? = null
    var liveStreamCategoryName: String? = null
    var liveStreamCounter: Int? = null
    var moviesList = ArrayList<LiveStreamsDBModel?>()
    var currentIndexPosition: Int? = 0
}
