/*
 * Holds one record's id and weather values as read-only properties.
 */
package com.zalderel.sbeem.sbeem

public class ValoresDB(
    val id: Int,
    val Temperatura: Double,
    val Humedad: Double,
    val Presion: Double,
    val Velocidad: Double,
    val Direccion:String,
    val ph: Double
)
