/*
 * Computes properties of humid air from a temperature in °C, a relative humidity in percent and a
 * pressure in mmHg, and shows each result in its own TextView. onCreate wires everything together.
 * Focus listeners on the temperature and humidity fields flag values out of range, the calculate
 * button parses all three fields and fills the result views, and the clear button empties inputs
 * and results. The input EditTexts are kept in t1, h1 and p1, and the calculate handler also looks
 * them up again by id, reaching the same views. Back navigation goes to Menumeteo.
 */
package com.zalderel.sbeem.sbeem

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.math.RoundingMode
import java.text.DecimalFormat

class AireHumedo : AppCompatActivity() {
    /**
     * The temperature (t1), humidity (h1) and pressure (p1) inputs stay null until onCreate
     * assigns them, after which the listeners read them with !! or ?.
     */
    internal var t1: EditText? = null
    internal var h1: EditText? = null
    internal var p1: EditText? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aire_humedo)
        t1 = findViewById<EditText>(R.id.extCtemp1)
        t1!!.setOnFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                // An empty field, or one with no number yet such as a lone "-", counts as 0, which is
                // inside the range, so no error is shown.
                val temptemp = t1?.text?.toString() ?: ""
                val atemptemp =
                        (if (temptemp == "")
                            0f
                        else
                            t1?.text?.toString()?.toFloatOrNull()) ?: 0f
                // Accepts -103.15 to 1626.85 °C, which is 170 K to 1900 K after adding 273.15. The
                // error only marks the field and does not stop the calculate button from running.
                if (!(atemptemp.toDouble() >= -103.15 && atemptemp.toDouble() <= 1626.85)) {
                    t1?.error = getString(R.string.rangot)
                }
            }
        })
        h1 = findViewById<EditText>(R.id.extChume)

        h1!!.setOnFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                val temphume = h1?.text?.toString() ?: ""
                val atemphume =
                        (if (temphume == "")
                            0f
                        else
                            h1?.text?.toString()?.toFloatOrNull()) ?: 0f
                // Relative humidity must be a percentage from 0 to 100, since the calculation
                // divides it by 100.
                if (!(atemphume.toDouble() >= 0 && atemphume.toDouble() <= 100)) {
                    h1?.error = getString(R.string.humedadR)
                }
            }
        })

        // Pressure has no focus check; its only guard is the pressure-above-vapour test in the
        // calculate handler.
        p1 = findViewById<EditText>(R.id.extCpres)

        val btn = findViewById<Button>(R.id.btnmah1)
        val btn2 = findViewById<Button>(R.id.btnmah2)

        val temp = findViewById<TextView>(R.id.ResultCtempk)
        val vapor = findViewById<TextView>(R.id.ResultCVapor)
        val molar = findViewById<TextView>(R.id.ResultCmolarA)
        val molA = findViewById<TextView>(R.id.ResultCmolA)
        val conSag = findViewById<TextView>(R.id.ResulCconSagu)
        val conAgu = findViewById<TextView>(R.id.ResultCconAgu)
        val volAirH = findViewById<TextView>(R.id.ResultCvolAirHum)
        val dinAirS = findViewById<TextView>(R.id.ResultCdinAirSec)
        val dinVapAgu = findViewById<TextView>(R.id.ResutCdinVapAgu)
        val dinAirH = findViewById<TextView>(R.id.ResultCdinAirHum)
        val airhu = findViewById<TextView>(R.id.ResultCairHum)
        val macAirHum = findViewById<TextView>(R.id.ResultCmacalAirHum)
        val CaiAirHum = findViewById<TextView>(R.id.ResultCcalAirHum)
        val entalAirHum = findViewById<TextView>(R.id.ResutCentalpiaAirHum)
        // limpi1, limpi2 and limpi3 look up the same three input views, typed as TextView, and
        // only the clear button uses them.
        val limpi1 = findViewById<TextView>(R.id.extCtemp1)
        val limpi2 = findViewById<TextView>(R.id.extChume)
        val limpi3 = findViewById<TextView>(R.id.extCpres)


        btn.setOnClickListener {
            // These are the same views as t1, p1 and h1. Here param is temperature, param2 is
            // pressure and param3 is humidity, while the parsed values below pair the names
            // differently.
            val param = findViewById<EditText>(R.id.extCtemp1)
            val param2 = findViewById<EditText>(R.id.extCpres)
            val param3 = findViewById<EditText>(R.id.extChume)

            // All three fields must hold a number; an empty one, or one such as a lone "-", gets the
            // incomplete-data warning.
            if (param.text.toString().toFloatOrNull() != null) {
                if (param2.text.toString().toFloatOrNull() != null) {
                    if (param3.text.toString().toFloatOrNull() != null) {

                        // paramVal is humidity, param2Val is temperature in °C and param3Val is
                        // pressure. parseFloat cannot throw here because each text has just passed
                        // toFloatOrNull.
                        val paramVal = (if ((h1?.text?.toString() ?: "") == "")
                            0f
                        else
                            h1?.text?.toString()?.let { java.lang.Float.parseFloat(it) }) ?: 0f //obtengo humedad

                        val param2Val = ((if ((t1?.text?.toString() ?: "") == "")
                            0f
                        else
                            t1?.text?.toString()?.let { java.lang.Float.parseFloat(it) }) ?: 0f).toDouble() // obtengo temperatura C

                        val param3Val = (if ((p1?.text?.toString() ?: "") == "")
                            0f
                        else
                            p1?.text?.toString()?.let { java.lang.Float.parseFloat(it) }) ?: 0f // obtengo presion

                        val df = DecimalFormat("0.00000000000")
                        val dg = DecimalFormat("0.0000")
                        val df2 = DecimalFormat("0.00");
                        // CEILING rounds every shown value up, so with df2 a molar ratio of 0.0320
                        // displays as 0.04.
                        df.setRoundingMode(RoundingMode.CEILING)
                        dg.setRoundingMode(RoundingMode.CEILING)
                        df2.setRoundingMode(RoundingMode.CEILING)

                        val tempK = param2Val + 273.15
                        temp.text = df2.format(tempK) + "k°"

                        // presVa = exp(18.3036 − 3816.44 / (tempK − 46.13)). At 25 °C: 298.15 −
                        // 46.13 = 252.02, 3816.44 / 252.02 ≈ 15.143, and exp(3.160) ≈ 23.6 mmHg.
                        val vaporini = 18.3036 - 3816.44 / (tempK - 46.13)
                        val presVa = Math.exp(vaporini)

                        vapor.text = df2.format(presVa).toString() + "(mmHg)"
                        // Water boils at this temperature and pressure: the ratio below has no meaning.
                        if (param3Val <= presVa) {
                            Toast.makeText(this@AireHumedo, getString(R.string.presionMenorVapor), Toast.LENGTH_LONG).show()
                            // Returning here leaves the temperature and vapour pressure just
                            // written, while the other result views keep whatever they showed
                            // before.
                            return@setOnClickListener
                        }


                        // Pressure must be entered in mmHg to match presVa. At 760: 23.6 / (760 -
                        // 23.6) ≈ 0.0320. Pressure is above presVa here, so the ratio is positive.
                        val molarAdim = presVa / (param3Val - Math.exp(vaporini))
                        molar.text = df2.format(molarAdim).toString() + "(Adimensional)"

                        // exp(vaporini) equals presVa, so every later expression starts from
                        // molarAdim. Dividing by 0.0289644, then multiplying by 18 and by
                        // humidity/100, builds a chain. At 25 °C, 760 and 50 % this runs 0.03202 →
                        // 1.1055 → 19.90 → 9.95.
                        val molairhum = presVa / (param3Val - Math.exp(vaporini)) / 0.0289644
                        molA.text = dg.format(molairhum).toString() + "(moles/Kg air sec)"

                        val conSagua = presVa / (param3Val - Math.exp(vaporini)) / 0.0289644 * 18
                        conSag.text = dg.format(conSagua).toString() + "(g/Kg air sec)"

                        // Call this value W. It is written out again inline in every formula below
                        // rather than reused, so a change to it must be repeated in each copy.
                        val conAguaVapor =
                            presVa / (param3Val - Math.exp(vaporini)) / 0.0289644 * 18 * paramVal / 100
                        conAgu.text = dg.format(conAguaVapor).toString() + "(m3/Kg-air-sec"


                        // Computes (W/18 + 34.52514120782754) × 0.0224 × (760/pressure) ×
                        // tempK/273.15. With W = 9.95 at 760 and 25 °C this gives 35.078 × 0.0224
                        // × 1.0915 ≈ 0.858.
                        val volAria =
                            (presVa / (param3Val - Math.exp(vaporini)) / 0.0289644 * 18 * paramVal / 100 / 18 + 34.52514120782754) * 0.0224 * (760 / param3Val) * tempK / 273.15

                        volAirH.text = df2.format(volAria).toString() + "(m3/Kg-air-sec)"

                        // Both viscosities scale from a base value at 273.15 K. There the
                        // temperature ratio is 1 and the denominators equal 389.28 and 821.46, so
                        // dry air gives 1.716e-5 and vapour gives 9e-6 Pa·s.
                        val viscAirSeco =
                            389.28 * Math.pow(tempK / 273.15, 1.5) / (tempK + 116.13) * 0.00001716
                        val vistVaporAgu = Math.sqrt(tempK / 273.15) * (tempK / 273.15) * 821.4599999999999 / (tempK + 548.31) * 0.000009

                        dinAirS.text = df.format(viscAirSeco).toString() + "(Pa.s)"

                        dinVapAgu.text = df.format(vistVaporAgu).toString() + "(Pa.s)"

                        // viscosity of the mixture weighted by dry air and water vapour content
                        val ueta = (viscAirSeco * 96933
                                + vistVaporAgu * 123.04 * (presVa / (param3Val - Math.exp(vaporini)) / 0.0289644 * 18 * paramVal / 100)) /
                                (96933 + presVa / (param3Val - Math.exp(vaporini)) / 0.0289644 * 18 * paramVal / 100 * 123.04)
                        // With W = 0 the mixture value reduces to the dry-air viscosity, since the
                        // vapour terms in both numerator and denominator vanish.
                        dinAirH.text = df.format(ueta).toString() + "(Pa.s)"

                        // Expands to (W + 1000) / (volAria × 1000). In the example this is 1009.95
                        // / 857.66 ≈ 1.178.
                        val airH =
                            (presVa / (param3Val - Math.exp(vaporini)) / 0.0289644 * 18 * paramVal / 100 + 1000) / ((presVa / (param3Val - Math.exp(vaporini)) / 0.0289644 * 18 * paramVal / 100 / 18 + 34.52514120782754) * 0.0224 * (760 / param3Val) * tempK / 273.15 * 1000)

                        airhu.text = df.format(airH).toString() + "(Kg/m3)"


                        // Computes 994 + 1.97 × W. In the example this is 994 + 19.60 ≈ 1013.60.
                        val macAir =
                            presVa / (param3Val - Math.exp(vaporini)) / 0.0289644 * 18 * paramVal / 100 * 1.97 + 994

                        macAirHum.text = df2.format(macAir).toString() + "(J/°CKg-air-sec)"


                        // Expands to macAir × airH × (1 − W/1000) / 3600, with all three factors
                        // written out again in full.
                        val calEspecAire = (994 + presVa / (param3Val
                                - Math.exp(vaporini)) / 0.0289644 * 18 * paramVal / 100 * 1.97) *
                                ((presVa / (param3Val - Math.exp(vaporini)) / 0.0289644 * 18 * paramVal / 100 + 1000) /
                                ((presVa / (param3Val - Math.exp(vaporini)) / 0.0289644 * 18 * paramVal / 100 / 18 + 34.52514120782754) * 0.0224 * (760 / param3Val) * tempK / 273.15 * 1000)) *
                                (1 - presVa / (param3Val - Math.exp(vaporini)) / 0.0289644 * 18 * paramVal / 100 / 1000) / 3600


                        CaiAirHum.text = dg.format(calEspecAire).toString() + "(W/°Cm3/h-air-hum)"

                        // Computes W × 0.595 + °C × (W × 0.0004713 + 0.239), using param2Val in °C
                        // rather than tempK. At 25 °C this is 5.920 + 25 × 0.2437 ≈ 12.01.
                        val entalpiac = presVa / (param3Val - Math.exp(vaporini)) / 0.0289644 * 18 * paramVal / 100 * 0.595 + param2Val * (presVa / (param3Val - Math.exp(vaporini)) / 0.0289644 * 18 * paramVal / 100 * 0.0004713 + 0.239)
                        entalAirHum.text = dg.format(entalpiac).toString() + "(Kcal/Kg-air-sec)"


                        // This toast is reached only after every result view has been written.
                        var text = getString(R.string.Procesing)
                        var duration = Toast.LENGTH_SHORT

                        Toast.makeText(this@AireHumedo, text, duration).show()


                    } else {
                        // All three else branches show the same incomplete-data warning, so the
                        // message does not say which field failed.
                        val text = getString(R.string.Warning_Incomplete_Data)
                        val duration = Toast.LENGTH_LONG

                        Toast.makeText(this@AireHumedo, text, duration).show()
                    }
                } else {
                    val text = getString(R.string.Warning_Incomplete_Data)
                    val duration = Toast.LENGTH_LONG

                    Toast.makeText(this@AireHumedo, text, duration).show()
                }
            } else {
                val text = getString(R.string.Warning_Incomplete_Data)
                val duration = Toast.LENGTH_LONG

                Toast.makeText(this@AireHumedo, text, duration).show()
            }

        }

        btn2.setOnClickListener {
            // Clears the three inputs through their TextView handles, then every result view.
            limpi1.text = ""
            limpi2.text = ""
            limpi3.text = ""

            temp.text = ""
            vapor.text = ""
            molar.text = ""
            molA.text = ""

            conSag.text = ""
            conAgu.text = ""

            volAirH.text = ""
            dinAirS.text = ""
            dinVapAgu.text = ""
            dinAirH.text = ""

            airhu.text = ""
            macAirHum.text = ""
            CaiAirHum.text = ""
            entalAirHum.text = ""

            val text = getString(R.string.Clear)
            val duration = Toast.LENGTH_SHORT

            Toast.makeText(this@AireHumedo, text, duration).show()

        }

    }

    /**
     * Starts Menumeteo and finishes this activity, so back leads to that menu instead of returning
     * to whatever screen opened this one.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, Menumeteo::class.java))
        finish()
    }
}
