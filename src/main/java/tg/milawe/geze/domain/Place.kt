/*
 * Two-valued enum, PRISE or LIBRE, carrying no extra state or behaviour.
 */
package tg.milawe.geze.domain

enum class Place { PRISE, LIBRE }
