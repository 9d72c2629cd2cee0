/*
 * Names four stock views as enum constants, with no behaviour attached.
 */
package tg.milawe.geze.domain

enum class VueStock { EPUISES, BAS, TOUT, A_COMPTER }
