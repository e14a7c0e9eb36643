/*
 * Holds the number, poster and optional rating views of one stream row. The rating lookup is typed
 * nullable, and the catch turns any exception from it into null, so the adapter's rating step is
 * skipped.
 */
package app.ui

import android.widget.ImageView
import android.widget.TextView
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class StreamViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val numberView: ImageView = view.findViewById(R.id.number_icon)
    val iconView: ImageView = view.findViewById(R.id.itemStreamIcon)
    val ratingView: TextView? = try {
        view.findViewById(R.id.ratingText)
    } catch (_: Exception) {
        null
    }
}
