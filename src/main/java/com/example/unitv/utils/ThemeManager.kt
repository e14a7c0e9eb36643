/*
 * Opens the app's preferences and records the application context for static readers.
 */
package com.example.unitv.utils

import android.content.Context
import android.content.SharedPreferences

/** Holds the saved theme id (`current_theme_id`) and the application context that ThemeIdLoader reads with. */
class ThemeManager(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)

    init {
        // Stored as the application context, so the static field never holds an activity.
        appContext = context.applicationContext
    }

    companion object {
        @Volatile var appContext: Context? = null
    }
}
