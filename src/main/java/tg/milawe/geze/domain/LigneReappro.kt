package tg.milawe.geze.domain

/** Une ligne de réapprovisionnement : quantité reçue et prix d'achat unitaire. Domaine pur. */
data class LigneReappro(val articleId: String, val quantite: Int, val prixUnitaire: Long)
