/*
 * Passes the item captured at creation to the adapter's click handler, so one listener class
 * serves every row.
 */
package com.example.unitv.utils

import android.view.View
import app.ui.VodSeriesAdapter

/** A row item's click: hands the item to the adapter's click callback (code 2 VOD, 3 series). */
class ClickAction(code: Int, private val adapter: VodSeriesAdapter, private val item: Any) : View.OnClickListener {
    override fun onClick(v: View) = adapter.onClick(item)
}
