/*
 * Displays a static help layout; a back press launches Menumeteo and then finishes this activity,
 * replacing the default return to the previous screen.
 */
package com.zalderel.sbeem.sbeem

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class AyudaM : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ayuda_m)
    }

    override fun onBackPressed() {
        val intent = Intent(this, Menumeteo::class.java)
        startActivity(intent)
        finish()
        return
    }


}
