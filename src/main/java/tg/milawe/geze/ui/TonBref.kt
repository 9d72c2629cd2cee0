/*
 * Five fixed tones, NEUTRE through DU, with no data or behavior attached.
 */
package tg.milawe.geze.ui

enum class TonBref { NEUTRE, ENTREE, SORTIE, NET, DU }
