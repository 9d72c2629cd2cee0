package tg.milawe.geze.ui

/**
 * Un chiffre de la phrase, déjà tenu comme un mot : sa valeur, s'il s'agit d'un
 * montant, et son ton.
 */
data class ChiffreBref(
    val mot: String,
    val valeur: Long,
    val montant: Boolean,
    val ton: TonBref = TonBref.NEUTRE,
)
