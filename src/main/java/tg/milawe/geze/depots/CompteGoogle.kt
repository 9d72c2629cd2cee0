package tg.milawe.geze.depots

/** Un compte Google rattaché à une boutique. */
data class CompteGoogle(
    /** L'identifiant permanent de Google (pas l'adresse qui change). */
    val sub: String,
    /** L'adresse e-mail. */
    val email: String,
    val rattacheLe: Long,
)
