/*
 * Three possible outcomes of a request: pending, accepted or refused.
 */
package tg.milawe.geze.domain

enum class EtatDemande { EN_ATTENTE, ACCEPTEE, REFUSEE }
