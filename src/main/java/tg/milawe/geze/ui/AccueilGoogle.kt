package tg.milawe.geze.ui

import tg.milawe.geze.domain.Recuperable

// État de la connexion Google de l'accueil : flux en cours, compte connecté, éléments
// récupérables, message éventuel et indicateur de récupération effectuée.
data class AccueilGoogle(
    val enCours: Boolean,
    val email: String?,
    val nom: String?,
    val recuperables: List<Recuperable>,
    val message: String?,
    val recupere: Boolean = false,
)
