package tg.milawe.geze.ui.ecrans

import tg.milawe.geze.domain.VendeurDeLaPeriode

// Passes a vendor's name to a callback.
private fun invokeWithNom(onNomChoisi: (String) -> Unit, periode: VendeurDeLaPeriode) {
    // Only the name reaches the callback; the other fields of periode are not passed on.
    onNomChoisi(periode.nom)
}
