/*
 * Forwards row item focus to VodSeriesAdapter.
 */
package app.ui

import android.view.View

/** A row item that gains focus is handed to the adapter's focus callback (mode 0 VOD, 1 series). */
class ItemFocusListener(mode: Int, private val adapter: VodSeriesAdapter, private val item: Any) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Losing focus is ignored, so only the newly focused item reaches onFocus.
        if (hasFocus) adapter.onFocus(item)
    }
}
