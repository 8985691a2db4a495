/*
 * Room data access for the Notes table, covering upserts, deletes and an observable list of all
 * notes.
 */
package com.ixladex.mynotes.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.ixladex.mynotes.model.Note

@Dao
interface NoteDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert (note: Note)

    @Delete
    suspend fun deleteNote(note: Note)

    /**
     * Returns the newest id first, and the LiveData emits again whenever the table changes.
     */
    @Query ("SELECT * FROM Notes ORDER BY id DESC")
    fun getAllNotes() : LiveData<List<Note>>

}
