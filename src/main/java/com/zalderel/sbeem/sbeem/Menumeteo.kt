/*
 * Menu screen whose four buttons each start a different activity and then finish this one, so the
 * menu is not left on the back stack. Because of that, pressing back is overridden to go to inicio
 * explicitly instead of falling back to the default back behaviour.
 */
package com.zalderel.sbeem.sbeem

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

class Menumeteo : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menumeteo)


        /*   llamamos al boton*/

        val btnmeteo2 = findViewById<Button>(R.id.btnmeto2)
        val btnmeteo4= findViewById<Button>(R.id.btnmeteo4)

        val btnmeteo3 = findViewById<Button>(R.id.btnmeteo3)
        val btnayuda = findViewById<Button>(R.id.btnmeteo1)

        // Here the short toast is made before MeteorologiaSbeem starts, and finish runs last.
        btnmeteo2.setOnClickListener {
            val sensor = Intent(this, MeteorologiaSbeem::class.java)

            Toast.makeText(this@Menumeteo, getString(R.string.mensajesensoresairrok), Toast.LENGTH_SHORT).show()


            startActivity(sensor)
            finish()

        }

        // Here the activity starts first and a long toast follows, with finish last.
        btnmeteo4.setOnClickListener {
            val aire = Intent(this, AireHumedo::class.java)
            startActivity(aire)

            Toast.makeText(this@Menumeteo, getString(R.string.CaracteristicasAireHumedo), Toast.LENGTH_LONG).show()


            finish()

        }

        btnmeteo3.setOnClickListener {
            val instrume = Intent(this, AirookInstrument::class.java)
            startActivity(instrume)
            finish()

        }

        btnayuda.setOnClickListener {
            val ayudaa = Intent(this, AyudaM::class.java)
            startActivity(ayudaa)
            finish()

        }
    }

    /**
     * Starts inicio and closes the menu rather than returning to whatever entry is below it.
     */
    override fun onBackPressed() {
        val sesion = Intent(this, inicio::class.java)
        startActivity(sesion)
        finish()
    }
}
