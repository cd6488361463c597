/*
 * Holds three lateinit strings: the Minimo, Promedio and Maximo of TemH.
 */
package com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem

class ModelEstadisticaH2O {
    lateinit var MinimoTemH  : String
    lateinit var PromedioTemH  : String
    lateinit var MaximoTemH   : String
}
