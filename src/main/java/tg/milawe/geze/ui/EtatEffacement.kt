package tg.milawe.geze.ui

// ── Effacement complet ──────────────

/** État de l'effacement complet d'une boutique. */
data class EtatEffacement(
    val enCours: Boolean = false,
    val fait: Boolean = false,
    val message: String? = null,
    /** Nombre de réglages locaux effacés. */
    val prefsEffaces: Int = 0,
)
