/*
 * Opened by the favorites tile; it adds nothing to AppCompatActivity.
 */
package com.example.unitv.activities

import androidx.appcompat.app.AppCompatActivity

class FavoritesActivity : AppCompatActivity()
