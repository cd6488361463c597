/*
 * Three lateinit String properties, each throwing if read before it is assigned.
 */
package com.zalderel.sbeem.sbeem

class ModelClav {
    lateinit var Pregunta: String
    lateinit var Id_usuario: String
    lateinit var Respuesta: String

}
