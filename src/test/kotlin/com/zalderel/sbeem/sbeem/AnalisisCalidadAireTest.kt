/*
 * Checks the standard-evaluation screen: eleven pollutant fields, each with a result that gets a
 * message string and a background colour per band. evaluate types one case per input, taps
 * btnNorma1 and compares every result's text and colour with the expected resources resolved on
 * the current activity. One test covers a mixed evaluation, the incomplete-data warning, clearing
 * and Back; the other sweeps each field's band edges, including fractional values between bands.
 */
package com.zalderel.sbeem.sbeem

import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AnalisisCalidadAireTest {
    private val host = Host()
    /**
     * inputs[i] feeds results[i]; the case lists follow the same order, since evaluate pairs them
     * by position.
     */
    private val inputs = listOf("conpm10A", "conPM10H", "conpm25A", "conpm25H", "conso224H", "conso2H", "conno2A", "conno2H", "cono3H", "concoH", "conco8H")
    private val results = listOf("respm10A", "respm10H", "respm25A", "respm25H", "resso224H", "resso2H", "resno2A", "resno2H", "reso38H", "rescoH", "resco8H")

    /**
     * Colour resources for the five outcomes compared below, from within the limit (ok) to
     * emergency (emer); n is the message for a failing value with no level.
     */
    private val ok = R.color.color_aprobado
    private val no = R.color.color_no_cumple
    private val prev = R.color.color_prevencion
    private val alert = R.color.color_alerta
    private val emer = R.color.color_emergencia
    private val n = R.string.nocumple

    /**
     * One expected outcome: the typed value, the result's message resource and its colour
     * resource.
     */
    private class Case(val value: String, val message: Int, val color: Int)

    private fun shown(result: String): Pair<String, Int> {
        val view = host.view<TextView>(result)
        /**
         * A background that is not a plain ColorDrawable counts as colour 0.
         */
        return view.text.toString() to ((view.background as? ColorDrawable)?.color ?: 0)
    }

    /** Types one value per pollutant, evaluates, and checks each result's message and colour. */
    private fun evaluate(cases: List<Case>) {
        // zip stops at the shorter list, so a list of eleven cases fills every field once.
        cases.zip(inputs).forEach { (c, id) -> host.type(id, c.value) }
        host.tap("btnNorma1")
        cases.zip(results).forEach { (c, id) ->
            assertEquals("$id ${c.value}", host.current.getString(c.message) to host.current.getColor(c.color), shown(id))
        }
    }

    @Test
    fun evaluatesWarnsWhenIncompleteAndClears() {
        host.launch(AnalisisCalidadAire::class.java)
        // One case per field; n with colour no marks a failing value without a level, like 30 for
        // the third field.
        val cases = listOf(Case("40", R.string.cumplemenor50p10, ok), Case("300", R.string.nocumplealerta255354pm10, alert),
            Case("30", n, no), Case("40", R.string.nocumpleprevension3855pm25, prev), Case("60", n, no), Case("150", n, no),
            Case("50", R.string.Cumplemenor60no2, ok), Case("1300", R.string.nocumpleemergenciano2mayor1222, emer),
            Case("150", R.string.nocumpleprevension13916703, prev), Case("3000", R.string.Cumplemenora3500CO, ok),
            Case("12000", R.string.nocumpleprevensioncohoras, prev))
        evaluate(cases)

        // Results of the full evaluation, kept to show that a refused evaluation changes nothing.
        val before = results.map { shown(it) }
        host.type("conpm10A", "90")
        // An empty field here, and a lone "." below, both count as incomplete: the warning toast
        // appears and the previous results stay, even though the first field changed to 90.
        host.type("conco8H", "")
        host.tap("btnNorma1")
        assertEquals(host.current.getString(R.string.Warning_Incomplete_Data), ShadowToast.getTextOfLatestToast())
        assertEquals(before, results.map { shown(it) })
        host.type("conco8H", ".")
        host.tap("btnNorma1")
        assertEquals(host.current.getString(R.string.Warning_Incomplete_Data), ShadowToast.getTextOfLatestToast())
        assertEquals(before, results.map { shown(it) })

        // btnNorma2 empties all eleven inputs and all eleven results.
        host.tap("btnNorma2")
        (inputs + results).forEach { assertEquals(it, "", host.text(it)) }
        // Back from this screen opens MenuCalidad.
        host.back()
        assertEquals(MenuCalidad::class.java, host.current.javaClass)
    }

    @Test
    fun eachPollutantHasItsBandsAndColours() {
        // One list per field, in input order, holding values at and around the band edges. A
        // fractional value just over an edge falls into the band above, as 254.5 does for the
        // second field.
        val bands = listOf(
            listOf(Case("50", R.string.cumplemenor50p10, ok), Case("50.5", n, no)),
            listOf(Case("75", R.string.cumplepm10menor75, ok), Case("76", n, no), Case("154", n, no),
                Case("155", R.string.nocumplepreve155254pm10, prev), Case("254", R.string.nocumplepreve155254pm10, prev),
                Case("255", R.string.nocumplealerta255354pm10, alert), Case("354", R.string.nocumplealerta255354pm10, alert),
                Case("355", R.string.nocumpleemergencia355pm10, emer), Case("254.5", R.string.nocumplealerta255354pm10, alert),
                Case("354.5", R.string.nocumpleemergencia355pm10, emer)),
            listOf(Case("25", R.string.cumplepm25menor25, ok), Case("26", n, no)),
            listOf(Case("37", R.string.cumplemenor37pm25, ok), Case("38", R.string.nocumpleprevension3855pm25, prev),
                Case("55", R.string.nocumpleprevension3855pm25, prev), Case("56", R.string.nocumplealerta56150pm25, alert),
                Case("150", R.string.nocumplealerta56150pm25, alert), Case("151", R.string.nocumpleemergenciamayor151pm25, emer),
                Case("37.5", R.string.nocumpleprevension3855pm25, prev), Case("55.5", R.string.nocumplealerta56150pm25, alert),
                Case("150.5", R.string.nocumpleemergenciamayor151pm25, emer)),
            listOf(Case("50", R.string.cumplemenor50so2, ok), Case("51", n, no)),
            listOf(Case("100", R.string.Cumplemenora100s02, ok), Case("101", n, no), Case("197", n, no),
                Case("198", R.string.nocumpleprevension198486so2, prev), Case("486", R.string.nocumpleprevension198486so2, prev),
                Case("487", R.string.nocumplealerta487797so2, alert), Case("797", R.string.nocumplealerta487797so2, alert),
                Case("798", R.string.nocumplenivelemergencia100798so2, emer), Case("486.5", R.string.nocumplealerta487797so2, alert),
                Case("797.5", R.string.nocumplenivelemergencia100798so2, emer)),
            listOf(Case("60", R.string.Cumplemenor60no2, ok), Case("61", n, no)),
            listOf(Case("189", R.string.Cumplemenora189no2, ok), Case("190", R.string.nocumpleprevension190677no2, prev),
                Case("677", R.string.nocumpleprevension190677no2, prev), Case("678", R.string.nocumplealerta6781221no2, alert),
                Case("1221", R.string.nocumplealerta6781221no2, alert), Case("1222", R.string.nocumpleemergenciano2mayor1222, emer),
                Case("189.5", R.string.nocumpleprevension190677no2, prev), Case("677.5", R.string.nocumplealerta6781221no2, alert),
                Case("1221.5", R.string.nocumpleemergenciano2mayor1222, emer)),
            listOf(Case("100", R.string.Cumplemenora100o3, ok), Case("101", n, no), Case("138", n, no),
                Case("139", R.string.nocumpleprevension13916703, prev), Case("167", R.string.nocumpleprevension13916703, prev),
                Case("168", R.string.nocumplealertao3, alert), Case("207", R.string.nocumplealertao3, alert),
                Case("208", R.string.nocumpleemergenciao3, emer), Case("167.5", R.string.nocumplealertao3, alert),
                Case("207.5", R.string.nocumpleemergenciao3, emer)),
            listOf(Case("3500", R.string.Cumplemenora3500CO, ok), Case("3501", n, no)),
            listOf(Case("5000", R.string.Cumplemenor5000CO, ok), Case("5001", n, no), Case("10819", n, no),
                Case("10820", R.string.nocumpleprevensioncohoras, prev), Case("14254", R.string.nocumpleprevensioncohoras, prev),
                Case("14255", R.string.nocumplealertahrasco, alert), Case("17688", R.string.nocumplealertahrasco, alert),
                Case("17689", R.string.nocumpleemergenciahorasCO, emer), Case("14254.5", R.string.nocumplealertahrasco, alert),
                Case("17688.5", R.string.nocumpleemergenciahorasCO, emer)))
        host.launch(AnalisisCalidadAire::class.java)
        // Ten rounds, the longest list's size; shorter lists repeat by index modulo their size.
        // Round 3 types 50.5 in the first field (3 % 2 = 1) and 155 in the second.
        for (round in 0 until bands.maxOf { it.size }) evaluate(bands.map { it[round % it.size] })
    }
}
