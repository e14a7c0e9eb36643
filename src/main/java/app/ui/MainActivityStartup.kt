/*
 * Builds the main screen of MainActivity at startup. It first reconciles the stored theme id with
 * one loaded on the IO dispatcher, then picks one of three layouts from that id, creating only
 * that layout's binding and clearing the other two. Next it makes the chosen root focusable,
 * enables focus on the tiles or items of the default and third layouts, hides the system bars, and
 * launches StartupDataLoader in a new IO scope. Content comes from ContentCache, from AppDataUtils
 * on disk, or from loadContent. The isLayoutV2 and isLayoutV3 flags and the three binding fields
 * on the activity are the state every later step branches on.
 */
package app.ui

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBindings
import com.example.unitv.activities.BackgroundView
import com.example.unitv.activities.MainActivity
import com.example.unitv.ui.CoresLayout
import com.example.unitv.utils.AppDataUtils
import com.example.unitv.utils.ContentCache
import com.example.unitv.utils.StartupDataLoader
import com.example.unitv.utils.ThemeIdLoader
import databinding.MainLayoutBinding
import helpers.ActivityHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Only the theme id read is moved to IO; withContext returns to the caller's context, so
 * setContentView and all view work below run wherever the caller runs, which must allow UI calls.
 */
suspend fun startMainActivity(mainActivity: MainActivity) {
    // The theme manager has to be set before the theme id is fetched
    mainActivity.themeManager
    // ThemeIdLoader is passed as the suspend block. A null result means there is no id from the
    // file, and the saved preference is left as it is.
    val themeIdFromFile = withContext(Dispatchers.IO, ThemeIdLoader())
    if (themeIdFromFile != null) {
        // A missing preference reads as 1. The write happens only when the ids differ, so an
        // unchanged id never triggers an edit.
        val currentSavedId = mainActivity.themeManager.prefs.getInt("current_theme_id", 1)
        if (currentSavedId != themeIdFromFile) {
            // apply() updates the in-memory preferences at once, so the read below already sees
            // the new id even though the disk write happens later.
            mainActivity.themeManager.prefs.edit().putInt("current_theme_id", themeIdFromFile).apply()
            Log.d("ThemeManager", "Tema salvo no cache: $themeIdFromFile")
        }
    }
    val prefs = mainActivity.themeManager.prefs
    // Example: the file yields 3 while 1 is saved, so the preference becomes 3 and the third
    // layout is built. If the file yields null and nothing is saved, the id is 1 and the default
    // branch runs, as it does for any id other than 2 or 3.
    val currentTheme = prefs.getInt("current_theme_id", 1)
    Log.d("MainActivity", "Iniciando UI com Theme ID: $currentTheme")

    if (currentTheme == 2) {
        mainActivity.isLayoutV2 = true
        mainActivity.isLayoutV3 = false
        // The other two bindings are nulled below, so only the active layout's binding is
        // non-null. The null-safe calls later in the method rely on that.
        mainActivity.layoutV2Binding = TvMainBinding(mainActivity)
        mainActivity.setContentView(mainActivity.layoutV2Binding!!.root)
        mainActivity.layoutV1Binding = null
        mainActivity.layoutV3Binding = null
    }
    else if (currentTheme == 3) {
        mainActivity.isLayoutV3 = true
        mainActivity.isLayoutV2 = false
        mainActivity.layoutV3Binding = MobileMainBinding(mainActivity)
        mainActivity.setContentView(mainActivity.layoutV3Binding!!.root)
        mainActivity.layoutV1Binding = null
        mainActivity.layoutV2Binding = null
    }
    else {
        mainActivity.isLayoutV2 = false
        mainActivity.isLayoutV3 = false
        // The layout is inflated with no parent and no attachment, and its root becomes the
        // content view once every required child has been checked.
        val view = mainActivity.layoutInflater.inflate(2131558435, null, false)

        // Every view of the default layout must exist; the first missing one aborts with its resource name
        fun requiredView(id: Int): View = ViewBindings.findChildViewById<View>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Views without a val are only checked for presence and type. A view that exists but has
        // another type fails the cast with ClassCastException instead of the NullPointerException
        // above.
        requiredView(2131362141) as ImageView
        requiredView(2131362142) as ImageView
        requiredView(2131362145) as BackgroundView
        requiredView(2131362146) as ImageView
        requiredView(2131362148) as ImageView
        requiredView(2131362149) as ImageView
        requiredView(2131362151) as ImageView
        requiredView(2131362153) as ImageView
        requiredView(2131362157) as ImageView
        requiredView(2131362158) as ImageView
        requiredView(2131362160) as ImageView
        requiredView(2131362163) as ImageView
        requiredView(2131362198) as ImageView
        requiredView(2131362230) as ImageView
        // Each view kept in a val is passed to MainLayoutBinding below, in constructor order.
        val firstTile = requiredView(2131362249) as CoresLayout
        val secondTile = requiredView(2131362250) as CoresLayout
        val firstPanel = requiredView(2131362254) as ConstraintLayout
        val secondPanel = requiredView(2131362236) as ConstraintLayout
        requiredView(2131362237) as ImageView
        val thirdPanel = requiredView(2131362256) as ConstraintLayout
        val fourthPanel = requiredView(2131362257) as ConstraintLayout
        val fifthPanel = requiredView(2131362258) as ConstraintLayout
        val thirdTile = requiredView(2131362260) as CoresLayout
        val fourthTile = requiredView(2131362261) as CoresLayout
        val fifthTile = requiredView(2131362263) as CoresLayout
        val sixthTile = requiredView(2131362264) as CoresLayout
        requiredView(2131362265) as ConstraintLayout
        val sixthPanel = requiredView(2131362266) as ConstraintLayout
        val seventhTile = requiredView(2131362268) as CoresLayout
        requiredView(2131362272) as TextView
        requiredView(2131362405) as TextView
        requiredView(2131362406) as ImageView
        requiredView(2131362421) as ProgressBar
        requiredView(2131362652) as TextView
        requiredView(2131362655) as TextView
        requiredView(2131362664) as TextView
        requiredView(2131362677) as TextView
        requiredView(2131362680) as TextView
        val deviceNameText = requiredView(2131362683) as TextView
        requiredView(2131362686) as TextView
        requiredView(2131362689) as TextView
        requiredView(2131362694) as TextView
        requiredView(2131362696) as TextView
        val secondText = requiredView(2131362697) as TextView
        val thirdText = requiredView(2131362699) as TextView
        requiredView(2131362700) as TextView
        requiredView(2131362701) as TextView
        val seventhPanel = requiredView(2131362708) as ConstraintLayout
        requiredView(2131362709) as TextView

        // The inflated root must itself be a ConstraintLayout, or this cast throws.
        val rootLayout = view as ConstraintLayout
        // The argument order must match the constructor's parameters; swapping two tiles here
        // would swap which view each binding field refers to.
        mainActivity.layoutV1Binding = MainLayoutBinding(
            rootLayout, firstTile, secondTile, firstPanel, secondPanel,
            thirdPanel, fourthPanel, fifthPanel, thirdTile,
            fourthTile, fifthTile, sixthTile, sixthPanel,
            seventhTile, deviceNameText, secondText, thirdText, seventhPanel
        )
        mainActivity.setContentView(rootLayout)
        mainActivity.layoutV2Binding = null
        mainActivity.layoutV3Binding = null
    }

    // Any Throwable from the focus and system UI setup is logged, and startup continues with the
    // data and listener steps.
    try {
        // Selects the root of the active layout; if that binding is missing, the result is null
        // and every step that uses it is skipped.
        val root = when {
            mainActivity.isLayoutV3 -> mainActivity.layoutV3Binding?.root
            mainActivity.isLayoutV2 -> mainActivity.layoutV2Binding?.root
            else -> mainActivity.layoutV1Binding?.root
        }
        // FOCUS_AFTER_DESCENDANTS lets a child take focus first; the root itself takes focus only
        // when no descendant will.
        root?.let { if (it is android.view.ViewGroup) it.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS }

        root?.isFocusable = true
        root?.isFocusableInTouchMode = true
        root?.requestFocus()

        // overlayView is reached only through the third layout's binding, so for the other layouts
        // a null is passed.
        com.example.unitv.activities.MainActivity.moveViewToFront(mainActivity.layoutV3Binding?.overlayView)

        // Each lookup has its own try so that a failure here does not skip the enableFocus calls
        // that follow.
        try {
            com.example.unitv.activities.MainActivity.moveViewToFront(mainActivity.layoutV1Binding?.root?.findViewById<View>(2131362175))
        } catch (vt: Throwable) { }

        // Applies only to the default layout, the only case where layoutV1Binding is non-null.
        if (!mainActivity.isLayoutV2 && !mainActivity.isLayoutV3) {
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV1Binding?.fourthTile)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV1Binding?.fifthTile)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV1Binding?.seventhTile)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV1Binding?.thirdTile)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV1Binding?.thirdPanel)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV1Binding?.fourthPanel)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV1Binding?.secondPanel)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV1Binding?.seventhPanel)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV1Binding?.sixthTile)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV1Binding?.secondTile)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV1Binding?.firstPanel)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV1Binding?.sixthPanel)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV1Binding?.firstTile)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV1Binding?.fifthPanel)
            
            // The same id was required above as an ImageView. It is looked up through the root
            // rather than through a binding field.
            try {
                com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV1Binding?.root?.findViewById<View>(2131362198))
            } catch (vt: Throwable) { }
        }

        if (mainActivity.isLayoutV3) {
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV3Binding?.fourthItem)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV3Binding?.fifthItem)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV3Binding?.sixthItem)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV3Binding?.seventhItem)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV3Binding?.eighthItem)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV3Binding?.ninthItem)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV3Binding?.tenthItem)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV3Binding?.eleventhItem)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV3Binding?.twelfthItem)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV3Binding?.thirdItem)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV3Binding?.thirteenthItem)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV3Binding?.fourteenthItem)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV3Binding?.secondItem)
            com.example.unitv.activities.MainActivity.enableFocus(mainActivity.layoutV3Binding?.firstItem)
        }
        
        // Hides the status and navigation bars; with sticky immersive mode, a swipe shows them
        // only for a moment.
        mainActivity.window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

    } catch (t: Throwable) {
        Log.e("MainActivity", "applyClickFixesForV1AndV3 error: ${t.message}")
    }

    // The helper is stored on the activity before the loader gets it, so both use the same
    // instance.
    val helper = ActivityHelper(mainActivity)
    mainActivity.activityHelper = helper
    // The launch is not awaited, so the steps below run at once and cannot assume the loader has
    // finished.
    CoroutineScope(Dispatchers.IO).launch(block = StartupDataLoader(helper))

    mainActivity.hideLoadingViews()

    // Falls back to Build.MODEL when no device name is set, and to an empty string if the lookup
    // throws.
    val deviceName = try {
        android.provider.Settings.Global.getString(mainActivity.contentResolver, android.provider.Settings.Global.DEVICE_NAME)
            ?: android.os.Build.MODEL
    } catch (e: Exception) { "" }
    // Each assignment has its own try so that one failure does not stop the rest. Inactive
    // bindings are null, so their lines do nothing.
    try { mainActivity.layoutV1Binding?.deviceNameText?.text = deviceName } catch (e: Exception) { }
    try { mainActivity.layoutV2Binding?.deviceNameText?.text = deviceName } catch (e: Exception) { }
    try { mainActivity.layoutV3Binding?.deviceNameText?.text = deviceName } catch (e: Exception) { }
    try {
        // This id is the default layout's deviceNameText, so with that layout the same text is set
        // twice.
        val v = mainActivity.findViewById<TextView?>(2131362683)
        v?.text = deviceName
    } catch (e: Exception) { }

    // The cache path needs user info plus at least one non-empty list. For example, userInfo is
    // set, vodStreams is empty and liveCategories holds 10 entries, so the cache is used.
    val hasUserCache = ContentCache.userInfo != null
    val hasContentCache = ContentCache.vodStreams.isNotEmpty() || ContentCache.liveCategories.isNotEmpty() || ContentCache.series.isNotEmpty()

    // The first access to viewModel creates the view model.
    val viewModel = mainActivity.viewModel
    if (hasUserCache && hasContentCache) {
        mainActivity.vodList = ContentCache.vodStreams
        mainActivity.seriesList = ContentCache.series
        // A sync failure is ignored, and the rows are still refreshed from the cached lists.
        try { ContentCache.sync(mainActivity) } catch (_: Exception) {}
        viewModel.refresh()
        mainActivity.bindUserInfo()
        mainActivity.refreshTopRow()
        mainActivity.refreshVodRow()
        mainActivity.refreshSeriesRow()
    } else {
        // Tentar carregar do disco via AppDataUtils; se faltar algo, carrega conteúdos
        val user = AppDataUtils.loadUserInfo(mainActivity)
        // All seven loads run, even when an earlier one has already returned null.
        val liveStreams = AppDataUtils.loadLiveStreams(mainActivity)
        val liveCats = AppDataUtils.loadLiveCategories(mainActivity)
        val vodCats = AppDataUtils.loadVodCategories(mainActivity)
        val vods = AppDataUtils.loadVodStreams(mainActivity)
        val seriesCats = AppDataUtils.loadSeriesCategories(mainActivity)
        val series = AppDataUtils.loadSeries(mainActivity)
        // Only user info, live streams, live categories and VOD streams are required. For example,
        // if the series categories and series are both null, they are cached as empty lists and
        // the disk path is still used.
        if (liveStreams != null && liveCats != null && user != null && vods != null) {
            ContentCache.userInfo = user
            ContentCache.liveStreams = liveStreams
            ContentCache.liveCategories = liveCats
            ContentCache.vodCategories = vodCats ?: emptyList()
            ContentCache.vodStreams = vods
            ContentCache.seriesCategories = seriesCats ?: emptyList()
            ContentCache.series = series ?: emptyList()
            mainActivity.vodList = vods
            mainActivity.seriesList = series ?: emptyList()
            viewModel.refresh()
            mainActivity.bindUserInfo()
            mainActivity.refreshTopRow()
            mainActivity.refreshVodRow()
            mainActivity.refreshSeriesRow()
        } else {
            // Reached only when at least one of the four required items failed to load from disk.
            mainActivity.loadContent(false)
        }
    }

    // Registered with the activity as lifecycle owner, after the content source has been decided.
    viewModel.selection.observe(mainActivity, CallbackObserver(0, MainActivityCallback(mainActivity, 0)))

    // The per-layout listeners below are set after this call, and setOnClickListener replaces any
    // earlier listener on the same view, so they take precedence.
    mainActivity.setupClickListeners()

    // These calls reach only the default layout's views; with the other layouts the binding is
    // null and nothing is set.
    mainActivity.layoutV1Binding?.fourthTile?.setOnClickListener(MainClickListener(mainActivity, 21))
    mainActivity.layoutV1Binding?.fifthTile?.setOnClickListener(MainClickListener(mainActivity, 26))
    mainActivity.layoutV1Binding?.seventhTile?.setOnClickListener(MainClickListener(mainActivity, 27))
    mainActivity.layoutV1Binding?.thirdTile?.setOnClickListener(MainClickListener(mainActivity, 28))
    mainActivity.layoutV1Binding?.fourthPanel?.setOnClickListener(MainClickListener(mainActivity, 29))

    // Only the second layout gets these four button listeners, each given its own index.
    if (mainActivity.isLayoutV2) {
        mainActivity.layoutV2Binding?.firstButton?.setOnClickListener(MenuClickListener(mainActivity, 0))
        mainActivity.layoutV2Binding?.secondButton?.setOnClickListener(MenuClickListener(mainActivity, 1))
        mainActivity.layoutV2Binding?.thirdButton?.setOnClickListener(MenuClickListener(mainActivity, 2))
        mainActivity.layoutV2Binding?.fourthButton?.setOnClickListener(MenuClickListener(mainActivity, 3))
    }
    // In the third layout, the fourth item uses MenuClickListener while the others use
    // MainClickListener.
    if (mainActivity.isLayoutV3) {
        mainActivity.layoutV3Binding?.fourthItem?.setOnClickListener(MenuClickListener(mainActivity, 4))
        mainActivity.layoutV3Binding?.fifthItem?.setOnClickListener(MainClickListener(mainActivity, 22))
        mainActivity.layoutV3Binding?.sixthItem?.setOnClickListener(MainClickListener(mainActivity, 23))
        mainActivity.layoutV3Binding?.seventhItem?.setOnClickListener(MainClickListener(mainActivity, 24))
        mainActivity.layoutV3Binding?.ninthItem?.setOnClickListener(MainClickListener(mainActivity, 25))
    }

    if (mainActivity.isLayoutV2) {
        // refreshTopRow already ran during content loading, before this adapter existed, so it is
        // called again once the adapter is stored on the activity.
        mainActivity.layoutV2Binding?.topRowList?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false)
            val adapter = MediaAdapter(MainActivityCallback(mainActivity, 5))
            recyclerView.adapter = adapter
            // The adapter is assigned before refreshTopRow, so the refresh runs with it in place.
            mainActivity.streamGridAdapter = adapter
            mainActivity.refreshTopRow()
        }
    }

    if (mainActivity.isLayoutV3) {
        // This is a horizontal, non-reversed row, like the other rows set up here.
        mainActivity.layoutV3Binding?.vodRowList?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false)
            val adapter = VodSeriesAdapter(
                MainActivityCallback(mainActivity, 3),
                MainActivityCallback(mainActivity, 4)
            )
            recyclerView.adapter = adapter
            mainActivity.vodRowAdapter = adapter
            // refreshVodRow ran earlier without this adapter, so it is called again here.
            mainActivity.refreshVodRow()
            // post defers the focus request until the current UI work finishes. This runnable is
            // queued before the series row's, so it runs first.
            recyclerView.post(FocusRequestRunnable(recyclerView, 1))
        }
    }

    if (mainActivity.isLayoutV3) {
        mainActivity.layoutV3Binding?.seriesRowList?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false)
            // This differs from the VOD row's adapter only in its callback indexes and the extra
            // third argument.
            val adapter = VodSeriesAdapter(
                MainActivityCallback(mainActivity, 1),
                MainActivityCallback(mainActivity, 2),
                0
            )
            recyclerView.adapter = adapter
            mainActivity.seriesRowAdapter = adapter
            // refreshSeriesRow is repeated now that seriesRowAdapter is set.
            mainActivity.refreshSeriesRow()
            // This is the last runnable posted in the method, so it runs after the VOD row's focus
            // request.
            recyclerView.post(FocusRequestRunnable(recyclerView, 0))
        }
    }
}
