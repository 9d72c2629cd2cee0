package tg.milawe.geze.domain

/** Un encaissement : un ou plusieurs achats associés. */
data class Paiement(
    val id: String,
    val enregistreLe: Long,
    val achats: List<Achat>,
    val montantRecu: Long,
    val annuleLe: Long? = null,
)
