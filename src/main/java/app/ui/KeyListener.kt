/*
 * Turns confirm keys on a row item into adapter clicks.
 */
package app.ui

import android.view.KeyEvent
import android.view.View

/** D-pad centre or Enter on a row item acts as a click (mode 0 VOD, 1 series). */
class KeyListener(private val adapter: VodSeriesAdapter, private val item: Any, mode: Int) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only key-down counts, so one press clicks once.
        if (event.action != KeyEvent.ACTION_DOWN) return false
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) return false
        adapter.onClick(item)
        // Consuming the event keeps the view from handling it as well.
        return true
    }
}
