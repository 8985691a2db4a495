/*
 * Forwards note upserts, deletions and the observable list of all notes straight to the database's
 * note DAO, adding no logic of its own.
 */
package com.ixladex.mynotes.repository

import androidx.lifecycle.LiveData

import com.ixladex.mynotes.db.NoteDatabase
import com.ixladex.mynotes.model.Note

class NoteRepository(val db: NoteDatabase) {

    suspend fun upsert(note: Note) {
        db.getNotesDao().upsert(note)
    }

    suspend fun deleteNote(note: Note) {
        db.getNotesDao().deleteNote(note)
    }

    fun getAllNotes(): LiveData<List<Note>> = db.getNotesDao().getAllNotes()
}
