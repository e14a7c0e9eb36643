/*
 * Opened by the search tile; it declares no members.
 */
package com.example.unitv.activities

import androidx.appcompat.app.AppCompatActivity

class SearchActivity : AppCompatActivity()
