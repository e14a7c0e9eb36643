package app.ui

import com.example.unitv.activities.StarActivity

internal class StarActivityAction(
    private val activity: StarActivity,
    private val selector: Int
) : () -> Any? {
    override fun invoke(): Any? {
        // Selectors 0 and 1 call i and d; any other value falls back to a.
        return when (selector) {
            0 -> activity.i()
            1 -> activity.d()
            else -> activity.a()
        }
    }
}
