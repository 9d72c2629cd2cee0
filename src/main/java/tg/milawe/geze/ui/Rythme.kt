/*
 * Pairs an amount with its UniteRythme in one immutable value.
 */
package tg.milawe.geze.ui

data class Rythme(val montant: Long, val unite: UniteRythme)
