/*
 * Shows the live channels from MainViewModel and runs PreloadDataTask on the IO dispatcher; a
 * click opens PlayerActivity with that channel's stream id.
 */
package com.example.unitv.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.ui.PreloadDataTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import viewmodel.MainViewModel

/** The live channels: a list; a click plays the channel. */
class CanaisActivity : AppCompatActivity() {
    /**
     * viewModels() scopes this instance to this activity, apart from the home screen's.
     */
    val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this).apply { id = android.R.id.list }
        setContentView(list)
        // Each emission swaps in a new adapter and click listener together, so the listener's
        // channels list always matches the rows' positions.
        viewModel.channels.observe(this) { channels ->
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, channels.map { it.name })
            list.setOnItemClickListener { _, _, position, _ ->
                startActivity(Intent(this, PlayerActivity::class.java).putExtra("stream_id", channels[position].streamId))
            }
        }
        lifecycleScope.launch(Dispatchers.IO) { PreloadDataTask(this@CanaisActivity).invoke() }
    }
}
