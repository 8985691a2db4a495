/*
 * Builds a NoteViewModel around the given repository on every create call, ignoring which
 * ViewModel class was requested and casting the result unchecked to T.
 */
package com.ixladex.mynotes.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixladex.mynotes.repository.NoteRepository

class NoteViewModelProviderFactory(
    val noteRepository: NoteRepository
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return NoteViewModel(noteRepository) as T
    }
}
