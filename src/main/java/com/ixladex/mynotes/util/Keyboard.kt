/*
 * Extension functions that show or hide the soft keyboard through InputMethodManager;
 * View.showKeyboard forwards to the Context version with itself as target, and hiding uses the
 * view's window token.
 */
package com.ixladex.mynotes.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

fun Context.showKeyboard(view: View) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

fun View.showKeyboard() = context.showKeyboard(this)

fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}
