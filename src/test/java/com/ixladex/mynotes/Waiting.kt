package com.ixladex.mynotes

import android.os.Looper

import org.robolectric.Shadows.shadowOf

import java.time.Duration

/**
 * Room queries on its own executor and LiveData posts back to the main looper: runs the looper a
 * frame at a time until the condition holds.
 */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in 10 s" }
        Thread.sleep(10)
    }
}
