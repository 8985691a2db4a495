/*
 * Shows notes in a RecyclerView and narrows them by a text query. addItems loads list, the filter
 * builds a matching subset on a worker thread, and publishResults swaps that subset into
 * datasFiltered, which the item count, binding and clicks all read. Until a non-empty query is
 * published, datasFiltered is the same object as list. Rows are tinted by position, and touches
 * are passed to the listener with the row's note.
 */
package com.ixladex.mynotes.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixladex.mynotes.R
import com.ixladex.mynotes.model.Note

import java.util.Locale

class NoteAdapter(
    val context : Context,
    val listener : OnItemClickListener
) : RecyclerView.Adapter<NoteAdapter.NoteViewHolder>() {



   /**
    * Full, unfiltered set of notes. Only addItems fills it, and the filter reads it as its source.
    */
   var list = mutableListOf <Note>()

   /**
    * Notes the RecyclerView shows, which is either list itself or a new list made by the filter.
    */
   var datasFiltered : MutableList<Note> = mutableListOf()



    class NoteViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {

        val noteBg : RelativeLayout = itemView.findViewById(R.id.note_bg)
        val noteTitle : TextView = itemView.findViewById(R.id.note_title)
        val noteDate : TextView = itemView.findViewById(R.id.note_date)
        val deleteNote : ImageView = itemView.findViewById(R.id.delete_note)

        fun bind (item: Note) {
            noteTitle.text = item.title
            noteDate.text = item.date

        }
    }

    /**
     * One Filter for the adapter, so its worker filters the queries in the order they are typed.
     */
    internal val filter: Filter = object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()

                  // An empty query gives the same list object as list, not a copy.
                  val filtered = if (charString.isEmpty()) {
                      list
                  } else {

                      val filteredList: MutableList<Note> = ArrayList()
                      for (note in list) {

                          // A note matches if the query occurs in its title or note text, compared
                          // in lower case under the default locale. For example, the query "Shop"
                          // matches the title "shopping list" because both contain "shop" after
                          // lowercasing. Each note's title and note must be non-null here.
                          if (note.title!!.lowercase(Locale.getDefault())
                                  .contains (charString.lowercase(Locale.getDefault()))
                              || note.title!!.contains (charSequence)
                              || note.note!!.lowercase(Locale.getDefault())
                                  .contains (charString.lowercase(Locale.getDefault()))
                              || note.note!!.lowercase(Locale.getDefault())
                                  .contains (charSequence)) {

                              filteredList.add(note)
                          }
                      }
                      filteredList
                  }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // Runs on the main thread, replacing the shown list and redrawing every row.
                datasFiltered = filterResults.values as MutableList<Note>
                notifyDataSetChanged()
            }
        }



    fun addItems (newlist : List<Note>) {
        // After a query has been published, datasFiltered is a separate list, so this empties it;
        // otherwise it is list itself and is refilled just below.
        datasFiltered.clear()
        list.clear()
        list.addAll(newlist)
        // Drops any active filter by making the shown list be list itself, not a copy.
        datasFiltered = list
        notifyDataSetChanged()
    }



    interface OnItemClickListener {
        fun onItemClick(item: Note)
        fun onDeleteNote(item : Note)
        fun onItemLongClick(item: Note, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_note, parent, false)

        return NoteViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datasFiltered.size
    }


    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {

        holder.bind(datasFiltered[position])

        // Cycles seven tint colours by row position; for example, position 9 gives 9 % 7 = 2 and
        // item_color_3. Every branch sets a tint, so a recycled holder never keeps its old one.
        when(position % 7){
            0 -> {holder.noteBg.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.item_color_1))}
            1 -> {holder.noteBg.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.item_color_2))}
            2 -> {holder.noteBg.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.item_color_3))}
            3 -> {holder.noteBg.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.item_color_4))}
            4 -> {holder.noteBg.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.item_color_5))}
            5 -> {holder.noteBg.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.item_color_6))}
            6 -> {holder.noteBg.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.item_color_7))}
        }

        // Each handler looks up datasFiltered at the position the row was bound with, at the
        // moment of the touch.
        holder.itemView.setOnClickListener {
            listener.onItemClick(datasFiltered[position])
        }

        holder.itemView.setOnLongClickListener{
            listener.onItemLongClick(datasFiltered[position], position)
            // Returning true marks the long press as consumed, so no click follows it.
            return@setOnLongClickListener true
        }
        holder.deleteNote.setOnClickListener{
            listener.onDeleteNote(datasFiltered[position])
        }
    }
}
