/*
 * An empty activity, with no layout and no overridden callbacks.
 */
package com.example.unitv.activities

import androidx.appcompat.app.AppCompatActivity

class NetflixActivity : AppCompatActivity()
