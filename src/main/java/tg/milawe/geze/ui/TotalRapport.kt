/*
 * Holds titled Long totals for entre, sorti and net; net is stored as given, not derived.
 */
package tg.milawe.geze.ui

data class TotalRapport(val titre: String, val entre: Long, val sorti: Long, val net: Long)
