/*
 * Shows either VOD streams or series as poster tiles in one RecyclerView, and the constructor used
 * fixes which mode it runs in. Both modes inflate the same item layout, hide a missing rating and
 * fall back to the bundled poster drawable. Both move focus, click and key handling onto the
 * poster image.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.ClickAction
import com.squareup.picasso.Picasso
import android.graphics.Bitmap

class VodSeriesAdapter private constructor(
    val onClick: ChannelClickListener,
    val onFocus: ChannelClickListener,
    private val mode: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * In mode 0 every item must be a VodStream, and in mode 1 a Series, because binding casts
     * without checks. Assigning this list does not notify the adapter by itself.
     */
    var items: List<Any> = emptyList()

    /**
     * The two-argument form builds the VOD variant, mode 0.
     */
    constructor(onClick: ChannelClickListener, onFocus: ChannelClickListener) : this(onClick, onFocus, 0)

    // The extra byte argument only selects the series variant.
    constructor(onClick: ChannelClickListener, onFocus: ChannelClickListener, seriesMarker: Byte) : this(onClick, onFocus, 1)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tv_channel, parent, false)
        // The holder type follows mode only, and viewType is ignored because every row in one
        // adapter is the same kind.
        return when (mode) {
            1 -> SeriesViewHolder(view)
            else -> VodViewHolder(view)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (mode == 1) {
            val h = holder as SeriesViewHolder
            val series = items[position] as Series
            // A rating that is missing, blank or the literal text "null" hides the rating view;
            // for example, " 7.5 " is shown as "★ 7.5".
            val rating = series.rating?.trim().orEmpty()
            h.ratingView?.let {
                if (rating.isEmpty() || rating.equals("null", true)) it.visibility = View.GONE else { it.visibility = View.VISIBLE; it.text = "★ $rating" }
            }
            val posterUrl = series.cover.trim()
            // An empty cover or the text "null" shows the bundled poster without making a network
            // request.
            if (posterUrl.isEmpty() || posterUrl.equals("null", ignoreCase = true)) {
                h.iconView.setImageResource(R.drawable.poster)
            } else {
                Picasso.get().load(posterUrl).apply {
                    placeholder(R.drawable.poster)
                    error(R.drawable.poster)
                    noFade()
                    // Unlike the VOD branch, this one fits the whole poster inside the view
                    // instead of cropping it.
                    fit().centerInside()
                    // RGB_565 uses two bytes per pixel, half of ARGB_8888, which lowers memory use
                    // when many posters are loaded.
                    config(Bitmap.Config.RGB_565)
                }.into(h.iconView)
            }
            // Focus goes to the poster image instead of the row, so the listeners attached below
            // receive remote and touch events.
            h.itemView.isFocusable = false
            h.iconView.apply {
                isFocusable = true
                isFocusableInTouchMode = true
                onFocusChangeListener = ItemFocusListener(1, this@VodSeriesAdapter, series)
                setOnClickListener(ClickAction(3, this@VodSeriesAdapter, series))
                setOnKeyListener(KeyListener(this@VodSeriesAdapter, series, 1))
            }
        } else {
            val h = holder as VodViewHolder
            val vod = items[position] as VodStream
            val rating = vod.rating?.trim().orEmpty()
            h.ratingView?.let {
                if (rating.isEmpty() || rating.equals("null", true)) it.visibility = View.GONE else { it.visibility = View.VISIBLE; it.text = "★ $rating" }
            }
            val iconUrl = vod.streamIcon?.trim().orEmpty()
            if (iconUrl.isEmpty() || iconUrl.equals("null", ignoreCase = true)) {
                h.iconView.setImageResource(R.drawable.poster)
            } else {
                Picasso.get().load(iconUrl).apply {
                    placeholder(R.drawable.poster)
                    error(R.drawable.poster)
                    noFade()
                    // centerCrop fills the whole tile and trims what overflows.
                    fit().centerCrop()
                    config(Bitmap.Config.RGB_565)
                }.into(h.iconView)
            }
            h.itemView.isFocusable = false
            h.iconView.apply {
                isFocusable = true
                isFocusableInTouchMode = true
                // The VOD branch passes 0 to ItemFocusListener and KeyListener and 2 to
                // ClickAction, where the series branch passes 1, 1 and 3.
                onFocusChangeListener = ItemFocusListener(0, this@VodSeriesAdapter, vod)
                setOnClickListener(ClickAction(2, this@VodSeriesAdapter, vod))
                setOnKeyListener(KeyListener(this@VodSeriesAdapter, vod, 0))
            }
        }
    }
}
