/*
 * Holds a category row's icon and title views, looked up once when the holder is created so that
 * binding can reuse them.
 */
package app.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val iconView: ImageView = itemView.findViewById(R.id.iconView)
    val titleView: TextView = itemView.findViewById(R.id.textTitle)
}
