package tg.milawe.geze.ui

import tg.milawe.geze.domain.EtatCompte

// ── Licences ──────────────────────────────────────────

/** État des licences du compte. */
data class EtatCompteLicence(
    val compte: EtatCompte = EtatCompte(),
    val clientId: String? = null,
    val enCours: Boolean = false,
    val message: String? = null,
    val confirmation: String? = null,
)
