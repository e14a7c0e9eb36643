/*
 * Fills ContentCache from saved data before the channels screen initializes, then runs
 * CanaisInitTask on the main dispatcher. User info, VOD streams and series are each loaded only
 * when the cache lacks them, and a null load leaves the cache as it was.
 */
package app.ui

import com.example.unitv.activities.CanaisActivity
import com.example.unitv.utils.AppDataUtils
import com.example.unitv.utils.ContentCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PreloadDataTask(private val activity: CanaisActivity) {
    suspend operator fun invoke() {
        if (ContentCache.userInfo == null) {
            val savedUser = AppDataUtils.loadUserInfo(activity)
            if(savedUser != null) {
                ContentCache.userInfo = savedUser
            }
        }
        // isNullOrEmpty means an empty cached list is also replaced by the saved one, not just a
        // missing list.
        if (ContentCache.vodStreams.isNullOrEmpty()) {
            val savedVod = AppDataUtils.loadVodStreams(activity)
            if(savedVod != null) {
                ContentCache.vodStreams = savedVod
            }
        }
        if (ContentCache.series.isNullOrEmpty()) {
            val savedSeries = AppDataUtils.loadSeries(activity)
            if(savedSeries != null) {
                ContentCache.series = savedSeries
            }
        }

        // Only the view model load is moved to Main; the saved-data loads above run on the
        // caller's dispatcher.
        withContext(Dispatchers.Main) {
            CanaisInitTask(activity).invoke()
        }
    }
}
