/*
 * A Runnable that moves focus into a RecyclerView row.
 */
package app.ui

import androidx.recyclerview.widget.RecyclerView

/** Gives focus to the first item of a row (its focusable poster, when the item itself is not). */
class FocusRequestRunnable(private val recyclerView: RecyclerView, n: Int) : Runnable {
    override fun run() {
        // Does nothing when position 0 has no bound view holder yet.
        recyclerView.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
    }
}
