// Stand-in for the DpadRecyclerView library (not served by any registry here): where a
// DpadRecyclerView keeps its focused item. The keyline lies at offset + fraction of the list's
// size (fraction only when isFractionEnabled); Edge.MIN stops scrolling before the list's start.
package com.rubensousa.dpadrecyclerview

data class ParentAlignment(
    val edge: Edge,
    val offset: Int,
    val fraction: Float,
    val isFractionEnabled: Boolean,
    val preferKeylineOverEdge: Boolean
) {
    /**
     * Only MIN exists here; the library's Edge also has MAX, MIN_MAX and NONE.
     */
    enum class Edge { MIN }
}
