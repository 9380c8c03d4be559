/*
 * Keeps its own mutable list and shows each item as one line of text from the text function.
 * setItems replaces the list and redraws every row. Callers that change items directly must notify
 * the adapter themselves. newRecyclerView builds a vertical list that uses this adapter.
 */
package com.ralreza.prototype.ui.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

/**
 * One line of text a row; a tap hands the row's item to onClick.
 */
class TextListAdapter<T>(private val text: (T) -> CharSequence, private val onClick: (T) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items = mutableListOf<T>()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                    .inflate(android.R.layout.simple_list_item_1, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item is captured at bind time, so a tap returns the item shown in that row, not
        // whatever sits at the position later.
        val item = items[position]
        (holder.itemView as TextView).text = text(item)
        holder.itemView.setOnClickListener { onClick(item) }
    }

    fun setItems(list: List<T>) {
        // Clears before copying, so passing items itself would leave the list empty.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * A vertical list that shows this adapter.
     */
    fun newRecyclerView(context: Context) = RecyclerView(context).also {
        // Without a layout manager the RecyclerView would show no rows.
        it.layoutManager = LinearLayoutManager(context)
        it.adapter = this
    }
}
