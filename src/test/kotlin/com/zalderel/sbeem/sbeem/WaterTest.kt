package com.zalderel.sbeem.sbeem

import android.view.View
import android.widget.ListView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.file.Files
import java.nio.file.StandardOpenOption.APPEND

@RunWith(RobolectricTestRunner::class)
class WaterTest {
    @get:Rule
    val server = ServerRule(
        "agua.csv" to "id,fecha,TemperaturaH2O\n1,2026-04-10 07:05:00,12.5\n2,2026-04-10 13:45:00,20.5\n3,2026-04-10 22:10:00,16.0\n",
        "calidad.csv" to "id,fecha,Co,Co2\n")

    private fun append(line: String) = Files.writeString(server.dir.resolve("agua.csv"), line + "\n", APPEND)

    @Test
    fun liveTemperatureHistoryTableAndDetail() {
        val host = Host()
        host.launch(HidraulicaSbeem::class.java)
        assertTrue(host.waitUntil { host.text("resulthh2o") == "16.0" })
        append("4,2026-04-10 23:30:00,14.25")
        host.wait(5.5)
        assertTrue(host.waitUntil { host.text("resulthh2o") == "14.25" })

        host.tap("btnhh1")
        assertEquals(tempeH20::class.java, host.current.javaClass)
        val chart = host.view<LineChart>("temperaturaH2O_graph")
        assertTrue(host.waitUntil { chart.data != null && host.text("resultInfeTH20") != "" && host.text("resulttempH2O") != "" })
        val set = chart.data.dataSets.single() as LineDataSet
        assertEquals(host.current.getString(R.string.temperatura_c), set.label)
        assertEquals(listOf(12.5f, 20.5f, 16.0f, 14.25f), set.entries.map { it.y })
        assertEquals("2026-04-10 23:30:00", set.entries.last().data)
        assertEquals(20.5, host.text("resultsupeTH20").toDouble(), 1e-9)
        assertEquals(15.8125, host.text("resultproTH20").toDouble(), 0.01)
        assertEquals(12.5, host.text("resultInfeTH20").toDouble(), 1e-9)
        assertEquals("14.25ºC", host.text("resulttempH2O"))

        host.tap("btntablahidraulica2")
        val list = host.view<ListView>("hidraulicaListView")
        assertTrue(host.waitUntil { list.adapter?.count == 4 })
        assertEquals("2026-04-10 23:30:00", host.rows(list)[0])
        append("5,2026-04-11 14:30:00,18.0")
        host.pull("swipeRefreshagua")
        assertTrue(host.waitUntil { list.adapter?.count == 5 })
        host.tapRow("hidraulicaListView", 0)
        assertEquals(DetalleTablaAgua::class.java, host.current.javaClass)
        assertTrue(host.waitUntil { host.text("txttemperaurah2otabla") == "18.0°C" })
        assertEquals("11/04/2026  14:30", host.text("txtfechatemperaturah2o"))
    }

    @Test
    fun leftScreensSendNoMorePolls() {
        val host = Host()
        assertEquals(listOf<String>(), server.pollsAfterLeaving(host, listOf(HidraulicaSbeem::class.java to null, tempeH20::class.java to "btntablahidraulica2")))
    }

    @Test
    fun temperaturePollAsksForTheHydraulicOperation() {
        val host = Host()
        host.launch(tempeH20::class.java)
        fun asked() = synchronized(server.operations) { server.operations.filter { it.startsWith("/getHidraulicaSbeem.php ") } }
        host.wait(5.0)
        assertTrue(host.waitUntil { asked().size == 2 })
        assertEquals(List(2) { "/getHidraulicaSbeem.php gethidraulicaiasbeem" }, asked())
    }

    @Test
    fun aRowTappedAfterAPullBeforeTheReplyOpensNothing() {
        val host = Host()
        host.launch(tablaagua::class.java)
        val list = host.view<ListView>("hidraulicaListView")
        assertTrue(host.waitUntil { list.adapter?.count == 3 })
        server.pullAndTouchTheFirstRow(host, "hidraulicaListView", "swipeRefreshagua")
        assertTrue(host.waitUntil { list.adapter?.count == 3 })
        assertEquals(tablaagua::class.java, host.current.javaClass)
    }

    @Test
    fun recordTablesWithoutRowsShowTheEmptyMessage() {
        Files.writeString(server.dir.resolve("agua.csv"), "id,fecha,TemperaturaH2O\n")
        val host = Host()
        for ((screen, list, message) in listOf(
            Triple(tablaagua::class.java, "hidraulicaListView", "errormessageagua"),
            Triple(TablaAire::class.java, "calidadListView", "errormessageaire"),
            Triple(TablaAireCo2::class.java, "calidadListViewCO2", "errormessageaireCO2"))) {
            host.launch(screen)
            val none = host.current.getString(R.string.sindatosregisrados)
            assertTrue(screen.simpleName, host.waitUntil { host.text(message) == none })
            assertEquals(View.VISIBLE, host.view<View>(message).visibility)
            assertEquals(0, host.view<ListView>(list).adapter.count)
        }
    }
}
