/*
 * Hosts the app's home screen. It shows a black screen with a spinner while the expiration and
 * version checks run; then setupUI installs a layout binding. Click and D-pad key handlers for the
 * V1, V2 and V3 layouts, gated by the isLayoutV2 and isLayoutV3 flags, open the other screens and
 * dialogs. loadContent refreshes ContentCache on an IO coroutine, then on Main rebinds the expiry
 * label and rebuilds the recent-content rows of the active layout. In V3, showStreamDetails fills
 * a details panel and fetches synopses on mainScope, keeping them in a per-id cache guarded by
 * currentStreamId.
 */
package com.example.unitv.activities

import android.app.ActivityManager
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.AppHelper
import com.example.unitv.utils.ContentCache
import com.example.unitv.utils.ExpiryDateBinder
import com.example.unitv.utils.ThemeManager

import databinding.MainLayoutBinding
import dialogs.ProfileInfoDialog
import com.squareup.picasso.Picasso
import helpers.ActivityHelper
import app.settings.DnsService
import app.data.AccountSyncTask
import app.ui.MediaAdapter
import app.ui.MobileMainBinding
import app.ui.StreamingItem
import app.ui.TvMainBinding
import app.ui.VodSeriesAdapter
import app.ui.startMainActivity
import viewmodel.MainViewModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The two layout flags decide which binding the handlers touch: neither set means V1, isLayoutV2
 * means V2, isLayoutV3 means V3. Methods tied to one layout return early or skip their work when
 * that layout is not active.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Assigned in setupClickListeners with a callback that reruns loadContent(false). Because it
     * is lateinit, reading it before that call throws.
     */
    internal lateinit var accountSync: AccountSyncTask

    internal var activityHelper: ActivityHelper? = null

    private var appHelper: AppHelper? = null

    /**
     * Only the binding of the active layout is inflated. The others stay null, so safe calls on
     * them do nothing.
     */
    internal var layoutV1Binding: MainLayoutBinding? = null
    internal var layoutV2Binding: TvMainBinding? = null
    internal var isLayoutV2: Boolean = false

    internal var layoutV3Binding: MobileMainBinding? = null
    internal var isLayoutV3: Boolean = false

    /**
     * Used only in the V2 layout by refreshTopRow, which returns early while this is null.
     */
    internal var streamGridAdapter: MediaAdapter? = null

    /**
     * Rows of the V3 layout. refreshVodRow and refreshSeriesRow return early while their adapter
     * is null.
     */
    internal var vodRowAdapter: VodSeriesAdapter? = null
    internal var seriesRowAdapter: VodSeriesAdapter? = null
    /**
     * Snapshots of ContentCache taken on Main at the end of loadContent. The refresh methods read
     * ContentCache directly when these are empty.
     */
    internal var seriesList: List<Series> = emptyList()
    internal var vodList: List<VodStream> = emptyList()
    /**
     * Keyed by stream id and filled only with non-blank synopses fetched by showStreamDetails, so
     * a title seen again is shown without a new request.
     */
    private val synopsisCache = mutableMapOf<Int, String>()

    /**
     * The one synopsis fetch in flight. Starting a new fetch cancels it, and onStop, onDestroy and
     * releaseResources cancel it too.
     */
    private var synopsisJob: Job? = null

    /**
     * Id of the title last shown in the details panel, -1 until one is shown. A finished synopsis
     * fetch is applied only if its id still equals this value.
     */
    private var currentStreamId: Int = -1

    /**
     * Both dialogs are kept so onDestroy can dismiss them. streamingDialog also lets
     * showStreamingsDialog refuse to open a second copy.
     */
    internal var profileDialog: Dialog? = null
    private var streamingDialog: Dialog? = null

    /**
     * Read by onActivityResult: when request code 1001 returns RESULT_OK, this value, if set, is
     * passed to applyDns.
     */
    internal var pendingDns: String? = null

    internal val viewModel: MainViewModel by viewModels()

    /**
     * Built on first access, with this activity as its argument.
     */
    internal val themeManager by lazy { ThemeManager(this) }

    /**
     * Main-thread scope with its own Job. Synopsis fetches run here, and cancelling this Job in
     * onDestroy cancels them.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main + Job())

    companion object {
        // Reads a numeric string as epoch time. Values from 1000000000 up to, but not including,
        // 10000000000 are taken as seconds and multiplied by 1000; any other value is returned
        // unchanged. Example: " 1700000000 " trims to 1700000000 and returns 1700000000000, while
        // 1700000000000 comes back as is. Null, blank or non-numeric input returns 0, which the
        // callers here treat as no date.
        @JvmStatic
        fun parseTimestamp(value: String?): Long {
            val number = value?.trim()?.toLongOrNull() ?: return 0L
            // Timestamps em segundos são convertidos para milissegundos
            return if (number in 1000000000L until 10000000000L) number * 1000 else number
        }

        // Prefers lastModified when it parses to a positive number, using the same
        // seconds-to-milliseconds rule as parseTimestamp (the inclusive bound 9999999999 matches
        // the exclusive 10000000000 there). Otherwise it parses releaseDate as yyyy-MM-dd in the
        // default locale and time zone, skipping blank text and the literal "null"; parse errors
        // are swallowed. With neither source usable it returns 0, so the 60-day filter in
        // refreshSeriesRow drops that series.
        @JvmStatic
        fun parseSeriesTimestamp(series: Series): Long {
            val added = series.lastModified?.trim().orEmpty().toLongOrNull()
            if (added != null && added > 0L) {
                return if (added in 1000000000L..9999999999L) added * 1000 else added
            }
            val dateText = series.releaseDate?.trim().orEmpty()
            if (dateText.isNotEmpty() && !dateText.equals("null", ignoreCase = true)) {
                try {
                    val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateText)
                    if (date != null) {
                        return date.time
                    }
                } catch (_: Exception) {
                }
            }
            return 0L
        }

        // Turns on enabled, clickable and focusable states, including focus in touch mode, so the
        // view can be reached by both D-pad and touch. A null view is ignored, and any error is
        // swallowed.
        internal fun enableFocus(v: View?) {
            try {
                v?.apply {
                    isEnabled = true
                    isClickable = true
                    isFocusable = true
                    isFocusableInTouchMode = true
                }
            } catch (_: Throwable) {
            }
        }

        // Removes the view and re-adds it at child index 0 of its parent, making it the first
        // child, drawn before and beneath later siblings. It is then made non-clickable and
        // non-focusable, so it takes no input. A null view, or one whose parent is not a
        // ViewGroup, is left untouched.
        internal fun moveViewToFront(v: View?) {
            if (v == null) return
            try {
                val parentViewGroup = (v.parent as? ViewGroup) ?: return
                parentViewGroup.removeView(v)
                parentViewGroup.addView(v, 0)
                v.isClickable = false
                v.isFocusable = false
                v.isFocusableInTouchMode = false
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Sets up an immersive, full-screen window that keeps the screen on. Only a black FrameLayout
     * with a centered spinner is shown while the account checks run; the real layout replaces this
     * content later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()

        // The deprecated systemUiVisibility flags hide the status and navigation bars.
        // IMMERSIVE_STICKY lets a swipe reveal them briefly before they hide again.
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )
        // The window-level FLAG_FULLSCREEN hides the status bar as well.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Stops the display from dimming or sleeping while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Created before the coroutine below, which reads it to choose between the account checks
        // and setupUI.
        appHelper = AppHelper(this)

        val root = FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Opaque black, so nothing shows behind the spinner.
            setBackgroundColor(0xFF000000.toInt())
        }
        val pb = ProgressBar(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        }
        root.addView(pb)
        setContentView(root)

        // startMainActivity runs only from the innermost callback, after both the expiration check
        // and the version check. When appHelper is null setupUI runs directly. The coroutine is on
        // Main because both touch views.
        CoroutineScope(Dispatchers.Main).launch {
            appHelper?.let { h ->
                h.checkExpiration {
                    h.checkAppVersion {
                        startMainActivity(this@MainActivity)
                    }
                }
            } ?: setupUI()
        }
    }

    /**
     * Each step has its own try, so a failure in one does not skip the rest. Cancelling
     * mainScope's Job also stops any synopsis fetch launched there.
     */
    override fun onDestroy() {
        super.onDestroy()
        try { synopsisJob?.cancel() } catch (_: Exception) {}
        try { mainScope.coroutineContext[Job]?.cancel() } catch (_: Exception) {}
        try { profileDialog?.dismiss() } catch (_: Exception) {}
        try { profileDialog = null } catch (_: Exception) {}
        try { streamingDialog?.dismiss() } catch (_: Exception) {}
    }

    /**
     * Applies only to the V3 layout. A match on manufacturer name or model prefix, or the system
     * low-RAM flag, counts as a low-memory device; only then are the poster and synopsis work
     * released.
     */
    private fun cancelIfLowRam() {
        if (!isLayoutV3) return

        // The manufacturer and model-prefix test picks out one device family. isLowRamDevice
        // covers any other device that reports low memory.
        val isAmazon = Build.MANUFACTURER?.equals("Amazon", ignoreCase = true) == true || (Build.MODEL?.startsWith("AFT", ignoreCase = true) == true)
        val isLowRam = isAmazon || ((getSystemService(ACTIVITY_SERVICE) as? ActivityManager)?.isLowRamDevice == true)

        if (!isLowRam) return
        releaseResources()
    }

    /**
     * Only the V3 layout has a poster and a synopsis fetch. The pending image request is cancelled
     * before the drawable is cleared, so a load that finishes later cannot put the bitmap back.
     */
    private fun releaseResources() {
        if (isLayoutV3) {
            try { synopsisJob?.cancel() } catch (_: Exception) {}
            // Limpa o poster para liberar o bitmap
            try {
                val poster = layoutV3Binding?.poster
                if (poster != null) {
                    Picasso.get().cancelRequest(poster)
                    poster.setImageDrawable(null)
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * In V3, devices matched by the manufacturer/model test or flagged low-RAM go through
     * releaseResources, which cancels synopsisJob and clears the poster. Every other case only
     * cancels synopsisJob. The poster comes back only when showStreamDetails runs again.
     */
    override fun onStop() {
        super.onStop()

        // Em Amazon Fire TV ou aparelhos com pouca RAM, libera o poster ao sair da tela
        if (isLayoutV3) {
            val isAmazon = Build.MANUFACTURER?.equals("Amazon", ignoreCase = true) == true || (Build.MODEL?.startsWith("AFT", ignoreCase = true) == true)
            if (isAmazon) {
                releaseResources()
                return
            }
            val isLowRam = (getSystemService(ACTIVITY_SERVICE) as? ActivityManager)?.isLowRamDevice == true
            if (isLowRam) {
                releaseResources()
                return
            }
        }

        try { synopsisJob?.cancel() } catch (_: Exception) {}
    }

    /**
     * Both layout flags are cleared here, so the V1 binding is inflated, or reused if one already
     * exists, and set as content. Handlers must be wired after the binding exists because they
     * attach to its views. After that, the loading views are hidden, the expiry label is bound
     * from whatever ContentCache already holds, and a fast refresh starts.
     */
    private fun setupUI() {
        isLayoutV3 = false
        isLayoutV2 = false

        if (!isLayoutV3 && !isLayoutV2) {
            if (layoutV1Binding == null) {
                layoutV1Binding = MainLayoutBinding.inflate(layoutInflater)
            }
            setContentView(layoutV1Binding!!.root)
        } else {
            if (layoutV3Binding == null) {
                layoutV3Binding = MobileMainBinding.inflate(layoutInflater)
            }
            setContentView(layoutV3Binding!!.root)
        }

        setupClickListeners()

        hideLoadingViews()
        bindUserInfo()
        loadContent(true)
    }

    internal fun setupClickListeners() {

        // Same preferences file that applyDns writes the chosen DNS to.
        val prefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        // The callback given to AccountSyncTask reruns loadContent without the fast-refresh flag.
        accountSync = AccountSyncTask(this, prefs, 25) { loadContent(false) }

        try {
            layoutV3Binding?.btnSearch?.setOnClickListener {
                startActivity(Intent(this, SearchActivity::class.java))
            }
            // Key listeners react only to ACTION_DOWN. Center or enter opens the screen and
            // returns true to consume the key. Other keys return false, so default D-pad focus
            // movement still works. The buttons below follow the same pattern.
            layoutV3Binding?.btnSearch?.setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                            startActivity(Intent(this, SearchActivity::class.java))
                            true
                        }
                        else -> false
                    }
                } else false
            }
        } catch (_: Exception) {}

        try {
            layoutV1Binding?.btnSettings?.setOnClickListener { startActivity(Intent(this@MainActivity, SettingsActivity::class.java)) }
            layoutV1Binding?.btnSettings?.setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                            startActivity(Intent(this, SettingsActivity::class.java))
                            true
                        }
                        else -> false
                    }
                } else false
            }
        } catch (_: Exception) {}

        try { layoutV1Binding?.btnFavorites?.setOnClickListener { startActivity(Intent(this@MainActivity, FavoritesActivity::class.java)) } } catch (_: Exception) {}

        try { layoutV1Binding?.btnMovies?.setOnClickListener { startActivity(Intent(this@MainActivity, VodActivity::class.java)) } } catch (_: Exception) {}

        try { layoutV1Binding?.btnSeries?.setOnClickListener { startActivity(Intent(this@MainActivity, SerieActivity::class.java)) } } catch (_: Exception) {}

        try { layoutV1Binding?.btnLive?.setOnClickListener { startActivity(Intent(this@MainActivity, CanaisActivity::class.java)) } } catch (_: Exception) {}

        try {
            layoutV1Binding?.btnProfile?.setOnClickListener { showProfileDialogV1() }
            layoutV1Binding?.btnProfile?.setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                            showProfileDialogV1()
                            true
                        }
                        else -> false
                    }
                } else false
            }
        } catch (_: Exception) {}

        try {
            layoutV1Binding?.btnStreamings?.setOnClickListener { showStreamingsDialog() }
            layoutV1Binding?.btnStreamings?.setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                            showStreamingsDialog()
                            true
                        }
                        else -> false
                    }
                } else false
            }
        } catch (_: Exception) {}

        if (!isLayoutV2 && !isLayoutV3) {
            try {
                val ivPerfil = layoutV1Binding?.root?.findViewById<ImageView>(R.id.ivPerfil)
                // Focus scales the icon to 110% and back to 100%, a visible cue when the D-pad
                // lands on it.
                ivPerfil?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                    v.scaleX = if (hasFocus) 1.1f else 1.0f
                    v.scaleY = if (hasFocus) 1.1f else 1.0f
                }
                ivPerfil?.setOnClickListener { showProfileDialogV1() }
                ivPerfil?.setOnKeyListener { v, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        when (keyCode) {
                            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                                showProfileDialogV1()
                                true
                            }
                            // Up is consumed, so focus cannot leave the icon upward. Left jumps
                            // straight to the streamings button instead of using the default focus
                            // search.
                            KeyEvent.KEYCODE_DPAD_UP -> true
                            KeyEvent.KEYCODE_DPAD_LEFT -> {
                                layoutV1Binding?.btnStreamings?.requestFocus()
                                true
                            }
                            else -> false
                        }
                    } else false
                }
            } catch (e: Exception) {
                Log.e("MainActivity", "Erro ao configurar ivPerfil V1: ${e.message}")
            }
        }

        if (isLayoutV2) {
            layoutV2Binding?.btnProfile?.setOnClickListener { showProfileDialogV2() }
            // Down from profile goes to movies, and movies sends up back to profile and down to
            // live. This forms a fixed vertical focus chain in V2.
            layoutV2Binding?.btnProfile?.setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                            showProfileDialogV2()
                            true
                        }
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            layoutV2Binding?.btnMovies?.requestFocus()
                            true
                        }
                        else -> false
                    }
                } else false
            }

            try {
                val ivPesquisa = layoutV2Binding?.btnSearch
                ivPesquisa?.setOnClickListener {
                    val intent = Intent(this@MainActivity, SearchActivity::class.java)
                    startActivity(intent)
                }
                ivPesquisa?.setOnKeyListener { v, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        when (keyCode) {
                            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                                val intent = Intent(this@MainActivity, SearchActivity::class.java)
                                startActivity(intent)
                                true
                            }
                            else -> false
                        }
                    } else false
                }
            } catch (e: Exception) {
                Log.e("MainActivity", "Erro ao configurar ivPesquisa V2: ${e.message}")
            }

            // Streamings V2
            try {
                val btnStreamings = layoutV2Binding?.btnStreamings
                btnStreamings?.setOnClickListener { showStreamingsDialog() }
                btnStreamings?.setOnKeyListener { v, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        when (keyCode) {
                            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> { showStreamingsDialog(); true }
                            else -> false
                        }
                    } else false
                }
            } catch (_: Exception) {}

            // Series has only a click listener, so center or enter reaches it through the default
            // key-to-click handling of views.
            layoutV2Binding?.btnSeries?.setOnClickListener { startActivity(Intent(this@MainActivity, SerieActivity::class.java)) }

            layoutV2Binding?.btnMovies?.setOnClickListener {
                startActivity(Intent(this@MainActivity, VodActivity::class.java))
            }
            layoutV2Binding?.btnMovies?.setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                            startActivity(Intent(this@MainActivity, VodActivity::class.java))
                            true
                        }
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            layoutV2Binding?.btnProfile?.requestFocus()
                            true
                        }
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            layoutV2Binding?.btnLive?.requestFocus()
                            true
                        }
                        else -> false
                    }
                } else false
            }

            // Live V2
            try {
                val btnLive = layoutV2Binding?.btnLive
                btnLive?.setOnClickListener { startActivity(Intent(this@MainActivity, CanaisActivity::class.java)) }
                btnLive?.setOnKeyListener { v, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        when (keyCode) {
                            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> { startActivity(Intent(this@MainActivity, CanaisActivity::class.java)); true }
                            else -> false
                        }
                    } else false
                }
            } catch (_: Exception) {}

            // Settings V2
            try {
                val btnSettings = layoutV2Binding?.btnSettings
                btnSettings?.setOnClickListener { startActivity(Intent(this@MainActivity, SettingsActivity::class.java)) }
                btnSettings?.setOnKeyListener { v, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        when (keyCode) {
                            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> { startActivity(Intent(this@MainActivity, SettingsActivity::class.java)); true }
                            else -> false
                        }
                    } else false
                }
            } catch (_: Exception) {}
        }

        // Most V3 buttons get click listeners only; settings and the profile icon also get key
        // listeners.
        if (isLayoutV3) {
            try {
                layoutV3Binding?.btnMovies?.setOnClickListener {
                    startActivity(Intent(this@MainActivity, VodActivity::class.java))
                }
            } catch (_: Exception) {}
            try {
                layoutV3Binding?.btnSeries?.setOnClickListener {
                    startActivity(Intent(this@MainActivity, SerieActivity::class.java))
                }
            } catch (_: Exception) {}

            try { layoutV3Binding?.btnLive?.setOnClickListener { startActivity(Intent(this@MainActivity, CanaisActivity::class.java)) } } catch (_: Exception) {}

            try {
                layoutV3Binding?.btnFavorites?.setOnClickListener {
                    startActivity(Intent(this@MainActivity, FavoritesActivity::class.java))
                }
            } catch (_: Exception) {}

            try { layoutV3Binding?.btnStreamings?.setOnClickListener { showStreamingsDialog() } } catch (_: Exception) {}

            try {
                layoutV3Binding?.btnSettings?.setOnClickListener { startActivity(Intent(this@MainActivity, SettingsActivity::class.java)) }
                layoutV3Binding?.btnSettings?.setOnKeyListener { v, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        when (keyCode) {
                            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                                startActivity(Intent(this@MainActivity, SettingsActivity::class.java))
                                true
                            }
                            else -> false
                        }
                    } else false
                }
            } catch (_: Exception) {}

            try {
                val profileIcon = layoutV3Binding?.profileIcon
                profileIcon?.setOnClickListener { showProfileDialogV3() }
                profileIcon?.setOnKeyListener { v, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        when (keyCode) {
                            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> { showProfileDialogV3(); true }
                            else -> false
                        }
                    } else false
                }
            } catch (e: Exception) {
                Log.e("MainActivity", "Erro ao configurar ivPerfil V3: ${e.message}")
            }
        }
    }

    /**
     * Only the V1 layout has these views; in other layouts the safe calls do nothing. Called from
     * setupUI, bindUserInfo and fast refreshes.
     */
    internal fun hideLoadingViews() {
        try { layoutV1Binding?.loadingView?.visibility = View.GONE } catch (_: Exception) {}
        try {
            layoutV1Binding?.titleText?.text = ""
            layoutV1Binding?.titleText?.visibility = View.GONE
        } catch (_: Exception) {}
    }

    /**
     * Exit confirmation. Confirming dismisses the dialog and calls finishAffinity, which finishes
     * this activity and the ones below it in the task that share its affinity; staying only
     * dismisses. Back or an outside tap also dismisses, since the dialog is cancelable.
     */
    internal fun showConfirmDialog() {
        val dialog = Dialog(this)

        dialog.setContentView(R.layout.dialog_confirm_exit)

        dialog.setCancelable(true)

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val btnSim = dialog.findViewById<Button>(R.id.btnConfirmExitExit)
        val btnNao = dialog.findViewById<Button>(R.id.btnConfirmExitStay)

        btnSim.setOnClickListener {
            dialog.dismiss()
            finishAffinity()
        }
        btnNao.setOnClickListener { dialog.dismiss() }

        dialog.show()
        // Focus moves to the stay button 100 ms after show, once the dialog has been laid out, so
        // a stray center press keeps the app open.
        btnNao.postDelayed({ btnNao.requestFocus() }, 100)
    }

    /**
     * Runs only in V1, meaning neither layout flag is set. The V2 and V3 variants differ only in
     * the flag they check and the log text.
     */
    private fun showProfileDialogV1() {
        if (isLayoutV3 || isLayoutV2) return
        try {
            val mgr = supportFragmentManager
            val tag = "ProfileInfoDialog"
            // A new ProfileInfoDialog is shown only when findFragmentByTag returns null, which keeps
            // repeated presses from stacking dialogs.
            if (mgr.findFragmentByTag(tag) == null) {
                val d = ProfileInfoDialog()
                d.showDialog(mgr)
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "Erro Dialog Perfil V1: ${e.message}")
        }
    }

    /**
     * Same steps as showProfileDialogV1, but only while isLayoutV2 is set.
     */
    private fun showProfileDialogV2() {
        if (!isLayoutV2) return
        try {
            val mgr = supportFragmentManager
            val tag = "ProfileInfoDialog"
            if (mgr.findFragmentByTag(tag) == null) {
                val d = ProfileInfoDialog()
                d.showDialog(mgr)
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "Erro Dialog Perfil: ${e.message}")
        }
    }

    /**
     * Same steps as showProfileDialogV1, but only while isLayoutV3 is set.
     */
    private fun showProfileDialogV3() {
        if (!isLayoutV3) return
        try {
            val mgr = supportFragmentManager
            val tag = "ProfileInfoDialog"
            if (mgr.findFragmentByTag(tag) == null) {
                val d = ProfileInfoDialog()
                d.showDialog(mgr)
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "Erro ao abrir dialog de perfil V3: ${e.message}")
        }
    }

    /**
     * Returns at once while a previous streamings dialog is still showing, so repeated presses do
     * not stack dialogs. Otherwise it builds a full-width, centered dialog holding a 3-column grid
     * of six fixed items. Picking an item dismisses the dialog and starts that item's target
     * activity. The dialog is stored before show so onDestroy can dismiss it.
     */
    internal fun showStreamingsDialog() {
        try {
            if (streamingDialog?.isShowing == true) return
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.dialog_streamings)
            dialog.setCancelable(true)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            dialog.window?.attributes = dialog.window?.attributes?.apply { gravity = Gravity.CENTER }

            // Fechar
            dialog.findViewById<View>(R.id.btnClose)?.setOnClickListener { dialog.dismiss() }

            // Itens
            val rv = dialog.findViewById<RecyclerView>(R.id.rvStreamings)
            rv.isFocusable = true
            // FOCUS_AFTER_DESCENDANTS gives focus to a grid item first, and to the RecyclerView
            // itself only when no item takes it.
            rv.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
            rv.layoutManager = GridLayoutManager(this, 3)
            val items = listOf(
                StreamingItem(R.drawable.disney, DisneyActivity::class.java, "disney"),
                StreamingItem(R.drawable.globoplay, GloboplayActivity::class.java, "globoplay"),
                StreamingItem(R.drawable.netflix, NetflixActivity::class.java, "netflix"),
                StreamingItem(R.drawable.paramount, ParamountActivity::class.java, "paramount"),
                StreamingItem(R.drawable.primevideo, PrimeVideoActivity::class.java, "primevideo"),
                StreamingItem(R.drawable.star, StarActivity::class.java, "star")
            )
            // The click lambda closes over this dialog, so it dismisses the dialog it belongs to
            // before starting item.target.
            rv.adapter = MediaAdapter(items, { item: StreamingItem ->
                dialog.dismiss()
                startActivity(Intent(this, item.target))
            }, 0)

            streamingDialog = dialog
            dialog.show()

            // Foco no primeiro item ao abrir (TV/D-Pad-friendly)
            rv.postDelayed({
                // The view holder exists only after the grid's first layout pass, hence the 200 ms
                // delay. If layout has not happened yet, the lookup returns null and no item gets
                // focus.
                val holder = rv.findViewHolderForAdapterPosition(0)
                holder?.itemView?.requestFocus()
            }, 200)
        } catch (e: Exception) {
            Log.e("MainActivity", "Erro streamings: ${e.message}")
        }
    }

    /**
     * Returns without touching any view when ContentCache has no user info yet. The formatted date
     * is written first, then ExpiryDateBinder binds the raw exp_date to the same TextView, so it
     * may replace or restyle that text. V1 reaches the view through its binding field; V2 and V3
     * use findViewById on the binding root with the same id.
     */
    internal fun bindUserInfo() {
        // Lê os dados do usuário já carregados no ContentCache
        val ui = ContentCache.userInfo ?: return
        val binder = ExpiryDateBinder(this)

        // Null or non-positive values give an empty string. Values under 10000000000 are taken as
        // seconds, so 1700000000 becomes 1700000000000 ms before being formatted as dd/MM/yyyy in
        // a Brazilian Portuguese locale. Larger values are used as milliseconds unchanged.
        fun fmtExp(sec: Long?): String {
            if (sec == null || sec <= 0L) return ""
            val ts = if (sec < 10000000000L) sec * 1000 else sec
            return try {
                SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR")).format(Date(ts))
            } catch (_: Exception) {
                ""
            }
        }

        val expText = fmtExp(ui.exp_date)

        if (!isLayoutV2 && !isLayoutV3) {
            try {
                layoutV1Binding?.expiryText?.text = expText
                layoutV1Binding?.expiryText?.let { tv ->
                    binder.bind(ui.exp_date, tv)
                }
            } catch (_: Exception) {}
        }
        if (isLayoutV2) {
            try {
                layoutV2Binding?.expiryText?.text = expText
                layoutV2Binding?.root?.findViewById<TextView>(R.id.expiryText)?.let { tv ->
                    binder.bind(ui.exp_date, tv)
                }
            } catch (_: Exception) {}
        }
        if (isLayoutV3) {
            try {
                layoutV3Binding?.expiryText?.text = expText
                layoutV3Binding?.root?.findViewById<TextView>(R.id.expiryText)?.let { tv ->
                    binder.bind(ui.exp_date, tv)
                }
            } catch (_: Exception) {}
        }

        // Called again so the V1 loading views stay hidden after every rebind from loadContent.
        hideLoadingViews()
    }

    /**
     * The refresh runs on an IO coroutine in its own scope, separate from mainScope, so cancelling
     * the Job in onDestroy does not reach it. When it ends, whether it succeeded or failed, a Main
     * child rebinds the expiry label and copies the series and VOD lists from ContentCache. V3
     * then rebuilds both rows, V2 the top row, and V1 only the label. An empty list leaves its row
     * unchanged.
     */
    internal fun loadContent(runFastRefresh: Boolean) {
        // No refresh rápido, esconde os indicadores de carregamento
        if (runFastRefresh) {
            runOnUiThread { hideLoadingViews() }
        }
        // Lê dados em segundo plano e aplica no UI usando o ContentCache centralizado
        CoroutineScope(Dispatchers.IO).launch {
            // The finally block updates the UI even when the refresh throws; the exception is
            // caught first, so the coroutine stays active and its Main child still runs.
            try {
                ContentCache.refresh(applicationContext, runFastRefresh)
            } catch (_: Exception) {
            } finally {
                launch(Dispatchers.Main) {
                    // Atualiza rótulos de usuário e rows com dados do cache
                    bindUserInfo()
                    seriesList = ContentCache.series ?: emptyList()
                    vodList = ContentCache.vodStreams ?: emptyList()
                    if (isLayoutV3) {
                        if (seriesList.isNotEmpty()) refreshSeriesRow()
                        if (vodList.isNotEmpty()) refreshVodRow()
                    } else if (isLayoutV2) {
                        if (vodList.isNotEmpty()) refreshTopRow()
                    }
                }
            }
        }
    }

    /**
     * Sorts the whole list newest first by parsed added time, keeps entries at or after now minus
     * the given days, and returns at most limit of them. days * 86400000L is computed as a Long,
     * so 60 days gives a cutoff of now minus 5184000000 ms. Entries whose added field does not
     * parse get 0 and are always dropped. Because sorting comes first and filtering keeps order,
     * the result is the newest limit items inside the window.
     */
    private fun filterRecentVods(days: Int, limit: Int, list: List<VodStream>): List<VodStream> {
        val cutoffMs = System.currentTimeMillis() - days * 86400000L
        return list.asSequence()
            .sortedWith { a, b ->
                val ta = parseTimestamp(a.added)
                val tb = parseTimestamp(b.added)
                tb.compareTo(ta) // mais recente primeiro
            }
            .filter { vod ->
                val ts = parseTimestamp(vod.added)
                ts >= cutoffMs
            }
            .take(limit)
            .toList()
    }

    /**
     * Runs only in V3, and only once seriesRowAdapter exists. It uses the series snapshot, or
     * ContentCache directly when that is empty. It keeps up to 60 series dated within the last 60
     * days, newest first by parseSeriesTimestamp. The adapter's list is replaced whole and
     * notifyDataSetChanged redraws every item; if no series falls in the window, the row is
     * emptied.
     */
    internal fun refreshSeriesRow() {
        if (!isLayoutV3) return
        if (seriesRowAdapter == null) return
        val source = if (seriesList.isNotEmpty()) seriesList else (ContentCache.series ?: emptyList())
        if (source.isEmpty()) return

        val cutoffMs = System.currentTimeMillis() - 60 * 86400000L
        val recentSlice = source.asSequence()
            .sortedWith { s1, s2 ->
                val ts1 = parseSeriesTimestamp(s1)
                val ts2 = parseSeriesTimestamp(s2)
                ts2.compareTo(ts1) // mais recente primeiro
            }
            .filter { series ->
                val ts = parseSeriesTimestamp(series)
                ts >= cutoffMs
            }
            .take(60)
            .toList()

        seriesRowAdapter?.items = recentSlice
        seriesRowAdapter?.notifyDataSetChanged()
    }

    /**
     * Same rules as refreshSeriesRow, applied to VOD: up to 80 titles added in the last 60 days.
     * The newest title is shown in the details panel right away, so the panel is filled before the
     * user moves focus.
     */
    internal fun refreshVodRow() {
        if (!isLayoutV3) return
        if (vodRowAdapter == null) return
        val source = if (vodList.isNotEmpty()) vodList else (ContentCache.vodStreams ?: emptyList())
        if (source.isEmpty()) return

        val recentSlice = filterRecentVods(60, 80, source)

        vodRowAdapter?.items = recentSlice
        vodRowAdapter?.notifyDataSetChanged()
        if (recentSlice.isNotEmpty()) {
            showStreamDetails(recentSlice[0])
        }
    }

    /**
     * Runs only in V2. filterRecentVods returns up to 120 titles from the last 30 days, and only
     * the first 10 of those, the newest, reach the grid adapter.
     */
    internal fun refreshTopRow() {
        if (!isLayoutV2) return
        if (streamGridAdapter == null) return
        val source = if (vodList.isNotEmpty()) vodList else (ContentCache.vodStreams ?: emptyList())
        if (source.isEmpty()) return

        val recentSlice = filterRecentVods(30, 120, source).take(10)

        streamGridAdapter?.items = recentSlice
        streamGridAdapter?.notifyDataSetChanged()
    }

    /**
     * Fills the V3 details panel for one VOD title: its name, a rating and added-date line, the
     * synopsis, cleared director and cast fields, and a poster. On devices matched by the
     * manufacturer/model test or flagged low-RAM, the synopsis fetch and poster download are
     * skipped and local placeholders are shown instead.
     */
    internal fun showStreamDetails(stream: VodStream) {
        if (!isLayoutV3) return
        val isAmazon = Build.MANUFACTURER?.equals("Amazon", ignoreCase = true) == true ||
                (Build.MODEL?.startsWith("AFT", ignoreCase = true) == true)
        val shouldSkipHeavy = isAmazon ||
                ((getSystemService(ACTIVITY_SERVICE) as? ActivityManager)?.isLowRamDevice == true)
        // Atualiza o ID atual para validar respostas assíncronas
        currentStreamId = stream.streamId

        // Mostra nome do item no lugar do título da série
        try { layoutV3Binding?.titleText?.text = stream.name.trim() } catch (_: Exception) {}

        // Avaliação pode não existir para VOD → normaliza para string vazia
        val rating = stream.rating?.trim().orEmpty()
        // Data de adição para VOD
        val addedMs = parseTimestamp(stream.added)
        // addedStr stays empty when the added field is missing or does not parse, because
        // parseTimestamp then returns 0.
        val addedStr = if (addedMs > 0) {
            try {
                SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR")).format(Date(addedMs))
            } catch (_: Exception) {
                ""
            }
        } else ""

        // Monta linha principal: ★ Avaliação   •   Adicionado: Data
        try {
            // Example: rating "8.1" plus an added date gives "★ 8.1   •   Adicionado: " followed
            // by the date. With only the date, the separator is left out. A rating equal to the
            // text "null" is ignored.
            val line = buildString {
                if (rating.isNotEmpty() && !rating.equals("null", ignoreCase = true)) {
                    append("★ ").append(rating)
                }
                if (addedStr.isNotEmpty()) {
                    if (isNotEmpty()) append("   •   ")
                    append("Adicionado: ").append(addedStr)
                }
            }
            val shownText = if (line.isEmpty()) " " else line
            layoutV3Binding?.metaText?.text = shownText
        } catch (_: Exception) {}

        // Usa cache de sinopse quando disponível; caso contrário, busca em background
        val id = stream.streamId
        val cached = synopsisCache[id]
        if (!cached.isNullOrBlank()) {
            try { layoutV3Binding?.synopsisText?.text = cached } catch (_: Exception) {}
        } else {
            try {
                layoutV3Binding?.synopsisText?.text =
                    if (shouldSkipHeavy) "Sinopse: abra os detalhes (OK)" else "Carregando sinopse\u2026"
            } catch (_: Exception) {}
            // Only positive ids are fetched; for an id of 0 or less, the placeholder text set
            // above stays.
            if (!shouldSkipHeavy && isLayoutV3 && id > 0) {
                // Busca a sinopse sob demanda (não em Fire TV/pouca RAM)
                if (synopsisCache[id].isNullOrBlank()) {
                    // Cancelling the previous fetch means fast focus moves leave only the latest
                    // title's request running.
                    synopsisJob?.cancel()
                    synopsisJob = mainScope.launch {
                        // The view model call runs on the IO dispatcher. Any exception becomes
                        // null, which leaves the placeholder text in place.
                        val synopsis = withContext(Dispatchers.IO) {
                            try {
                                viewModel.fetchSynopsis(id)
                            } catch (_: Exception) { null }
                        }
                        // The fetch may finish after focus has moved on or the activity has
                        // closed. The result is stored and shown only if the panel still shows the
                        // same id and the activity is alive, so a late answer cannot overwrite
                        // another title's synopsis.
                        val validNow = currentStreamId == id && !isFinishing && !isDestroyed
                        if (validNow && !synopsis.isNullOrBlank()) {
                            synopsisCache[id] = synopsis
                            try {
                                layoutV3Binding?.synopsisText?.text = synopsis
                            } catch (_: Exception) {}
                        }
                    }
                }
            }
        }

        // Zera campos de diretor/elenco
        try { layoutV3Binding?.directorText?.text = "" } catch (_: Exception) {}
        try { layoutV3Binding?.castText?.text = "" } catch (_: Exception) {}

        // Carrega o poster à direita: ao focar no item, não depender de clique
        try {
            val iconUrl = stream.streamIcon.trim()
            if (!shouldSkipHeavy && iconUrl.isNotEmpty() && !iconUrl.equals("null", ignoreCase = true)) {
                val dm = resources.displayMetrics
                // Screen size is clamped to at least 1 px per side, so resize is never given a
                // zero size.
                val w = if (dm.widthPixels < 1) 1 else dm.widthPixels
                val h = if (dm.heightPixels < 1) 1 else dm.heightPixels
                val request = Picasso.get().load(iconUrl)
                request.placeholder(R.drawable.ic_controle_tv)
                request.error(R.drawable.ic_controle_tv)
                request.resize(w, h)
                request.centerCrop()
                // RGB_565 stores 2 bytes per pixel instead of 4, halving the memory of a
                // screen-sized bitmap.
                request.config(Bitmap.Config.RGB_565)
                request.into(layoutV3Binding?.poster)
            } else {
                // Low-memory devices, and icon URLs that are empty or the text "null", get the
                // local placeholder image.
                layoutV3Binding?.poster?.setImageResource(R.drawable.ic_controle_tv)
            }
        } catch (_: Exception) {
            // Em caso de erro no carregamento, aplica placeholder local
            try { layoutV3Binding?.poster?.setImageResource(R.drawable.ic_controle_tv) } catch (_: Exception) {}
        }
    }

    /**
     * Only request code 1001 with RESULT_OK applies the stored pendingDns. Other results, or a
     * null pendingDns, change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            pendingDns?.let { applyDns(it) }
        }
    }

    /**
     * Starts DnsService with the address in the "DNS" extra and saves it under selected_dns in
     * UnitVPrefs. The save uses apply, which writes to disk asynchronously. Finally it shows a
     * short toast with the value.
     */
    internal fun applyDns(dns: String) {
        val serviceIntent = Intent(this, DnsService::class.java).apply { putExtra("DNS", dns) }
        startService(serviceIntent)
        getSharedPreferences("UnitVPrefs", MODE_PRIVATE).edit().putString("selected_dns", dns).apply()
        Toast.makeText(this, "DNS aplicado: $dns", Toast.LENGTH_SHORT).show()
    }

    /**
     * Runs before the focused view sees the key. On key-down, the search key or Ctrl+F opens
     * SearchActivity and consumes the event. Every other event, including the matching key-up,
     * takes the normal dispatch path.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            val isCtrlF = (event.keyCode == KeyEvent.KEYCODE_F) && ((event.metaState and KeyEvent.META_CTRL_ON) != 0)
            if (event.keyCode == KeyEvent.KEYCODE_SEARCH || isCtrlF) {
                startActivity(Intent(this, SearchActivity::class.java))
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }
}
