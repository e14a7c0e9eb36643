/*
 * Keeps an episode row's views, found once per holder so binding needs no tree lookups, plus the
 * owning adapter.
 */
package r2

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.MediaAdapter
import com.example.unitv.R

/** An episode row: cover, title, plot and the resume bar. */
class EpisodeViewHolder(val adapter: MediaAdapter, view: View) : RecyclerView.ViewHolder(view) {
    /**
     * A layout without these ids fails when the holder is created, not when it is bound.
     */
    val titleView: TextView = view.findViewById(R.id.episodeTitle)
    val plotView: TextView = view.findViewById(R.id.episodePlot)
    val coverView: ImageView = view.findViewById(R.id.episodeCover)
    val progressView: ProgressBar = view.findViewById(R.id.episodeProgress)
}
