/*
 * Declares an enum with three alignment values: GAUCHE, CENTRE and DROITE.
 */
package tg.milawe.geze.domain

enum class Alignement { GAUCHE, CENTRE, DROITE }
