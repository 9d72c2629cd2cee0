package tg.milawe.geze.domain

/** Une cible surveillée : sa clé, son type, l'identifiant visé, l'indicateur « pressé » et son poids. Domaine pur. */
data class LigneSurveillee(
    val cle: String,
    val type: TypeSurveille,
    val cibleId: String,
    val presse: Boolean,
    val poids: Long,
)
