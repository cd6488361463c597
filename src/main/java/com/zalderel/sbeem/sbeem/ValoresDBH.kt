/*
 * Holds one record's id and its temperaturaH2O value.
 */
package com.zalderel.sbeem.sbeem

public class ValoresDBH(
    val id: Int,
    val temperaturaH2O: Double
)
