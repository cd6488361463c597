/*
 * Shows a static layout; pressing back starts MenuCalidad as a new activity and finishes this one,
 * rather than returning to whichever screen opened it.
 */
package com.zalderel.sbeem.sbeem

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class AirookInstrumentCalidad : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_airook_instrument_calidad)
    }

    override fun onBackPressed() {
        val intent = Intent(this,MenuCalidad::class.java)
        startActivity(intent)
        finish()
        return
    }
}
