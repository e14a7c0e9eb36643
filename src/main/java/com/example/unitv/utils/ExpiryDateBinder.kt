/*
 * Turns an expiry given in seconds into a localized dd/MM/yyyy line for labels and dialogs.
 */
package com.example.unitv.utils

import android.content.Context
import android.widget.TextView
import com.example.unitv.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Shows an account's expiry (seconds since the epoch) as dd/MM/yyyy, saying when it has passed. */
class ExpiryDateBinder(private val context: Context) {
    /** The expiry line, or null when there is no expiry date. */
    fun text(expDate: Long?): String? {
        // Zero and negative values count as no expiry, the same as null.
        if (expDate == null || expDate <= 0L) return null
        val ms = expDate * 1000
        val date = SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR")).format(Date(ms))
        // Both strings take the formatted date as their format argument; the choice between them
        // compares milliseconds against the current time.
        return context.getString(if (ms < System.currentTimeMillis()) R.string.expiry_expired else R.string.expiry_valid, date)
    }

    /** Leaves the view as it is when there is no expiry date. */
    fun bind(expDate: Long?, view: TextView) {
        text(expDate)?.let { view.text = it }
    }
}
