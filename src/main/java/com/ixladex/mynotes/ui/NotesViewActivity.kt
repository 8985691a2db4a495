/*
 * Displays one note handed over in the launching intent and offers back, edit and share actions.
 * The note is read once in init, and its title, date and content fill the text views. The same
 * object is then passed on when editing or sharing. Editing hands off to AddNotesActivity and
 * finishes this screen, while back closes it with a reverse slide.
 */
package com.ixladex.mynotes.ui

import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.ixladex.mynotes.R
import com.ixladex.mynotes.db.NoteDatabase
import com.ixladex.mynotes.model.Note
import com.ixladex.mynotes.repository.NoteRepository
import com.ixladex.mynotes.util.ViewPressEffectHelper
import com.ixladex.mynotes.viewmodel.NoteViewModel
import com.ixladex.mynotes.viewmodel.NoteViewModelProviderFactory

import kotlinx.android.synthetic.main.activity_notes_view.*

class NotesViewActivity : AppCompatActivity() {

    lateinit var viewModel: NoteViewModel
    lateinit var note: Note

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notes_view)
        init()
    }

    private fun init() {
        // Precondition: the launcher puts a Note under NOTE, as MainActivity.onItemClick does.
        note = intent.getSerializableExtra("NOTE") as Note

        ViewPressEffectHelper.attach(back)
        ViewPressEffectHelper.attach(share_button)
        ViewPressEffectHelper.attach(edit_button)

        // Lets long content scroll inside the text view itself.
        tv_note_content.movementMethod = ScrollingMovementMethod()
        val noteRepository = NoteRepository(NoteDatabase(this))
        val viewModelProviderFactory = NoteViewModelProviderFactory(noteRepository)

        viewModel = ViewModelProvider(this, viewModelProviderFactory).get(NoteViewModel::class.java)

        tv_note_title.text = note.title
        tv_note_taken_date.text = note.date
        tv_note_content.text = note.note

        // Returning false leaves the long press unconsumed, so the view's default long-click
        // handling still runs after the cursor is shown.
        tv_note_content.setOnLongClickListener {
            tv_note_content.isCursorVisible = true
            false
        }
    }

    // The on-screen back view and the system back key both close with the same reverse slide.
    fun onBackPress(view: View) {
        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    // Sends FROM=EDIT with the current note, and finishing here means returning from the editor
    // does not land on this view.
    fun onEditNote(view: View) {
        val intent = Intent(this@NotesViewActivity, AddNotesActivity::class.java)
        intent.putExtra("FROM", "EDIT")
        intent.putExtra("NOTE", note)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        finish()
    }

    fun onShareNote(view: View) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"

            // Open the share target in its own document task
            addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)

            putExtra(Intent.EXTRA_SUBJECT, note.title)
            // The body is the title, a newline, then the content; a note titled Groceries
            // containing milk is shared as two lines, Groceries then milk.
            putExtra(Intent.EXTRA_TEXT, note.title + "\n" + note.note)
        }
        startActivity(Intent.createChooser(sendIntent, "Send Note via"))
    }
}
