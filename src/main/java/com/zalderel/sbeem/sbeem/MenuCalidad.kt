/*
 * A four-button menu: each button starts one screen (calidad_sbeem, AnalisisCalidadAire,
 * AirookInstrumentCalidad, AyudaC) and finishes this menu, so Back from that screen does not come
 * back here by itself. Only the first button shows a toast before starting its screen.
 */
package com.zalderel.sbeem.sbeem

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

class MenuCalidad : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_calidad)


        /*   llamamos al boton*/

        val btncalidad1 = findViewById<Button>(R.id.btncalidad1)
        val btncalidad2 = findViewById<Button>(R.id.btncalidad2)
        val btncalidad3 = findViewById<Button>(R.id.btncalidad3)
        // The fourth button, id btncalidad4, opens AyudaC.
        val btnayuda = findViewById<Button>(R.id.btncalidad4)

        btncalidad1.setOnClickListener {
            val sensor = Intent(this, calidad_sbeem::class.java)

            Toast.makeText(this@MenuCalidad, getString(R.string.mensajesensoresairrok), Toast.LENGTH_SHORT).show()

            startActivity(sensor)
            finish()
        }

        btncalidad2.setOnClickListener {
            val analisis = Intent(this, AnalisisCalidadAire::class.java)
            startActivity(analisis)
            finish()
        }

        btncalidad3.setOnClickListener {
            val instrume = Intent(this, AirookInstrumentCalidad::class.java)
            startActivity(instrume)
            finish()
        }

        btnayuda.setOnClickListener {
            val ayudaa = Intent(this, AyudaC::class.java)
            startActivity(ayudaa)
            finish()
        }
    }

    /**
     * Back does not call super, so this menu is replaced by a new inicio rather than simply
     * finishing.
     */
    override fun onBackPressed() {
        val sesion = Intent(this, inicio::class.java)
        startActivity(sesion)
        finish()
    }
}
