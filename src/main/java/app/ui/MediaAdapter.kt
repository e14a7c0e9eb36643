/*
 * Binds one of four row kinds into a RecyclerView: icon-and-text items, ranked VOD posters,
 * episodes or series. The kind is fixed once by the viewType given at construction, not chosen per
 * position. Items are held as List<Any> and the single listener as (Nothing) -> Unit, and
 * onBindViewHolder casts both back to the concrete item and callback type of that kind, so any
 * list passed in must match it. Posters and covers load through Picasso with a broken-image
 * fallback. Episode and series rows read saved playback progress from SharedPreferences to fill a
 * progress bar, and series cards animate scale and background colour while focused.
 */
package app.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.models.Episode
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.ContinueWatchingEntry
import com.squareup.picasso.Picasso
import org.json.JSONObject
import r2.EpisodeViewHolder
import r2.SeriesViewHolder

 // junção de adaptadores (atalhos, top filmes, episódios, séries)

class MediaAdapter(
    var items: List<Any>,
    private val listener: (Nothing) -> Unit,
    private val viewType: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Any (Series) -> Unit is accepted as (Nothing) -> Unit because function types are
     * contravariant in their parameter; the adapter starts empty, so rows appear only after
     * updateItems.
     */
    constructor(listener: (Series) -> Unit) :
            this(emptyList(), listener, TYPE_SERIES)

    /**
     * Starts empty in top-VOD mode; the handler is stored as the listener and cast to (VodStream)
     * -> Unit when a poster is clicked or activated by key.
     */
    constructor(listener: VodClickHandler) :
            this(emptyList(), listener, TYPE_TOP_VOD)

    /**
     * Mode codes for the primary constructor's viewType; any value other than 0, 1 or 2 falls
     * through to the series layout and binding.
     */
    companion object {
        private const val TYPE_ICON_TEXT = 0
        private const val TYPE_TOP_VOD = 1
        private const val TYPE_EPISODE = 2
        private const val TYPE_SERIES = 3
    }

    /**
     * The viewType argument is ignored: getItemViewType is not overridden and every holder is
     * built from this.viewType, so one adapter produces only one layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (this.viewType) {
            TYPE_ICON_TEXT -> CategoryViewHolder(inflater.inflate(R.layout.item_icon_text, parent, false))
            TYPE_TOP_VOD -> StreamViewHolder(inflater.inflate(R.layout.item_stream, parent, false))
            TYPE_EPISODE -> EpisodeViewHolder(this, inflater.inflate(R.layout.item_episode, parent, false))
            else -> SeriesViewHolder(inflater.inflate(R.layout.item_series, parent, false))
        }
    }

    /**
     * Listeners are reassigned on every bind; a view keeps one click, key or focus listener at a
     * time, so a recycled view drops the callback of the item it showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            TYPE_ICON_TEXT -> {
                val iconHolder = holder as CategoryViewHolder
                // A ClassCastException here means the list does not hold StreamingItem objects for
                // this mode.
                val item = items[position] as StreamingItem
                iconHolder.iconView.setImageResource(item.iconRes)
                iconHolder.titleView.text = item.title
                val itemView = iconHolder.itemView
                itemView.isFocusable = true
                itemView.isFocusableInTouchMode = true
                itemView.setOnClickListener {
                    @Suppress("UNCHECKED_CAST")
                    (listener as (StreamingItem) -> Unit)(item)
                }
                // Only the key-down of D-pad center or Enter calls the listener and is reported as
                // handled; key-up and other keys return false and go on to the view's normal
                // handling.
                itemView.setOnKeyListener { _, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                    ) {
                        @Suppress("UNCHECKED_CAST")
                        (listener as (StreamingItem) -> Unit)(item)
                        true
                    } else {
                        false
                    }
                }
            }

            TYPE_TOP_VOD -> {
                val streamHolder = holder as StreamViewHolder
                val stream = items[position] as VodStream
                val context = streamHolder.itemView.context

                // ícone de posição (number_1 .. number_10)
                val number = (position + 1).coerceIn(1, 10)
                // Row index 0 maps to number_1 and index 14 is clamped to number_10; getIdentifier
                // returns 0 when no drawable has that name, and the number image is then left as
                // it was.
                val numberRes = context.resources.getIdentifier("number_$number", "drawable", context.packageName)
                if (numberRes != 0) {
                    streamHolder.numberView.setImageResource(numberRes)
                }

                // A null rating, blank text or the literal text null hides the label, while a
                // rating of 7.5 shows as ★ 7.5; the let skips all of this when the layout has no
                // rating view.
                val rating = stream.rating?.trim() ?: ""
                streamHolder.ratingView?.let { ratingView ->
                    if (rating.isEmpty() || rating.equals("null", ignoreCase = true)) {
                        ratingView.visibility = View.GONE
                    } else {
                        ratingView.visibility = View.VISIBLE
                        ratingView.text = "★ $rating"
                    }
                }

                val icon = stream.streamIcon?.trim() ?: ""
                val iconView = streamHolder.iconView
                // Same missing-value test as the rating: null, blank or the literal null shows the
                // broken-image drawable without starting a Picasso request.
                if (icon.isEmpty() || icon.equals("null", ignoreCase = true)) {
                    iconView.setImageResource(R.drawable.baseline_broken_image_24)
                } else {
                    // carrega a imagem remota (RGB_565)
                    val request = Picasso.get().load(icon)
                    // The same drawable serves as placeholder while loading and as error image if
                    // the download or decode fails.
                    request.placeholder(R.drawable.baseline_broken_image_24)
                    request.error(R.drawable.baseline_broken_image_24)
                    request.noFade()
                    // fit() waits until the view has a measured size and scales the bitmap to it,
                    // and centerCrop fills those bounds by cropping the overflow.
                    request.fit().centerCrop()
                    // RGB_565 stores two bytes per pixel and no alpha, half of ARGB_8888.
                    request.config(Bitmap.Config.RGB_565)
                    request.into(iconView)
                }

                // Only the poster image is made focusable and given the click and key handlers,
                // not the whole item view.
                iconView.isFocusable = true
                iconView.setOnClickListener {
                    @Suppress("UNCHECKED_CAST")
                    (listener as (VodStream) -> Unit)(stream)
                }
                iconView.setOnKeyListener { _, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                    ) {
                        @Suppress("UNCHECKED_CAST")
                        (listener as (VodStream) -> Unit)(stream)
                        true
                    } else {
                        false
                    }
                }
            }

            TYPE_EPISODE -> {
                val episodeHolder = holder as EpisodeViewHolder
                val episode = items[position] as Episode
                @Suppress("UNCHECKED_CAST")
                val onEpisodeClick = listener as (Episode) -> Unit

                val info = episode.info
                // Episode number 3 titled Pilot shows as E3: Pilot; when info or its plot is null,
                // the plot shows the not-available text.
                episodeHolder.titleView.text = "E${episode.episodeNum}: ${episode.title}"
                episodeHolder.plotView.text = info?.plot ?: "Sinopse não disponível."

                val image = info?.image
                val coverView = episodeHolder.coverView
                // Null or blank image URLs skip Picasso; unlike the other two image kinds, this
                // request sets no fit, crop or noFade.
                if (!image.isNullOrBlank()) {
                    val request = Picasso.get().load(image)
                    request.placeholder(R.drawable.baseline_broken_image_24)
                    request.error(R.drawable.baseline_broken_image_24)
                    request.config(Bitmap.Config.RGB_565)
                    request.into(coverView)
                } else {
                    coverView.setImageResource(R.drawable.baseline_broken_image_24)
                }

                // progresso salvo do episódio
                val episodeId = episode.id.toIntOrNull()
                val progressView = episodeHolder.progressView
                // Ids that are not numeric, zero or negative hide the bar; otherwise position and
                // duration are read from series_resume under ep_<id> and dur_ep_<id>, both
                // defaulting to 0.
                if (episodeId != null && episodeId > 0) {
                    val prefs = episodeHolder.itemView.context
                        .getSharedPreferences("series_resume", Context.MODE_PRIVATE)
                    val positionMs = prefs.getLong("ep_$episodeId", 0L)
                    val durationMs = prefs.getLong("dur_ep_$episodeId", 0L)
                    if (positionMs > 0L && durationMs > 0L) {
                        val pos = positionMs.toDouble()
                        val dur = durationMs.toDouble()
                        // Past 95% counts as finished and hides the bar: 58000 of 60000 ms is
                        // about 0.967, above 0.95.
                        if (pos > 0.95 * dur) {
                            progressView.visibility = View.GONE
                        } else {
                            // Progress is in thousandths: 30000 of 60000 ms gives 500, and 100 of
                            // 3600000 ms truncates to 0 and is raised to 1, so a started episode
                            // still shows a bar.
                            progressView.progress = (pos / dur * 1000.0).toInt().coerceIn(1, 1000)
                            progressView.visibility = View.VISIBLE
                        }
                    } else {
                        progressView.visibility = View.GONE
                    }
                } else {
                    progressView.visibility = View.GONE
                }

                // The whole row, not only the cover, receives the episode click.
                episodeHolder.itemView.setOnClickListener { onEpisodeClick(episode) }
            }

            else -> {
                    // Series rows, also the fallback for any unknown mode code, cast each item to
                    // Series and the listener to (Series) -> Unit.
                    val seriesHolder = holder as SeriesViewHolder
                    val series = items[position] as Series
                    @Suppress("UNCHECKED_CAST")
                    val onSeriesClick = listener as (Series) -> Unit

                    seriesHolder.nameView.text = series.name
                    // The cover is trimmed first, so a blank URL counts as empty; any exception
                    // while building or starting the Picasso request falls back to the
                    // broken-image drawable.
                    val cover = series.cover?.trim()
                    val coverView = seriesHolder.coverView
                    if (!cover.isNullOrEmpty()) {
                        try {
                            val request = Picasso.get().load(cover)
                            request.placeholder(R.drawable.baseline_broken_image_24)
                            request.error(R.drawable.baseline_broken_image_24)
                            request.noFade()
                            request.fit().centerCrop()
                            request.config(Bitmap.Config.RGB_565)
                            request.into(coverView)
                        } catch (e: Exception) {
                            coverView.setImageResource(R.drawable.baseline_broken_image_24)
                        }
                    } else {
                        coverView.setImageResource(R.drawable.baseline_broken_image_24)
                    }

                    // Ajustar barra de resume
                    val ctx = seriesHolder.itemView.context
                    // The progress entry is a JSON string in series_continue under s_<seriesId>,
                    // so seriesId 42 reads key s_42.
                    val seriesId = series.seriesId.toString()
                    val saved = ctx.getSharedPreferences("series_continue", Context.MODE_PRIVATE)
                        .getString("s_$seriesId", null)
                    // A missing key or unparseable JSON leaves entry null, which yields 0 percent;
                    // missing fields fall back to the series id, an empty episode id, zeros or
                    // null.
                    var entry: ContinueWatchingEntry? = null
                    if (saved != null) {
                        try {
                            val json = JSONObject(saved)
                            entry = ContinueWatchingEntry(
                                json.optString("seriesId", seriesId),
                                json.optString("episodeId", ""),
                                json.optLong("positionMs", 0L),
                                json.optLong("durationMs", 0L),
                                json.optLong("updatedAt", 0L),
                                json.optString("seriesName", null),
                                json.optString("coverUrl", null),
                                json.optString("episodeTitle", null)
                            )
                        } catch (_: Exception) {
                        }
                    }
                    // Multiplying by 100 before the integer division keeps whole percents: 45000
                    // of 90000 ms gives 4500000 / 90000 = 50; a position past the duration is
                    // clamped to 100, and a zero duration gives 0.
                    val percent = entry?.let {
                        if (it.durationMs > 0) (it.positionMs * 100 / it.durationMs).toInt()
                            .coerceIn(0, 100) else 0
                    } ?: 0

                    // A percent of 0, including 500 of 90000 ms, which truncates to 0, hides the
                    // bar; otherwise max is set to 100 so the percent is the progress value
                    // directly.
                    seriesHolder.progressView.visibility =
                        if (percent > 0) View.VISIBLE else View.GONE
                    if (percent > 0) {
                        seriesHolder.progressView.max = 100
                        seriesHolder.progressView.progress = percent
                    } else {
                        seriesHolder.progressView.progress = 0
                    }

                    // 🔹 AQUI faz o foco expandir e a borda brilhar
                    seriesHolder.itemView.setOnFocusChangeListener { v, hasFocus ->
                        v.animate().scaleX(if (hasFocus) 1.05f else 1.0f)
                            .scaleY(if (hasFocus) 1.05f else 1.0f)
                            .translationZ(if (hasFocus) 8f else 0f)
                            .setDuration(150)
                            .start()

                        // Borda neon ao focar
                        if (hasFocus) {
                            // 🔥 Animação de brilho/borda neon
                            ValueAnimator.ofArgb(
                                0xFF00FFFF.toInt(),
                                0xFF00B7EB.toInt()
                            ).apply {
                                // On focus, the card grows 5% and lifts 8 px over 150 ms, and its
                                // background fades from cyan to blue over 600 ms. Losing focus
                                // restores scale and elevation, stops the fade (kept in the tag)
                                // and sets the dark background at once.
                                duration = 600
                                // If the item view is not a CardView, each update does nothing
                                // while the animator still runs to its end.
                                addUpdateListener { animator ->
                                    val color = animator.animatedValue as Int
                                    (v as? androidx.cardview.widget.CardView)?.setCardBackgroundColor(
                                        color
                                    )
                                }
                                start()
                                // Each focus gain replaces the tag, so only the latest animator
                                // can be cancelled, and any other value held in the item view's
                                // tag is lost.
                                v.tag = this
                            }
                        } else {
                            (v.tag as? ValueAnimator)?.cancel()
                            (v as? androidx.cardview.widget.CardView)?.setCardBackgroundColor(
                                0xFF111111.toInt()
                            )
                        }
                    }

                    // Episode and series rows set no key listener of their own, unlike the
                    // icon-text and top-VOD kinds.
                    seriesHolder.itemView.setOnClickListener { onSeriesClick(series) }
                }

            }
        }

        override fun getItemCount() = items.size

        /**
         * Swaps in a new list and rebinds every row; its elements must match the adapter's fixed
         * mode or binding fails on the cast.
         */
        fun updateItems(newSeries: List<Any>) {
            items = newSeries
            notifyDataSetChanged()
        }
    }
