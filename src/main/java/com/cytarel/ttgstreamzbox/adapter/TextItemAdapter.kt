/*
 * textCell builds the plain text cell that the app's lists share. TextItemAdapter shows a fixed
 * list of strings in these cells and passes a clicked position to its callback, whose default does
 * nothing.
 */
package com.cytarel.ttgstreamzbox.adapter

import android.content.Context
import android.widget.TextView
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytarel.ttgstreamzbox.R

/** A focusable text cell in the app's Cell style. */
fun textCell(context: Context, text: CharSequence? = null) = TextView(context, null, 0, R.style.Cell).apply { this.text = text }

/**
 * A list of text cells; a click hands the item's position to onClick.
 */
class TextItemAdapter(private val texts: List<String?>, private val onClick: (Int) -> Unit = {}) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(textCell(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = texts[position]
        // The position is read at click time, not captured at bind time, so a recycled or moved
        // cell reports where it is now.
        holder.itemView.setOnClickListener { onClick(holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = texts.size
}
