/*
 * Holds fifteen strings in Minimo, Promedio and Maximo groups, one field per suffix Tem, Pre, Hum,
 * Vel and ph.
 */
package com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem

class ModelEstadistica1M {
    /**
     * Reading any of these lateinit fields before it is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var MinimoTem : String
    lateinit var MinimoPre : String
    lateinit var MinimoHum : String
    lateinit var MinimoVel : String
    lateinit var Minimoph  : String
    lateinit var PromedioTem : String
    lateinit var PromedioPre : String
    lateinit var PromedioHum : String
    lateinit var PromedioVel : String
    lateinit var Promedioph   : String
    lateinit var MaximoTem : String
    lateinit var MaximoPre : String
    lateinit var MaximoHum : String
    lateinit var MaximoVel : String
    lateinit var Maximoph   : String
}
