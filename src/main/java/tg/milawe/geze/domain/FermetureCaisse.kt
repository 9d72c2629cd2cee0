/*
 * Lists the two kinds of register closing: PASSATION and CLOTURE.
 */
package tg.milawe.geze.domain

enum class FermetureCaisse { PASSATION, CLOTURE }
