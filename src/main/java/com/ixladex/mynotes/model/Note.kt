/*
 * One row of the Room table Notes; leaving id null lets Room generate the key on insert.
 */
package com.ixladex.mynotes.model

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.io.Serializable

@Entity(tableName = "Notes")
data class Note(
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null,
    var title: String? = null,
    var note: String? = null,
    var date: String? = null,
    var isSelected: Boolean = false
) : Serializable
