package tg.milawe.geze.ui

/** Une opération : libellé, sous-titre, montant et sens (entrée ou non). */
data class ApercuOperation(
    val id: String,
    val libelle: String,
    val sousTitre: String,
    val montant: Long,
    val entree: Boolean,
)
