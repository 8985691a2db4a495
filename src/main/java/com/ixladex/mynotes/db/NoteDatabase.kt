/*
 * Opens the single shared Room database of notes lazily, on the first call to invoke.
 */
package com.ixladex.mynotes.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.ixladex.mynotes.model.Note

@Database(
    entities = [Note::class],
    version = 1
)
abstract class NoteDatabase : RoomDatabase() {

    abstract fun getNotesDao() : NoteDao

    companion object {

        @Volatile
        private var instance : NoteDatabase? = null
        private val LOCK = Any()

        /**
         * The volatile read skips the lock once the instance is set, and the second check inside
         * the lock stops two threads from each building a database.
         */
        operator fun invoke(context: Context) = instance ?: synchronized (LOCK) {

            instance ?: createDatabase(context).also {
                instance = it
            }
        }

        /**
         * Uses the application context so the singleton holds no Activity. A schema version change
         * drops and recreates the tables.
         */
        private fun createDatabase(context: Context) = Room.databaseBuilder(
            context.applicationContext,
            NoteDatabase::class.java,
            "MyNotes"
        )
            .fallbackToDestructiveMigration()
            .build()
    }
}
