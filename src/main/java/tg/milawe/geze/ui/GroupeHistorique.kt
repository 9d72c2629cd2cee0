package tg.milawe.geze.ui

import tg.milawe.geze.domain.Operation

/** Un groupe de l'historique : son libellé, son net et ses opérations ;
 *  `mois` est facultatif. */
data class GroupeHistorique(
    val libelle: String,
    val net: Long,
    val operations: List<Operation>,
    val mois: String? = null
)
