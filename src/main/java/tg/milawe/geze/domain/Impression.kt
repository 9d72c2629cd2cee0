package tg.milawe.geze.domain

/**
 * L'impression thermique Bluetooth : logique pure.
 */

/** Le format de travail pour une largeur de papier donnée, en millimètres. */
fun formatPour(largeurMm: Int): FormatTicket =
    if (largeurMm == 80) TicketTexte.FORMAT_80 else TicketTexte.FORMAT_58

/** Le message à afficher au buraliste pour un refus. */
fun libelleRefusImpression(refus: RefusImpression): String = when (refus) {
    // The when has no else branch, so adding a RefusImpression value will not compile until it is
    // given a message here.
    RefusImpression.PERMISSION_REFUSEE ->
        "Gézé a besoin de l'autorisation Bluetooth pour parler à l'imprimante."
    RefusImpression.BLUETOOTH_ETEINT ->
        "Le Bluetooth du téléphone est éteint."
    RefusImpression.AUCUNE_APPAIREE ->
        "Aucun appareil associé. Associe l'imprimante dans les réglages du téléphone."
    RefusImpression.AUCUNE_CHOISIE ->
        "Aucune imprimante choisie. Va dans Réglages, Imprimante."
    RefusImpression.INTROUVABLE ->
        "Cette imprimante n'est plus associée au téléphone."
    RefusImpression.CONNEXION_IMPOSSIBLE ->
        "Impossible de joindre l'imprimante. Vérifie qu'elle est allumée et à portée."
    RefusImpression.ENVOI_INTERROMPU ->
        "L'envoi a été interrompu. Le ticket n'est peut-être pas sorti en entier."
    RefusImpression.DEJA_EN_COURS ->
        "Une impression est déjà en cours. Attendez qu'elle sorte."
}

/**
 * La bande-test : un ticket qui montre d'un coup que l'imprimante répond,
 * que les accents passent et que la largeur est la bonne.
 *
 * L'échelle de chiffres sert à mesurer la largeur réelle de la ligne : la barre
 * finale doit tomber au bord du papier.
 */
fun bandeTest(nomImprimante: String, format: FormatTicket): List<LigneRendue> {
    val largeur = format.largeur
    val echelle = buildString {
        // Digits cycle 0 to 9 by position and stop one short of the width, so the bar lands in the
        // last column. At width 32 this gives 31 digits and then "|", for 32 characters. At width
        // 1 or less, the line is just "|".
        while (length < largeur - 1) append('0' + (length % 10))
    } + "|"
    // The amount line uses U+202F narrow no-break spaces as thousands separators, so they print
    // alongside the accents.
    return listOf(
        LigneRendue("GÉZÉ", StyleLigne.GRAS),
        LigneRendue("-".repeat(largeur)),
        LigneRendue("Test d'impression réussi."),
        LigneRendue("Les accents passent : é è à ç ô û"),
        LigneRendue("Un montant : 1\u202f250\u202f000\u202fF"),
        LigneRendue("-".repeat(largeur)),
        LigneRendue(echelle),
        LigneRendue("La barre doit finir au bord.", StyleLigne.PETIT),
        LigneRendue(nomImprimante.ifBlank { "Imprimante" }, StyleLigne.PETIT),
    )
}
