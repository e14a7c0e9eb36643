package app.ui

import com.example.unitv.activities.StarActivity

internal class StarActivityAction(
    private val activity: StarActivity,
    private val selector: Int
) : () -> Any? {
    override fun invoke(): Any? {
        // Selector 0 opens the app and 1 the web address; any other value closes.
        return when (selector) {
            0 -> activity.openApp()
            1 -> activity.openWebsite()
            else -> activity.close()
        }
    }
}
