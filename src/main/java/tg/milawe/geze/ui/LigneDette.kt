package tg.milawe.geze.ui

import tg.milawe.geze.domain.Dette

/** Une ligne de l'écran Dettes, avec les noms de la personne et du compte
 *  et les montants calculés. */
data class LigneDette(
    val dette: Dette,
    val personneNom: String?,
    val compteNom: String?,
    val rembourse: Long,
    val restant: Long,
    val tropPercu: Long,
    val soldee: Boolean,
    val enRetard: Boolean
)
