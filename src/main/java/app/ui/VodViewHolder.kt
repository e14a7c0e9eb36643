/*
 * Holds a VOD poster view and an optional rating view; ratingView is null when the lookup finds
 * nothing or throws, and binding then skips it.
 */
package app.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class VodViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val iconView: ImageView = itemView.findViewById(R.id.icon)
    val ratingView: TextView? = try { itemView.findViewById(R.id.rating) } catch (_: Exception) { null }
}
