/*
 * Lets the user write a new note or edit an existing one, then saves it through the note view
 * model. The launching intent's FROM extra picks the mode: ADD and SHORTCUT start from an empty
 * Note, and EDIT loads a passed Note and fills both fields from it. init must run before
 * onSaveNote, because it sets note, from and viewModel. A save needs a non-blank title and stamps
 * the current date. Afterwards the screen closes with a slide animation, and a SHORTCUT save first
 * opens MainActivity.
 */
package com.ixladex.mynotes.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.ixladex.mynotes.R
import com.ixladex.mynotes.adapter.NoteAdapter
import com.ixladex.mynotes.db.NoteDatabase
import com.ixladex.mynotes.model.Note
import com.ixladex.mynotes.repository.NoteRepository
import com.ixladex.mynotes.util.ViewPressEffectHelper
import com.ixladex.mynotes.util.showKeyboard
import com.ixladex.mynotes.viewmodel.NoteViewModel
import com.ixladex.mynotes.viewmodel.NoteViewModelProviderFactory

import kotlinx.android.synthetic.main.activity_add_notes.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AddNotesActivity  : AppCompatActivity() {

    /**
     * Day, full month name and year in the device's default locale, applied to the current time on
     * each save.
     */
    var formatter: SimpleDateFormat = SimpleDateFormat("dd MMMM, yyyy", Locale.getDefault())

    lateinit var viewModel: NoteViewModel
    lateinit var noteAdapter: NoteAdapter
    /**
     * The note that onSaveNote overwrites field by field before handing it to the view model.
     */
    lateinit var note: Note
    /**
     * Mode taken from the FROM extra; it decides how note is built and which toast follows a save.
     */
    var from="";
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_notes)
        init()
    }

    private fun init() {
        ViewPressEffectHelper.attach(back)
        ViewPressEffectHelper.attach(save_button)
        edt_note_title.requestFocus()
        showKeyboard(edt_note_title)

        // Callers must supply FROM, since the !! throws when the extra is absent.
        from = intent.getStringExtra("FROM")!!
        if (from == "ADD") {
            note = Note()
        }
      else if (from == "EDIT") {
            // EDIT expects the Note as a Serializable NOTE extra; its title and text prefill the
            // fields.
            note = intent.getSerializableExtra("NOTE") as Note
            edt_note_title.setText(note.title)
            edt_note_content.setText(note.note)
        } else if (from == "SHORTCUT") {
            note = Note()
        }
        // The factory hands this repository to the NoteViewModel that ViewModelProvider returns
        // for this activity.
        val noteRepository = NoteRepository(NoteDatabase(this))
        val viewModelProviderFactory = NoteViewModelProviderFactory(noteRepository)
        viewModel = ViewModelProvider(this, viewModelProviderFactory).get(NoteViewModel::class.java)

        edt_note_title.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                s.trim()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int,
                                       before: Int, count: Int) {
            }
        })
    }

    /**
     * Both fields are trimmed, so a title of only spaces gets the toast and nothing is saved;
     * otherwise the same saveNote call covers new and edited notes.
     */
    fun onSaveNote(view: View) {
        val formattedDate = formatter.format(Date())
        if (TextUtils.isEmpty(edt_note_title.text.toString().trim())) {
            Toast.makeText(this, "Please Add Note Title", Toast.LENGTH_SHORT).show()
        } else {
            note.title = edt_note_title.text.toString().trim()
            note.date = formattedDate
            note.isSelected = false
            note.note = edt_note_content.text.toString().trim()
            viewModel.saveNote(note)
            if (from == "ADD") {
                Toast.makeText(this, "Note Added", Toast.LENGTH_LONG).show()
            }
           else if (from == "EDIT") {
                Toast.makeText(this, "Note Updated", Toast.LENGTH_LONG).show()
            }
            else if (from == "SHORTCUT") {
                Toast.makeText(this, "Note Added", Toast.LENGTH_LONG).show()
                // A SHORTCUT save opens MainActivity and finishes, then still falls through to
                // onBackPress below.
                startActivity(Intent(this, MainActivity::class.java))
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                finish()
            }
            // Every mode ends here, hiding the keyboard and closing the screen.
            onBackPress(view)
        }
    }

    override fun onBackPressed() {
        hideKeyboard(this)
        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    fun onBackPress(view: View) {
        hideKeyboard(this)
        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    /**
     * Every close path runs through here, so each finish applies the slide animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    fun hideKeyboard(activity: Activity) {
        val imm =
            activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
//Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        // Flag 0 hides the keyboard even if it was opened explicitly, as showKeyboard may have
        // done.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
