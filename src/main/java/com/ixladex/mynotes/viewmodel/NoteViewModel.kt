package com.ixladex.mynotes.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixladex.mynotes.model.Note
import com.ixladex.mynotes.repository.NoteRepository
import kotlinx.coroutines.launch

class NoteViewModel(
    val noteRepository: NoteRepository
): ViewModel() {

    /**
     * Runs in viewModelScope, so an unfinished save is cancelled once this ViewModel is cleared.
     */
    fun saveNote(note: Note) = viewModelScope.launch {
        noteRepository.upsert(note)
    }

    // One LiveData for the view model's life, so a screen can drop the observers it added before.
    private val savedNotes = noteRepository.getAllNotes()

    fun getSavedNotes() = savedNotes

    /**
     * Same scope as saveNote: cancelled along with this ViewModel.
     */
    fun deleteNote(note: Note) = viewModelScope.launch {
        noteRepository.deleteNote(note)
    }
}
