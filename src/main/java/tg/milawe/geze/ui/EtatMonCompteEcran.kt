package tg.milawe.geze.ui

import tg.milawe.geze.domain.EspaceDuCompte

/** État de la fiche « Mon compte ». `espace == null` : pas encore lu. */
data class EtatMonCompteEcran(
    val espace: EspaceDuCompte? = null,
    val chargement: Boolean = false,
    val enCours: Boolean = false,
    val message: String? = null,
    val confirmation: String? = null,
)
