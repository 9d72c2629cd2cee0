package tg.milawe.geze.domain

/** Une ligne de prix : un libellé et son montant. Domaine pur. */
data class LignePrix(val libelle: String, val montant: Long)
