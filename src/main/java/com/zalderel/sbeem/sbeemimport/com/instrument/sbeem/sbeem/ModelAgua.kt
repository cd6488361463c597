/*
 * Holder for one record: id, fecha and TemperaturaH2O strings.
 */
package com.zalderel.sbeem.sbeemimport.com.instrument.sbeem.sbeem

class ModelAgua {
    lateinit var id : String
    lateinit var fecha : String
    lateinit var TemperaturaH2O  : String
}
