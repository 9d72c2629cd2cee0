package tg.milawe.geze.ui

/** Les étapes possibles de l'écran ; une seule est affichée à la fois. */
enum class EtapeGoogle(
    val tranchee: Boolean,
    /** le refus est-il montré à cette étape ? */
    val montreLeRefus: Boolean,
) {
    /**
     * Only QUESTION and RETROUVE are undecided. RELIE is the only decided step that still shows
     * the refusal.
     */
    QUESTION(tranchee = false, montreLeRefus = true),
    RETROUVE(tranchee = false, montreLeRefus = true),
    RELIE(tranchee = true, montreLeRefus = true),
    NEUF(tranchee = true, montreLeRefus = false),
    REVENU(tranchee = true, montreLeRefus = false),
    PLUS_TARD(tranchee = true, montreLeRefus = false),
    HORS_LIGNE(tranchee = true, montreLeRefus = false),
}
