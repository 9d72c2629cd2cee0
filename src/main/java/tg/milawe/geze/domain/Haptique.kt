package tg.milawe.geze.domain

object Haptique {

    data class Battement(val impulsion: Impulsion, val attenteMs: Long)

    enum class Geste { ORDINAIRE, RETRAIT, VALIDATION, REFUS }

    /**
     * Les impulsions dont un motif peut disposer selon le système.
     * CONFIRMATION et REJET n'existent qu'à partir de [SDK_MOTIFS_RICHES] ;
     * en dessous, [motif] ne les utilise pas.
     */
    enum class Impulsion { LEGERE, FRANCHE, CONFIRMATION, REJET }

    /** En dessous, les signaux de confirmation et de rejet ne sont pas offerts. */
    const val SDK_MOTIFS_RICHES = 30

    /** Le motif d'un geste selon le [sdk]. */
    fun motif(geste: Geste, sdk: Int): List<Battement> = when (geste) {
        Geste.ORDINAIRE -> listOf(Battement(Impulsion.LEGERE, 0))
        Geste.RETRAIT -> listOf(Battement(Impulsion.FRANCHE, 0))
        // Below SDK_MOTIFS_RICHES, VALIDATION becomes two FRANCHE beats, the second with attenteMs
        // 90. REFUS becomes three, the later two with 60.
        Geste.VALIDATION -> if (sdk >= SDK_MOTIFS_RICHES)
            listOf(Battement(Impulsion.CONFIRMATION, 0))
        else
            listOf(Battement(Impulsion.FRANCHE, 0), Battement(Impulsion.FRANCHE, 90))
        Geste.REFUS -> if (sdk >= SDK_MOTIFS_RICHES)
            listOf(Battement(Impulsion.REJET, 0))
        else
            listOf(
                Battement(Impulsion.FRANCHE, 0),
                Battement(Impulsion.FRANCHE, 60),
                Battement(Impulsion.FRANCHE, 60),
            )
    }

    /** Vrai si [impulsion] est offerte sur ce système. */
    fun disponible(impulsion: Impulsion, sdk: Int): Boolean = when (impulsion) {
        // LEGERE and FRANCHE exist on every sdk, which is why the fallbacks use only them.
        Impulsion.LEGERE, Impulsion.FRANCHE -> true
        Impulsion.CONFIRMATION, Impulsion.REJET -> sdk >= SDK_MOTIFS_RICHES
    }
}
