/*
 * Holds six lateinit strings, a Minimo, Promedio and Maximo for each of Co and Co2.
 */
package com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem

class ModelEstadistica3C {
    lateinit var MinimoCo : String
    lateinit var MinimoCo2   : String
    lateinit var PromedioCo : String
    lateinit var PromedioCo2  : String
    lateinit var MaximoCo : String
    lateinit var MaximoCo2   : String
}
