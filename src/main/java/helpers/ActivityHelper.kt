/*
 * Gives the home screen a single suspend call that builds a ContentLoader for it.
 */
package helpers

import app.ui.ContentLoader
import com.example.unitv.activities.MainActivity

/** Loads the content for the home screen from the server with the saved login. */
class ActivityHelper(private val activity: MainActivity) {
    suspend fun loadContent() = ContentLoader(activity, false)
}
