/*
 * Declares a fixed three-value choice; the file holds no logic or state.
 */
package tg.milawe.geze.domain

enum class VisageDuSoir { CHIFFRES, INVITATION, SILENCE }
