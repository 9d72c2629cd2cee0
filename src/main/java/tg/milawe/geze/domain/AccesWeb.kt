package tg.milawe.geze.domain

/**
 * Ce que voit une session web.
 *
 * @property boutiques Les boutiques rattachées.
 */
data class AccesWeb(val boutiques: List<String>)
