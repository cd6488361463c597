/*
 * Holds one record of readings as mutable strings that are assigned after construction.
 */
package com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem

class ModelMeteo {
    /**
     * Reading any lateinit property before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var id :String
    lateinit var Temperatura : String
    lateinit var Humedad : String
    lateinit var Presion : String
    lateinit var Velocidad : String
    lateinit var Direccion : String
    lateinit var ph : String
    lateinit var fecha : String
}
