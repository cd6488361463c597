/*
 * Checks the interpolator screen: five typed values and the interpolate button fill
 * Resinterpolacion, clearing empties all six views, and a blank or lone minus sign in any field
 * gives the incomplete-data toast and no result.
 */
package com.zalderel.sbeem.sbeem

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LinearInterpolatorTest {
    private val host = Host()
    private val fields = listOf("Xo", "X1", "XX", "Yo", "Y1")

    @Test
    fun interpolatesWithSevenDecimalsAndClears() {
        host.launch(linearInterpolator::class.java)
        // y = -1 + (5 - 2)·(1 - (-1))/(10 - 2) = -0.25, expected with seven decimals.
        listOf("2", "10", "5", "-1", "1").zip(fields).forEach { (v, id) -> host.type(id, v) }
        host.tap("btnCalintepolar")
        assertEquals("-0.2500000", host.text("Resinterpolacion"))
        host.tap("btnBorrarInrp")
        (fields + "Resinterpolacion").forEach { assertEquals(it, "", host.text(it)) }
    }

    @Test
    fun anEmptyOrNonNumericFieldWarnsAndComputesNothing() {
        host.launch(linearInterpolator::class.java)
        // Each field in turn is bad while the others stay valid.
        for (empty in fields) for (bad in listOf("", "-")) {
            listOf("2", "10", "5", "-1", "1").zip(fields).forEach { (v, id) -> host.type(id, if (id == empty) bad else v) }
            host.tap("btnCalintepolar")
            assertEquals(empty, host.current.getString(R.string.Warning_Incomplete_Data), ShadowToast.getTextOfLatestToast())
            assertEquals(empty, "", host.text("Resinterpolacion"))
        }
    }
}
