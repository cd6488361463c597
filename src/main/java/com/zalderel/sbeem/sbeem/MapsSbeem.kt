/*
 * Displays the activity_maps_sbeem layout with no logic of its own; Back does not call super, so
 * instead of finishing alone it starts inicio, then finishes.
 */
package com.zalderel.sbeem.sbeem

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class MapsSbeem : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps_sbeem)
    }

    // Back starts a fresh inicio and finishes this screen.
    override fun onBackPressed() {
        val intent = Intent(this,inicio::class.java)
        startActivity(intent)
        finish()
        return
    }
}
