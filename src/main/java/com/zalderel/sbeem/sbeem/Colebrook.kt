/*
 * Computes pipe-flow quantities on one screen: from a typed diameter, flow rate, roughness and
 * kinematic viscosity it derives mean velocity, Reynolds number, relative roughness and a Darcy
 * friction factor. The calculate button validates the inputs, then runs a fixed, unrolled series
 * of Newton-Raphson steps on the Colebrook relation written in terms of 1/sqrt(f), and shows every
 * intermediate value in its own TextView. The flow regime and the final friction factor are chosen
 * from the Reynolds number, with 64/Re used for laminar flow. A second button blanks the results
 * and inputs, and two spinners list reference viscosity and roughness values. Back navigation
 * returns to the hidraulica screen.
 */
package com.zalderel.sbeem.sbeem

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.ln
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.sqrt

class Colebrook : AppCompatActivity() {
    /**
     * D1, K1, Q1 and VC are assigned in onCreate before either button listener can fire, so the ?.
     * reads in the calculate handler find the views.
     */
    internal var D1: EditText? = null
    internal var K1: EditText? = null
    internal var Q1: EditText? = null
    lateinit var option: Spinner
    lateinit var option2: Spinner
    internal var RUGS: TextView? = null
    internal var Ta1: EditText? = null
    internal var VC: EditText? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_colebrook)

       // Opens linearInterpolator on top of this activity without finishing it.
       findViewById<Button>(R.id.btnCalinterpo).setOnClickListener {
           val intent = Intent(this, linearInterpolator::class.java)
           startActivity(intent)
       }

        option = findViewById<Spinner>(R.id.Viscosidades)
        // Entries are display text only; the calculation reads viscosity from etviscosidadselec
        // and multiplies it by 0.000001, so the value is typed on the same E-06 m²/s scale shown
        // here, e.g. 1.004 for 20°C.
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, arrayOf("0°C = 1.787 E-06 m2/s", "5°C = 1.519 E-06 m2/s","10°C = 1.307 E-06 m2/s","20°C = 1.004 E-06 m2/s","30°C = 0.8009 E-06 m2/s","40°C = 0.6580 E-06 m2/s","50°C = 0.5534 E-06 m2/s","60°C = 0.4745 E-06 m2/s","70°C = 0.41534 E-06 m2/s","80°C = 0.3650 E-06 m2/s","90°C = 0.3260 E-06 m2/s","100°C = 0.2940 E-06 m2/s","Variación Temperatura °C a 1 atm (SI)","Fuente: munson, Young Okiishi,2006", ))

        option.adapter = adapter

        option2 = findViewById<Spinner>(R.id.rugoabs)
        // Roughness entries are also text; the calculation divides the etrugosidad value by the
        // diameter, so both are entered in the same length unit.
        val adapter2 = ArrayAdapter(this, android.R.layout.simple_spinner_item, arrayOf("Vidrio = Ks 0.0003 mm","PVC, CPVC = Ks 0.0015 mm", "GRP = Ks 0.03 mm","Acero = Ks 0.046mm","Hierro forjado = Ks 0.06mm","CCP = Ks 0.12mm","Hierro Fundido Asf = Ks 0.12mm","Hierro Galvanizado = Ks 0.15mm","Arcilla vitrificada= Ks 0.15mm","Hierro Fundido = Ks 0.15mm","Hierro dúctil = Ks 0.25mm","Madera cepillada = Ks 0.18-0.9mm","Concreto =Ks 0.3-3.0 mm","Acero bridado = Ks 0.9-9.0 mm","Fuente: Saldarriega"))

        option2.adapter = adapter2


        Q1 = findViewById<EditText>(R.id.etcaudal)
        D1 = findViewById<EditText>(R.id.etdiametro)
        Ta1 = findViewById<EditText>(R.id.ettemperatureA)
        K1 = findViewById<EditText>(R.id.etrugosidad)
        VC = findViewById<EditText>(R.id.etviscosidadselec)


        val btn = findViewById<Button>(R.id.btnCalC1)
        val btn2 = findViewById<Button>(R.id.btnCalC2)
        val resultsC0 = findViewById<TextView>(R.id.ResultC0)
        val resultsC1 = findViewById<TextView>(R.id.ResultC1)
        val resultsC2 = findViewById<TextView>(R.id.ResultC2)
        val resultsC3 = findViewById<TextView>(R.id.ResultC3)
        val resultsC5 = findViewById<TextView>(R.id.ResultC5)
        val resultsC6 = findViewById<TextView>(R.id.ResultC6)
        val resultsC7 = findViewById<TextView>(R.id.ResultC7)
        val resultsC7a = findViewById<TextView>(R.id.resultC7a)
        val resultsC7b = findViewById<TextView>(R.id.resultC7b)
        val resultsC7c = findViewById<TextView>(R.id.resultC7c)
        val resultsC7d = findViewById<TextView>(R.id.resultC7d)
        val resultsC7e = findViewById<TextView>(R.id.resultC7e)
        val resultsC7f = findViewById<TextView>(R.id.resultC7f)
        val resultsC7g = findViewById<TextView>(R.id.resultC7g)
        val resultsC7h = findViewById<TextView>(R.id.resultC7h)
        val resultsC7i = findViewById<TextView>(R.id.resultC7i)
        val resultsC7j = findViewById<TextView>(R.id.resultC7j)
        val resultsC7k = findViewById<TextView>(R.id.resultC7k)
        val resultsC7l = findViewById<TextView>(R.id.resultC7l)
        val resultsC7m = findViewById<TextView>(R.id.resultC7m)
        val resultsC7ñ = findViewById<TextView>(R.id.resultC7ñ)
        val resultsC7o = findViewById<TextView>(R.id.resultC7o)
        val tvC8 = findViewById<TextView>(R.id.ResultC8)


        // These look up the same input views as D1, Q1, K1, Ta1 and VC, typed as TextView so the
        // clear button can call setText on them.
        val limpiar1C = findViewById<TextView>(R.id.etdiametro)
        val limpiar2C = findViewById<TextView>(R.id.etcaudal)
        val limpiar3C = findViewById<TextView>(R.id.etrugosidad)
        val limpiar4C = findViewById<TextView>(R.id.ettemperatureA)
        val limpiar5C = findViewById<TextView>(R.id.etviscosidadselec)


        // Runs the whole calculation on the UI thread on every press, with nothing kept between
        // presses.
        btn.setOnClickListener {

            // Each field must be non-empty, and each one read below must hold a number, before any
            // arithmetic, so the 0f fallbacks below are not reached from an empty field in this screen.
            if(findViewById<EditText>(R.id.etdiametro).text.toString().toFloatOrNull() == null){
                Toast.makeText(this,getString(R.string.Warning_Incomplete_Data),Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }else if(findViewById<EditText>(R.id.etcaudal).text.toString().toFloatOrNull() == null){
                Toast.makeText(this,getString(R.string.Warning_Incomplete_Data),Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }else if(findViewById<EditText>(R.id.etrugosidad).text.toString().toFloatOrNull() == null){
                Toast.makeText(this,getString(R.string.Warning_Incomplete_Data),Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }else if(TextUtils.isEmpty(findViewById<EditText>(R.id.ettemperatureA).text.toString())){
                Toast.makeText(this,getString(R.string.Warning_Incomplete_Data),Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }else if(findViewById<EditText>(R.id.etviscosidadselec).text.toString().toFloatOrNull() == null){
                Toast.makeText(this,getString(R.string.Warning_Incomplete_Data),Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            //obtenemos la variable en texto de cada EditText
            val textDiameter = D1?.text?.toString() ?: ""
            //si no hay texto, asigna valor 0 sino texto a float
            val diameter = if (textDiameter == "") 0f else D1?.text?.toString()?.toFloat() ?: 0f
            //obtenemos la variable en texto de cada EditText
            val textViscosity = VC?.text?.toString() ?: ""
            //si no hay texto, asigna valor 0 sino texto a float
            val viscosity = if (textViscosity == "") 0f else VC?.text?.toString()?.toFloat() ?: 0f
            val textFlowRate = Q1?.text?.toString() ?: ""
            val flowRate = if (textFlowRate == "") 0f else Q1?.text?.toString()?.toFloat() ?: 0f
            val textRoughness = K1?.text?.toString() ?: ""
            val roughness = if (textRoughness == "") 0f else K1?.text?.toString()?.toFloat() ?: 0f



// Calculo velocidad = Flow *4/pi/(Diametro*Diametro)

            val C1 = (4 * flowRate) / Math.PI / diameter / diameter

// CALCULO DE NUMERO DE REYNOLDS
            val C5 = (C1 * diameter) / (viscosity * 0.000001) // numero de reynolds




            // Muestra al usuario mensaje de proceso en pantalla

            Toast.makeText(this, getString(R.string.Procesing), Toast.LENGTH_SHORT).show()

            // Every formatter rounds toward positive infinity, so 0.001 under df4 shows as 0.01;
            // negative values such as F1 are rounded toward zero instead.
            val df = DecimalFormat("0")
            val df1 = DecimalFormat("0.0000")
            val df2 = DecimalFormat("0.000000000000000")
            val df3 = DecimalFormat("0.00000000")
            val df4 = DecimalFormat("0.00")
            //AROUND SIDE OF THE NUMBERS
            df2.roundingMode = RoundingMode.CEILING
            df3.roundingMode = RoundingMode.CEILING
            df4.roundingMode = RoundingMode.CEILING
            df.roundingMode = RoundingMode.CEILING
            df1.roundingMode = RoundingMode.CEILING

// Valor inicial de 1/sqrt(f) para f = 0.001
            val Flinear =  1 / sqrt(0.001f)
            // With 1.004 typed, the true value 0.000001004 shows as 0.00000101 after ceiling
            // rounding to eight decimals.
            resultsC0.setText(df3.format(viscosity * "0.000001".toDouble() ) + "(m²/s)")
            // C1 is the mean velocity 4Q/(πD²): with Q = 0.01 and D = 0.1 it is 0.04/π/0.01 ≈
            // 1.273, and with viscosity 1.004 the Reynolds number C5 is 1.273·0.1/1.004E-06 ≈
            // 126800.
            resultsC1.setText(df3.format(C1) + "(m/s)")
            resultsC2.setText(df2.format(C1.pow(2)) + "(m²/s²)")
            // Velocity head v²/(2g) with standard gravity, concatenated unformatted, so it shows
            // every digit of the Double.
            resultsC3.setText("${C1.pow(2) / 2 / 9.80665}(m)")
            resultsC5.setText(df4.format(C5) + "(Adimencional)")
            // Relative roughness; a typed diameter of 0 passes validation and gives Infinity or
            // NaN here and in every later value.
            tvC8.setText(df1.format(roughness / diameter) + "(m)")

//FORMULAS PARA CALCULAR LAS ITERACIONES DE NEWTON-RAPHSON

            val F0 = -2 * log10 ((roughness /(diameter * 3.7)) + ((2.51 * Flinear ) / C5 ))
            // Each group of three values is one Newton step on x = 1/sqrt(f), starting from
            // Flinear = 1/sqrt(0.001) ≈ 31.62. F0, F3, F6 and F9 evaluate g(x) = -2·log10(k/(3.7D)
            // + 2.51x/Re) at the current x. F1, F4, F7 and F10 form the slope term from -2.5/Re
            // divided by the same log argument, times 2/ln 10. F2, F5, F8 and F11 apply x − (g −
            // x)/(slope − 1), which seeks a root of g(x) − x.
            val F1 = (- 2.5 / C5) / (( roughness /(diameter * 3.7)) + ((2.51 * Flinear) / C5)) * (2 / ln(10.0))
            val F2 = Flinear - ((F0 - Flinear) / (F1 - 1))
            val F3 = -2 * log10((roughness / (diameter * 3.7)) + ((2.51 * F2) / C5))
            val F4 = (- 2.5 / C5) / (( roughness /(diameter * 3.7)) + ((2.51 * F2) / C5)) * (2 / ln(10.0))
            val F5 = F2 - ((F3 - F2) / (F4 - 1))
            val F6 = -2 * log10((roughness / (diameter * 3.7)) + ((2.51 * F5) / C5))
            val F7 = (- 2.5 / C5) / (( roughness /(diameter * 3.7)) + ((2.51 * F5) / C5)) * (2 / ln(10.0))
            val F8 = F5 - ((F6 - F5) / (F7 - 1))
            val F9 = -2 * log10((roughness / (diameter * 3.7)) + ((2.51 * F8) / C5))
            val F10 = (- 2.5 / C5) / (( roughness /(diameter * 3.7)) + ((2.51 * F8) / C5)) * (2 / ln(10.0))
            val F11 = F8 - ((F9 - F8) / (F10 - 1))

//RESULTADOS
            resultsC7a.setText("" + df2.format(F0))
            resultsC7b.setText("" + df2.format(F1))
            resultsC7c.setText("" + df2.format(F2))
            resultsC7d.setText("" + df2.format(F3))
            resultsC7e.setText("" + df2.format(F4))
            resultsC7f.setText("" + df2.format(F5))
            resultsC7g.setText("" + df2.format(F6))
            resultsC7h.setText("" + df2.format(F7))
            resultsC7i.setText("" + df2.format(F8))
            resultsC7j.setText("" + df2.format(F9))
            resultsC7k.setText("" + df2.format(F10))
            resultsC7l.setText("" + df2.format(F11))
            // A fifth step is evaluated inline from F11: resultsC7m shows g(F11), resultsC7ñ its
            // slope term and resultsC7o the updated x.
            resultsC7m.setText("" + df2.format(-2 * log10((roughness / (diameter * 3.7)) + ((2.51 * F11) / C5))))
            resultsC7ñ.setText("" + df2.format((- 2.5 / C5) / (( roughness /(diameter * 3.7)) + ((2.51 * F11) / C5)) * (2 / ln(10.0))))
            resultsC7o.setText("" + df2.format(F11 - ((-2 * log10((roughness / (diameter * 3.7)) + ((2.51 * F11) / C5)) - F11) / ((- 2.5 / C5) / (( roughness /(diameter * 3.7)) + ((2.51 * F11) / C5)) * (2 / ln(10.0)) - 1))))
            // LastF repeats the resultsC7o expression, so the displayed last iterate and the
            // friction factor stay equal only while both copies are edited together.
            val LastF = F11 - ((-2 * log10((roughness / (diameter * 3.7)) + ((2.51 * F11) / C5)) - F11) / ((- 2.5 / C5) / (( roughness /(diameter * 3.7)) + ((2.51 * F11) / C5)) * (2 / ln(10.0)) - 1))

            // The regime depends only on the Reynolds number: 2300 and below is laminar, 4000 and
            // above is turbulent, and anything strictly between, such as 3000, is transitional.
            if (C5 <= 2300) {
                resultsC6.setText("Flujo laminar NR <=2300")
            } else if (C5 >= 4000) {
                resultsC6.setText("Flujo turbulento NR>=4000")
            } else {
                resultsC6.setText("Flujo Transitorio")
            }

            // Flujo laminar: f = 64 / NR; en otro caso f = 1 / (ultima iteracion)^2
            if (C5 <= 2300) {
                // Laminar flow ignores the iteration, so Re = 1600 gives 64/1600 = 0.04.
                // Otherwise, including the transitional band, f = 1/LastF², so LastF ≈ 7.0 gives
                // about 0.0204.
                resultsC7.setText("" + (64 / C5))
            } else {
                resultsC7.setText("" + (1.0 / LastF.pow(2)))
            }
        }

        // Clears the results and all five inputs, including the temperature field, which the
        // calculation only checks for emptiness; the next calculation is rejected until every
        // field is filled again.
        btn2.setOnClickListener {
            // Muestra al usuario mensaje de borrado en pantalla
            resultsC0.setText("")
            resultsC1.setText("")
            resultsC2.setText("")
            resultsC3.setText("")
            resultsC5.setText("")
            resultsC6.setText("")
            resultsC7.setText("")
            resultsC7a.setText("")
            resultsC7b.setText("")
            resultsC7c.setText("")
            resultsC7d.setText("")
            resultsC7e.setText("")
            resultsC7f.setText("")
            resultsC7g.setText("")
            resultsC7h.setText("")
            resultsC7j.setText("")
            resultsC7i.setText("")
            resultsC7k.setText("")
            resultsC7l.setText("")
            resultsC7m.setText("")
            resultsC7ñ.setText("")
            resultsC7o.setText("")
            limpiar1C.setText("")
            limpiar2C.setText("")
            limpiar3C.setText("")
            limpiar4C.setText("")
            limpiar5C.setText("")
            tvC8.setText("")

            Toast.makeText(this,getString(R.string.Clear),Toast.LENGTH_SHORT).show()

        }



    }

    //Al oprimir el botón regresa a la actividad hidraulica
    override fun onBackPressed() {
        // Starts a new hidraulica activity and finishes this one, so this screen is removed from
        // the back stack instead of simply being popped.
        startActivity(Intent(this, hidraulica::class.java))
        finish()
    }

}
