package tg.milawe.geze.ui.ecrans

import tg.milawe.geze.domain.VendeurDeLaPeriode

// Groups the digits in threes, separated by a narrow no-break space.
private fun nombre(n: Int): String = n.toString().reversed().chunked(3).joinToString("\u202F").reversed()

// A seller who sold something but whose share rounds to 0 is shown as "< 1 %".
private fun partLue(v: VendeurDeLaPeriode): String = if (v.part == 0 && v.vendu > 0) "< 1 %" else "${v.part} %"
