package tg.milawe.geze.domain

/** Remise en valeur pour un pourcentage du sous-total, plafonnée au sous-total. */
fun remiseDepuisPourcent(sousTotal: Long, pourcent: Int): Long =
    if (pourcent > 0 && sousTotal > 0) (pourcent * sousTotal / 100).coerceAtMost(sousTotal) else 0

/** Remise retenue pour le panier : le pourcentage prime, sinon la remise bornée au sous-total. */
fun remiseApresPanier(sousTotal: Long, remise: Long, remisePourcent: Int?): Long =
    if (remisePourcent != null) remiseDepuisPourcent(sousTotal, remisePourcent)
    else remise.coerceIn(0, sousTotal.coerceAtLeast(0))
