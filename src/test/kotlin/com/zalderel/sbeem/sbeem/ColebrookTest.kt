/*
 * Drives the Colebrook screen through Host: calculate types flow, diameter, roughness, a fixed
 * temperature of 20 and viscosity into the inputs and taps calculate, and num reads back the first
 * number each result view shows. The tests compare those numbers with velocity, velocity head,
 * Reynolds number and friction factor worked out here, check the regime label and the clear and
 * interpolator buttons, and check that a bad field only raises the incomplete-data toast.
 */
package com.zalderel.sbeem.sbeem

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import kotlin.math.PI
import kotlin.math.log10
import kotlin.math.pow

@RunWith(RobolectricTestRunner::class)
class ColebrookTest {
    private val host = Host()
    private val inputs = listOf("etcaudal", "etdiametro", "etrugosidad", "ettemperatureA", "etviscosidadselec")
    /**
     * Eight named views plus fifteen resultC7 views, one per letter of the string, 23 in all;
     * every one must be filled after a calculation and emptied by clearing.
     */
    private val results = listOf("ResultC0", "ResultC1", "ResultC2", "ResultC3", "ResultC5", "ResultC6", "ResultC7", "ResultC8") +
            "abcdefghijklmño".map { "resultC7$it" }

    /**
     * Takes the first match of an optional sign, digits and dots, and an optional exponent, so a
     * unit suffix is skipped: "0.00000101(m²/s)" gives 1.01e-6; no match throws through !!.
     */
    private fun num(name: String) = Regex("-?[0-9.]+(E-?[0-9]+)?").find(host.text(name))!!.value.toDouble()

    private fun calculate(q: String, d: String, ks: String, nu: String) {
        listOf(q, d, ks, "20", nu).zip(inputs).forEach { (v, id) -> host.type(id, v) }
        host.tap("btnCalC1")
    }

    /** Colebrook–White, 1/√f = -2 log10(ks/3.7D + 2.51/(Re √f)), solved by plain substitution. */
    private fun colebrook(re: Double, ks: Double, d: Double): Double {
        var x = 8.0
        // x stands for 1/√f, so 2.51 * x / re is the 2.51/(Re √f) term; the start value 8.0 is f =
        // 1/64 ≈ 0.0156.
        repeat(200) { x = -2 * log10(ks / (3.7 * d) + 2.51 * x / re) }
        return 1 / (x * x)
    }

    @Test
    fun computesShowsClearsAndOpensTheInterpolator() {
        host.launch(Colebrook::class.java)
        calculate("0.05", "0.2", "0.000046", "1.004")
        // 4Q/(πD²) = 0.2 / π / 0.04 ≈ 1.592 m/s, so Re ≈ 1.592 * 0.2 / 1.004e-6 ≈ 317000, well
        // into the turbulent regime.
        val v = 4 * 0.05 / PI / 0.2.pow(2)
        assertEquals("0.00000101(m²/s)", host.text("ResultC0"))
        assertEquals(v, num("ResultC1"), 1e-6)
        assertEquals(v * v, num("ResultC2"), 1e-6)
        assertEquals(v * v / 2 / 9.80665, num("ResultC3"), 1e-6)
        assertTrue(host.text("ResultC3").endsWith("(m)"))
        assertEquals(v * 0.2 / 1.004e-6, num("ResultC5"), 1.0)
        assertEquals("Flujo turbulento NR>=4000", host.text("ResultC6"))
        assertEquals(1 / num("resultC7o").pow(2), num("ResultC7"), 1e-12)
        assertTrue(results.all { host.text(it).isNotEmpty() })

        host.tap("btnCalC2")
        assertTrue((results + inputs).all { host.text(it).isEmpty() })
        host.tap("btnCalinterpo")
        assertEquals(linearInterpolator::class.java, host.current.javaClass)
    }

    @Test
    fun frictionFactorFollowsTheFlowRegime() {
        host.launch(Colebrook::class.java)
        // laminar: f = 64/Re
        calculate("0.00001", "0.2", "0.000046", "1.004")
        assertEquals("Flujo laminar NR <=2300", host.text("ResultC6"))
        assertEquals(63.41, num("ResultC5"), 0.01)
        assertEquals(64 / num("ResultC5"), num("ResultC7"), 1e-4)
        // turbulent and transitional: the Colebrook–White root
        for ((q, regime) in listOf("0.01" to "Flujo turbulento NR>=4000", "0.0002366" to "Flujo Transitorio")) {
            calculate(q, "0.1", "0.00015", "1.004")
            // q = 0.01 gives Re ≈ 126800; q = 0.0002366 gives Re ≈ 3000, between 2300 and 4000;
            // both are held to the same Colebrook root.
            val re = 4 * q.toDouble() / PI / 0.1 / 1.004e-6
            assertEquals(regime, host.text("ResultC6"))
            assertEquals(re, num("ResultC5"), re * 1e-5)
            assertEquals(colebrook(re, 0.00015, 0.1), num("ResultC7"), 1e-6)
        }
        // a smooth pipe at Re = 1e5: the Moody chart's 0.0180
        calculate("${1e5 * PI * 0.1 * 1.004e-6 / 4}", "0.1", "0", "1.004")
        assertEquals(0.0180, num("ResultC7"), 0.0001)
    }

    @Test
    fun anEmptyOrNonNumericFieldWarnsAndComputesNothing() {
        host.launch(Colebrook::class.java)
        // The temperature field is tried only empty, every other field both empty and as a lone
        // dot, with the rest holding valid values.
        for (empty in inputs) for (bad in if (empty == "ettemperatureA") listOf("") else listOf("", ".")) {
            listOf("0.05", "0.2", "0.000046", "20", "1.004").zip(inputs).forEach { (v, id) -> host.type(id, if (id == empty) bad else v) }
            host.tap("btnCalC1")
            assertEquals(empty, host.current.getString(R.string.Warning_Incomplete_Data), ShadowToast.getTextOfLatestToast())
            assertTrue(empty, results.all { host.text(it).isEmpty() })
        }
    }
}
