/*
 * Holder with lateinit id, fecha, Co and Co2 strings.
 */
package com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem

class ModelAire {
    lateinit var id  : String
    lateinit var fecha : String
    lateinit var Co : String
    lateinit var Co2   : String
}
