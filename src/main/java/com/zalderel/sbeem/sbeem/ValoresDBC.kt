/*
 * Holds one record's id with its Co and Co2 values.
 */
package com.zalderel.sbeem.sbeem

public class ValoresDBC(
    val id: Int,
    val Co: Double,
    val Co2: Double)
