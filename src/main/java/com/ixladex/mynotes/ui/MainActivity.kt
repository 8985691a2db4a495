/*
 * Shows the saved notes in a two-column staggered grid and lets the user search, open, add and
 * delete them. Notes arrive as LiveData from NoteViewModel, which is built over a NoteRepository
 * on NoteDatabase, and getAllNotes re-attaches that observer whenever the full list must be
 * restored. A search field slides in and out from the toolbar button. Typing in it sends the
 * trimmed query to the adapter's filter, while an empty query reloads everything. Tapping a note
 * opens NotesViewActivity, a long press deletes it with an undo snackbar, and leaving needs two
 * back presses within two seconds.
 */
package com.ixladex.mynotes.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.snackbar.Snackbar
import com.ixladex.mynotes.R
import com.ixladex.mynotes.adapter.NoteAdapter
import com.ixladex.mynotes.db.NoteDatabase
import com.ixladex.mynotes.model.Note
import com.ixladex.mynotes.repository.NoteRepository
import com.ixladex.mynotes.util.hideKeyboard
import com.ixladex.mynotes.util.showKeyboard
import com.ixladex.mynotes.util.ViewPressEffectHelper
import com.ixladex.mynotes.viewmodel.NoteViewModel
import com.ixladex.mynotes.viewmodel.NoteViewModelProviderFactory

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), NoteAdapter.OnItemClickListener {

    lateinit var noteAdapter: NoteAdapter
    lateinit var layoutManager: StaggeredGridLayoutManager
    lateinit var viewModel: NoteViewModel
    // Replaced rather than appended on each non-empty emission; holds the list last handed to the
    // adapter.
    var noteList: MutableList<Note> = ArrayList()

    // Loaded in init; slideLeft plays when the search field opens and slideRight when it closes,
    // including on back.
    lateinit var slideLeft    : Animation
    lateinit var slideRight   : Animation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        init()
    }

    private fun init() {

        ViewPressEffectHelper.attach(findViewById(R.id.search_button))

        slideLeft    = AnimationUtils.loadAnimation(this, R.anim.right_to_left)
        slideRight   = AnimationUtils.loadAnimation(this, R.anim.left_to_right)

        noteAdapter = NoteAdapter(this,this)
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        rvNotes.setHasFixedSize(true)
        layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // Lets the layout manager shift items across the two columns to close gaps left when item
        // heights differ.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS)


        rvNotes.layoutManager = layoutManager
        rvNotes.itemAnimator = DefaultItemAnimator()
        rvNotes.adapter = noteAdapter


        val noteRepository = NoteRepository(NoteDatabase(this))
        val viewModelProviderFactory = NoteViewModelProviderFactory(noteRepository)

        // The factory is needed because NoteViewModel takes a repository; the provider keeps one
        // view model per activity across configuration changes.
        viewModel = ViewModelProvider(this,viewModelProviderFactory).get(NoteViewModel::class.java)

        getAllNotes()

        search_button.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // A visible field means the button acts as close, which hides the field, clears it
                // and reloads the full list; otherwise it opens the field and focuses it with the
                // keyboard up.
                if (edtSearch.visibility==View.VISIBLE)
                {
                    search_button.setImageResource(R.drawable.ic_search_2)
                    edtSearch.visibility=View.GONE
                    edtSearch.startAnimation(slideRight)
                    // Clearing a non-empty field also fires the watcher below, which reloads as
                    // well.
                    edtSearch.text.clear()
                    getAllNotes()
                    edtSearch.hideKeyboard()
                }
                else {
                    search_button.setImageResource(R.drawable.dr_close)
                    edtSearch.startAnimation(slideLeft)
                    edtSearch.visibility=View.VISIBLE
                    edtSearch.requestFocus()
                    edtSearch.showKeyboard()
                }
            }
        })

        edtSearch.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
            {
                // An empty field, for example after deleting the last character, restores the
                // unfiltered list instead of filtering by nothing.
                if (s.length !=0)
                {
                    // The query is trimmed, so "  milk " filters as "milk".
                    noteAdapter.filter.filter(s.trim())
                }
                else {
                    getAllNotes()
                }
            }
        })

    }

    // Returning from another activity starts with the search closed and empty, so the list is not
    // left filtered; the field is hidden here without animation.
    override fun onRestart() {
        edtSearch.text.clear()
        edtSearch.visibility=View.GONE
        search_button.setImageResource(R.drawable.ic_search_2)
        super.onRestart()
    }

    private fun getAllNotes() {
        // Removing this activity's observers first stops repeated calls (closing search, an empty
        // query, a delete) from stacking observers that would each push the list into the adapter.
        viewModel.getSavedNotes().removeObservers(this)
        viewModel.getSavedNotes().observe(this, Observer { notes->
            run {
                // An empty list swaps the grid for the placeholder layout, and the adapter is not
                // updated in that case.
                if (notes.isEmpty())
                {
                    noNotesLayout.visibility= View.VISIBLE
                    rvNotes.visibility= View.GONE
                }
                else {
                    noNotesLayout.visibility= View.GONE
                    rvNotes.visibility= View.VISIBLE
                    // The adapter gets the notes in reverse of the order the view model emits
                    // them, so [A, B, C] shows as C, B, A.
                    noteList = notes.reversed() as MutableList<Note>
                    noteAdapter.addItems(noteList)
                }
            }
        })
    }

    fun onAddNote(view: View) {
        val intent= Intent(this@MainActivity,AddNotesActivity::class.java)
        intent.putExtra("FROM", "ADD")
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun onItemClick(item: Note) {
        val intent= Intent(this@MainActivity,NotesViewActivity::class.java)
        // The note travels as an extra under NOTE, the key NotesViewActivity reads back.
        intent.putExtra("NOTE",item)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun onDeleteNote(item: Note) {
        Toast.makeText(this,"DELETE",Toast.LENGTH_SHORT).show()
    }

    // Deletes at once; tapping UNDO while the snackbar shows saves the same Note object again
    // through the view model.
    override fun onItemLongClick(item: Note, position:Int) {
        viewModel.deleteNote(item)
        val snackBar=Snackbar.make(main_root_view,"Note Deleted",Snackbar.LENGTH_LONG)
        snackBar.setAction("UNDO", object : View.OnClickListener {
            override fun onClick(view: View?) {

                viewModel.saveNote(item)
            }

        })
        snackBar.show()
        // Re-attaches the observer so the grid reflects the delete.
        getAllNotes()
    }

    fun noLayoutClick(view: View) {
        val intent= Intent(this@MainActivity,AddNotesActivity::class.java)
        intent.putExtra("FROM", "ADD")
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }


    // Set by the first back press and cleared 2000 ms later by the posted runnable.
    private var doubleBackToExitPressedOnce = false
    override fun onBackPressed()
    {
        // Every back press first collapses and clears the search field, whether or not it was
        // open.
        search_button.setImageResource(R.drawable.ic_search_2)
        edtSearch.visibility=View.GONE
        edtSearch.startAnimation(slideRight)
        edtSearch.text.clear()
        edtSearch.hideKeyboard()
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }
        this.doubleBackToExitPressedOnce = true
        Snackbar.make(main_root_view,"Press Back again to Exit",Snackbar.LENGTH_LONG).show()

        // A second press 1.5 s after the first exits, while one 2.5 s after only shows the
        // snackbar again.
        Handler().postDelayed(Runnable {
            doubleBackToExitPressedOnce = false }, 2000)
    }
}
