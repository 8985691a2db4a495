/*
 * Robolectric tests that drive the notes app through its screens and check the results in the Room
 * database behind them. Each test either launches MainActivity through the package's launcher
 * intent or first stores rows through the DAO. It then clicks views and follows each started
 * activity by reading the next intent the shadow recorded. Stored rows are read back by observing
 * the DAO's LiveData. Anything that depends on the database or on posted work is checked through
 * waitUntil, which idles the main looper until the condition holds or ten seconds pass.
 */
package com.ixladex.mynotes

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.ixladex.mynotes.db.NoteDatabase
import com.ixladex.mynotes.model.Note
import com.ixladex.mynotes.ui.AddNotesActivity
import com.ixladex.mynotes.ui.MainActivity
import com.ixladex.mynotes.ui.NotesViewActivity

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.xmlpull.v1.XmlPullParser

import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Robolectric simulates Android, so activities, toasts, the input method manager and the main
 * looper are shadows the test can inspect and drive.
 */
@RunWith(RobolectricTestRunner::class)
class JobsTest {

    /**
     * The application Robolectric builds from the manifest; it is the context for the database,
     * resources and package manager lookups.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One DAO for the whole test instance, taken from NoteDatabase(app), the same call the
     * after-test cleanup uses.
     */
    private val dao = NoteDatabase(app).getNotesDao()

    // The database singleton outlives a test.
    @After
    fun clearNotes() = thread { NoteDatabase(app).clearAllTables() }.join()

    /**
     * Upserts the notes one at a time inside runBlocking, so they are written in argument order
     * before the call returns.
     */
    private fun store(vararg notes: Note) = runBlocking { notes.forEach { dao.upsert(it) } }

    /**
     * Reads the current rows once by observing the DAO's LiveData, because its values are only
     * delivered through the main looper.
     */
    private fun stored(): List<Note> {
        var rows: List<Note>? = null
        val live = dao.getAllNotes()
        // rows stays null until the first emission, while an empty table gives an empty list, so
        // waitUntil can tell "not loaded yet" from "no rows".
        val observer = Observer<List<Note>> { rows = it }
        live.observeForever(observer)
        waitUntil { rows != null }
        // observeForever ignores lifecycles, so without this removal every call would leave
        // another live observer on the query.
        live.removeObserver(observer)
        return rows!!
    }

    /**
     * Starts MainActivity with the intent a launcher would use; setup runs create, start and
     * resume and makes the window visible.
     */
    private fun launch(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * Takes the next activity start recorded for from, which also removes it from the queue, and
     * asserts its target class. It then builds that activity with the same intent, so the extras
     * carry over.
     */
    private fun <T : Activity> opened(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    // The note's row, tapped on the list.
    private fun viewerOf(note: Note): NotesViewActivity {
        store(note)
        val main = launch()
        // rows(1) waits until the stored note is laid out as a row; clicking any earlier would
        // find no child.
        main.rows(1).getChildAt(0).performClick()
        return opened(main, NotesViewActivity::class.java)
    }

    /**
     * Waits until the list is visible and has exactly count child views laid out, then returns it;
     * this counts laid-out children, not adapter items.
     */
    private fun Activity.rows(count: Int): RecyclerView {
        val list = findViewById<RecyclerView>(R.id.rvNotes)
        waitUntil { list.isShown && list.childCount == count }
        return list
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * findViewsWithText also matches text that only contains the string, ignoring case, so results
     * are filtered for an exact match. singleOrNull returns null when no view or several views
     * match.
     */
    private fun Activity.withText(text: String): View? {
        val found = ArrayList<View>()
        window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.singleOrNull { (it as TextView).text.toString() == text }
    }

    /**
     * The shadow's flag turns on with showSoftInput and off with hideSoftInputFromWindow.
     */
    private fun keyboardShown() =
        shadowOf(app.getSystemService(InputMethodManager::class.java)).isSoftInputVisible

    /**
     * setText replaces both fields at once and runs any text watchers immediately.
     */
    private fun write(editor: Activity, title: String, content: String) {
        editor.findViewById<EditText>(R.id.edt_note_title).setText(title)
        editor.findViewById<EditText>(R.id.edt_note_content).setText(content)
    }

    // A finger on the button: dimmed while down, the click lands on release.
    private fun touch(view: View) {
        // Both events share one down time so the view treats them as one gesture, with the release
        // 50 ms after the press.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertEquals(0.5f, view.alpha)
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertEquals(1f, view.alpha)
        // On release the view posts its click rather than running it, so the looper is idled to
        // let the click handler run before any checks.
        shadowOf(view.handler.looper).idle()
    }

    @Test
    fun startShowsEmptyList() {
        val main = launch()
        // The empty-state layout may appear only after the query returns, hence the wait; the list
        // must then be GONE rather than INVISIBLE.
        waitUntil { main.findViewById<View>(R.id.noNotesLayout).isShown }
        assertEquals(View.GONE, main.findViewById<View>(R.id.rvNotes).visibility)
    }

    @Test
    fun addNoteStoresItWithTodaysDate() {
        val main = launch()
        // Finds the button by its exact label "Add", so changing that text breaks the lookup.
        main.withText("Add")!!.performClick()
        val editor = opened(main, AddNotesActivity::class.java)
        // The editor is expected to raise the keyboard as soon as it starts.
        assertTrue(keyboardShown())
        // The padding spaces check that the title and content are trimmed before saving.
        write(editor, " Shopping ", " milk ")
        touch(editor.findViewById(R.id.save_button))

        assertEquals("Note Added", ShadowToast.getTextOfLatestToast())
        assertTrue(editor.isFinishing)
        assertFalse(keyboardShown())
        // The row arrives through the database and LiveData, so it is awaited before being read.
        waitUntil { stored().isNotEmpty() }
        val note = stored().single()
        assertEquals(listOf("Shopping", "milk"), listOf(note.title, note.note))
        // The stored date is the day of saving as text in the pattern dd MMMM, yyyy under the
        // default locale, not a timestamp.
        assertEquals(SimpleDateFormat("dd MMMM, yyyy", Locale.getDefault()).format(Date()), note.date)
        // The list in main is still live and picks up the new row without being reopened.
        assertEquals("Shopping", main.rows(1).getChildAt(0).text(R.id.note_title))
    }

    @Test
    fun blankTitleIsRefused() {
        val main = launch()
        main.withText("Add")!!.performClick()
        val editor = opened(main, AddNotesActivity::class.java)
        // A title of only spaces counts as blank, so trimming comes before the emptiness check.
        write(editor, "   ", "no title")
        editor.findViewById<View>(R.id.save_button).performClick()

        assertEquals("Please Add Note Title", ShadowToast.getTextOfLatestToast())
        // The editor must stay open and nothing may be stored.
        assertFalse(editor.isFinishing)
        assertTrue(stored().isEmpty())
    }

    @Test
    fun listShowsNotesOldestFirstWithCyclingTints() {
        // Eight notes are one more than the seven tints, so the last note checks the wrap-around.
        store(*Array(8) { Note(title = "note $it", note = "", date = "0$it March, 2026") })
        val main = launch()
        // rows(8) needs all eight rows laid out at the same time.
        val list = main.rows(8)
        val adapter = list.adapter!!
        // Each position is bound into a fresh holder straight from the adapter, independent of
        // what RecyclerView laid out.
        for (position in 0 until 8) {
            val holder = adapter.createViewHolder(list, 0)
            adapter.bindViewHolder(holder, position)
            assertEquals("note $position", holder.itemView.text(R.id.note_title))
            assertEquals("0$position March, 2026", holder.itemView.text(R.id.note_date))
            // The tint for position p is item_color_(p % 7 + 1): positions 0 to 6 map to 1 to 7,
            // and position 7 wraps back to item_color_1.
            val tint = app.resources.getIdentifier("item_color_${position % 7 + 1}", "color", app.packageName)
            val bg = holder.itemView.findViewById<View>(R.id.note_bg)
            assertEquals(ContextCompat.getColor(app, tint), bg.backgroundTintList!!.defaultColor)
        }
    }

    @Test
    fun tapOnRowShowsTheNote() {
        val viewer = viewerOf(Note(title = "Trip", note = "Pack the tent", date = "01 May, 2026"))
        val screen = viewer.window.decorView
        assertEquals(listOf("Trip", "01 May, 2026", "Pack the tent"),
            listOf(screen.text(R.id.tv_note_title), screen.text(R.id.tv_note_taken_date), screen.text(R.id.tv_note_content)))

        // The viewer's back button must finish the viewer with slide_in_left as the enter
        // animation.
        touch(viewer.findViewById(R.id.back))
        assertTrue(viewer.isFinishing)
        assertEquals(R.anim.slide_in_left, shadowOf(viewer).pendingTransitionEnterAnimationResourceId)
    }

    @Test
    fun editUpdatesTheSameRow() {
        val viewer = viewerOf(Note(title = "Draft", note = "old", date = "01 May, 2026"))
        viewer.findViewById<View>(R.id.edit_button).performClick()
        val editor = opened(viewer, AddNotesActivity::class.java)
        // An editor opened from the viewer is prefilled with the note's title and content.
        assertEquals("Draft", editor.window.decorView.text(R.id.edt_note_title))
        assertEquals("old", editor.window.decorView.text(R.id.edt_note_content))
        // The id is captured before saving; the update must keep it, so the edit writes over the
        // row instead of adding one.
        val id = stored().single().id

        write(editor, "Final", "new")
        editor.findViewById<View>(R.id.save_button).performClick()
        assertEquals("Note Updated", ShadowToast.getTextOfLatestToast())
        // single() also fails if a second row appears.
        waitUntil { stored().single().title == "Final" }
        assertEquals(id, stored().single().id)
        assertEquals("new", stored().single().note)
    }

    @Test
    fun shareSendsTitleAndContent() {
        val viewer = viewerOf(Note(title = "Recipe", note = "Flour", date = "01 May, 2026"))
        viewer.findViewById<View>(R.id.share_button).performClick()

        // Sharing goes through a chooser that wraps the real ACTION_SEND intent.
        val chooser = shadowOf(viewer).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The typed getParcelableExtra overload needs API 33, while the deprecated one works on
        // every level.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // EXTRA_TEXT is the title, a newline, then the content.
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", "Recipe", "Recipe\nFlour"),
            listOf(send.action, send.type, send.getStringExtra(Intent.EXTRA_SUBJECT), send.getStringExtra(Intent.EXTRA_TEXT)))
    }

    @Test
    fun longPressDeletesAndUndoStoresAgain() {
        store(Note(title = "Old", note = "x", date = "01 May, 2026"))
        val id = stored().single().id
        val main = launch()
        // A long press deletes the row with no confirmation, and the screen falls back to the
        // empty layout.
        main.rows(1).getChildAt(0).performLongClick()
        waitUntil { stored().isEmpty() && main.findViewById<View>(R.id.noNotesLayout).isShown }

        // The undo offer is found by its texts "Note Deleted" and "UNDO".
        waitUntil { main.withText("Note Deleted") != null }
        main.withText("UNDO")!!.performClick()
        waitUntil { stored().isNotEmpty() }
        // Undo must restore the same id, not insert a copy under a new key.
        assertEquals(listOf(id to "Old"), stored().map { it.id to it.title })
        main.rows(1)
    }

    @Test
    fun deleteIconShowsToastOnly() {
        store(Note(title = "Keep", note = "x", date = "01 May, 2026"))
        val main = launch()
        // The row's delete icon only shows a toast reading DELETE; the row stays stored.
        main.rows(1).getChildAt(0).findViewById<View>(R.id.delete_note).performClick()
        assertEquals("DELETE", ShadowToast.getTextOfLatestToast())
        assertEquals(1, stored().size)
    }

    @Test
    fun searchFiltersByTitleOrContentAndClosingShowsAll() {
        // "apple" matches the first note by title and the second by content in another case;
        // "bank" matches only the third by title, and "pay" only the third by content.
        store(Note(title = "Apple pie", note = "bake", date = "d"),
            Note(title = "Shopping", note = "APPLES", date = "d"),
            Note(title = "Bank", note = "pay", date = "d"))
        val main = launch()
        val adapter = main.rows(3).adapter!!
        val search = main.findViewById<EditText>(R.id.edtSearch)
        touch(main.findViewById(R.id.search_button))
        assertTrue(search.isShown && keyboardShown())

        // The query "apple " with a trailing space still matches two notes, so it is trimmed and
        // compared without regard to case.
        search.setText("apple ")
        main.rows(2)
        search.setText("")
        main.rows(3)
        search.setText("bank")
        main.rows(1)
        // Pressing the search button again closes search, hides the keyboard and restores the full
        // list.
        main.findViewById<View>(R.id.search_button).performClick()
        assertFalse(search.isShown || keyboardShown())
        main.rows(3)

        main.findViewById<View>(R.id.search_button).performClick()
        search.setText("pay")
        main.rows(1)
        // Back while searching closes the search field instead of leaving the screen.
        main.onBackPressed()
        assertFalse(search.isShown)
        main.rows(3)

        // Reopening the list many times above leaves one list observer: a new note redraws once.
        var redraws = 0
        // The observer is registered only now, so it counts only the changes from the next insert.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { redraws++ }
        })
        store(Note(title = "Cake", note = "", date = "d"))
        main.rows(4)
        // Keeps idling for half a second after the row appears, so a late second redraw would
        // still be counted.
        val end = System.currentTimeMillis() + 500
        waitUntil { System.currentTimeMillis() > end }
        assertEquals(1, redraws)
    }

    @Test
    fun launcherShortcutAddsNoteAndOpensList() {
        val main = launch()
        // Finds the shortcut XML through the activity's android.app.shortcuts meta-data.
        val info = app.packageManager.getActivityInfo(main.componentName, android.content.pm.PackageManager.GET_META_DATA)
        val parser = app.resources.getXml(info.metaData.getInt("android.app.shortcuts"))
        val intent = Intent()
        // Each intent tag sets the target component and each extra tag adds a string extra; if
        // several are defined, the last target wins and all the extras are added.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            val attr = { name: String -> parser.getAttributeValue("http://schemas.android.com/apk/res/android", name) }
            if (parser.name == "intent") intent.setClassName(attr("targetPackage"), attr("targetClass"))
            if (parser.name == "extra") intent.putExtra(attr("name"), attr("value"))
        }
        // Starts the editor directly from the shortcut intent, with no MainActivity under it.
        val editor = Robolectric.buildActivity(AddNotesActivity::class.java, intent).setup().get()
        write(editor, "Quick", "from launcher")
        editor.findViewById<View>(R.id.save_button).performClick()

        assertEquals("Note Added", ShadowToast.getTextOfLatestToast())
        // After saving, the editor itself must start MainActivity.
        opened(editor, MainActivity::class.java)
        assertTrue(editor.isFinishing)
        waitUntil { stored().map { it.title } == listOf("Quick") }
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val main = launch()
        // The first back press only shows the exit hint.
        main.onBackPressed()
        assertFalse(main.isFinishing)
        waitUntil { main.withText("Press Back again to Exit") != null }
        // Advances the looper clock by 2.1 s, past the two-second window, so the next back press
        // counts as a new first press.
        shadowOf(main.mainLooper).idleFor(Duration.ofMillis(2100))
        main.onBackPressed()
        assertFalse(main.isFinishing)
        // A second press within two seconds finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun notesPersistWhenTheAppStartsAgain() {
        // Built without the launcher intent, keeping the controller so the activity can be
        // destroyed later.
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { first.get().findViewById<View>(R.id.noNotesLayout).isShown }
        // Tapping the empty-state layout itself opens the editor.
        first.get().findViewById<View>(R.id.noNotesLayout).performClick()
        val editor = opened(first.get(), AddNotesActivity::class.java)
        write(editor, "Kept", "")
        editor.findViewById<View>(R.id.save_button).performClick()
        waitUntil { stored().isNotEmpty() }
        // The first activity is destroyed before a new one starts, so the row must come from the
        // database, not from state kept by the old activity.
        first.pause().stop().destroy()

        assertEquals("Kept", launch().rows(1).getChildAt(0).text(R.id.note_title))
    }
}
