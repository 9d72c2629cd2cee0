package tg.milawe.geze.domain

/**
 * Un téléphone associé à l'espace.
 */
data class TelephoneEspace(
    val numero: String,
    val modele: String,
    val patron: Boolean,
    val depuis: Long,
    val dernierEnvoi: Long?,
    val ceTelephone: Boolean,
)
