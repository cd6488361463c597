/*
 * Shows a static layout; pressing back starts the hidraulica activity and finishes this one, so
 * back leads there whichever screen came before.
 */
package com.zalderel.sbeem.sbeem

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class AirookInstrumentHidraulica : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_airook_instrument_hidraulica)
    }

    override fun onBackPressed() {
        val intent = Intent(this,hidraulica::class.java)
        startActivity(intent)
        finish()
        return
    }


}
