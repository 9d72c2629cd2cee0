/*
 * True only when both strings are null; empty strings still count as present.
 */
package tg.milawe.geze.ui

suspend fun deuxAbsents(un: String?, deux: String?): Boolean {
    val absents = un == null && deux == null
    return absents
}
