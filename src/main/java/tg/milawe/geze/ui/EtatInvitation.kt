package tg.milawe.geze.ui

// ── Invitation ──────────────

/** QR d'entrée en cours d'un collaborateur invité : son contenu, son
 *  décompte et le suivi des entrées. */
data class EtatInvitation(
    val texteQr: String? = null,
    val boutiqueId: String? = null,
    val secondesRestantes: Int = 0,
    /** Entrée reçue. */
    val entre: String? = null,
    val enCours: Boolean = false,
    val message: String? = null,
    /** Le collaborateur à qui ce QR a été remis. */
    val pour: String? = null,
    /** Dernière entrée refusée. */
    val refusEntree: String? = null,
)
