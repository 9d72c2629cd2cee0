package tg.milawe.geze.domain

/**
 * Les reçus dessinés : ticket dentelé, relevé de caisse, ticket texte, et l'aiguillage
 * vers les formats A5/A4. Les tickets se dessinent directement en points (mm convertis),
 * sans page A4 vide autour.
 */
object RecuPdf {
    private const val BAS_TICKET = 26f
    const val BLANC = 0xFFFFFF
    const val CREME_SUR_NOIR = 0xF2ECDC
    private const val DENTELURE_H = 13f   // hauteur du liseré du ticket
    const val ECHELLE_TICKET = 0.5f
    const val ENCRE = 0x1A1A1A
    const val FILET = 0xD8D8D8
    const val FOND_DOUX = 0xF2F2F2
    const val GRIS = 0x6B6B6B
    const val GRIS_SUR_NOIR = 0xC9BFA6
    const val HAUTEUR_A4 = 842f
    const val IVOIRE = 0xFFFDF6
    const val LARGEUR_A4 = 595f
    const val LARGEUR_A5 = 420f
    private const val MARGE_CARTE = 26f
    private const val MARGE_CORPS = 30f
    const val NOIR = 0x0F0C08
    const val OR_CLAIR = 0xE8C978
    const val OR_SOMBRE = 0xA67F2E
    const val ROUGE = 0xB0523B

    /** Les formats de reçu dessinés, avec leur libellé et ce qu'ils sont. */
    enum class FormatRecu(val libelle: String, val quoi: String) {
        TICKET_58("Ticket 58 mm", "Le ticket dentelé, à la largeur d'un rouleau de caisse."),
        TICKET_80("Ticket 80 mm", "Le même, plus large — le rouleau de comptoir."),
        A5("A5 · demi-feuille",
            "Une A4 ordinaire : le reçu en haut, un trait pour couper."),
        A4("A4 · document",
            "La forme d'un papier d'entreprise : tableau et cadres de signature."),
        A4_DOUBLE("A4 · deux par page",
            "Le même reçu deux fois, à couper : un pour le client, un pour vous."),
        RELEVE_58("Relevé 58 mm",
            "Le ticket de caisse dessiné pour la thermique : noir et blanc, le total encadré."),
        RELEVE_80("Relevé 80 mm",
            "Le même relevé, sur le rouleau de 80 mm : le dessin du 58 mm, à sa largeur.")
    }

    /**
     * Ce qu'on imprime DANS un reçu (pas un choix de format — une option).
     *
     * [tailleLogo] : PETIT, MOYEN ou GRAND.
     *
     * [licenceActive] décide si la mention "Reçu établi avec Gézé" s'imprime (voir [mentionGeze]).
     */
    data class Habillage(
        val logo: Boolean = false,
        val qrPaiement: Boolean = false,
        val licenceActive: Boolean = false,
        val tailleLogo: LogoTicket.Taille = LogoTicket.Taille.MOYEN,
        val qrLien: String? = null,
        val qrPhrase: String? = null,
        val couleur: CouleurRecu = CouleurRecu.NOIR
    )

    /** Compose le reçu au format choisi. */
    fun composer(
        t: TicketVente, format: FormatRecu,
        habillage: Habillage = Habillage(),
        formatMontant: (Long) -> String
    ): PageDoc = when (format) {
        FormatRecu.TICKET_58 -> ticket(t, mm(58f), habillage, formatMontant)
        FormatRecu.TICKET_80 -> ticket(t, mm(80f), habillage, formatMontant)
        FormatRecu.A5 -> RecuH.demiFeuille(t, habillage, formatMontant)
        FormatRecu.A4 -> RecuH.document(t, habillage, formatMontant)
        FormatRecu.A4_DOUBLE -> RecuH.deuxParPage(t, habillage, formatMontant)
        FormatRecu.RELEVE_58 -> releve(t, mm(58f), habillage, formatMontant)
        FormatRecu.RELEVE_80 -> releve(t, mm(80f), habillage, formatMontant)
    }

    /**
     * The mention prints exactly when the licence is inactive.
     */
    fun mentionGeze(h: Habillage) = !h.licenceActive

    /** Composeur d'un ticket dentelé : monogramme, champs, total, dents. */
    fun ticket(
        t: TicketVente, largeurPage: Float,
        habillage: Habillage = Habillage(),
        formatMontant: (Long) -> String
    ): PageDoc {
        // Every size in the dentelé ticket is written at twice its drawn value and halved here, so
        // MARGE_CORPS 30 becomes a 15 pt margin. On 58 mm that leaves 164.4 − 30 = 134.4 pt of
        // content width.
        val m = { px: Float -> px * ECHELLE_TICKET }
        val tx = ArrayList<Trace>()
        val marge = m(MARGE_CORPS)
        val pile = Pile(marge, largeurPage - 2 * marge, m(34f))

        // ── en-tête : logo (si activé), sinon le monogramme ──
        if (habillage.logo || t.nomBoutique.isNotBlank()) {
            val cote = m(if (habillage.logo) 72f else 56f)
            monogramme(tx, if (habillage.logo) pile.x else (largeurPage - cote) / 2f,
                pile.y, cote, t.nomBoutique, logo = habillage.logo, largeurLogo = pile.largeur)
            pile.espace(cote + m(10f))
        }
        if (t.nomBoutique.isNotBlank()) pile.ligne(
            t.nomBoutique,
            StyleTexte(m(22f), ENCRE, true, Police.SERIF, Alignement.CENTRE, pile.largeur),
            m(26f)
        )
        pile.espace(m(2f))
        t.sousTitres.filter { it.isNotBlank() }.forEach {
            pile.ligne(it, StyleTexte(m(11f), GRIS, alignement = Alignement.CENTRE,
                largeurMax = pile.largeur), m(14f))
        }
        pile.espace(m(18f))
        pile.ligne("Reçu de vente", StyleTexte(m(20f), ENCRE, true), m(23f))
        pile.espace(m(3f))
        // Without a number, the line holds only the date.
        val idLigne = listOfNotNull(
            t.numeroTexte?.let { "N° $it" }, t.dateTexte
        ).joinToString("   |   ")
        pile.ligne(idLigne, StyleTexte(m(12f), OR_SOMBRE, true))
        pile.filet(FILET, m(12f), m(4f))

        // ── champs ── chacun reçoit `dernier` : pas de filet sous le dernier
        val champs = buildList<(Boolean) -> Unit> {
            t.serviPar?.takeIf { it.isNotBlank() }?.let { v ->
                add { dernier -> champ(pile, "Vendu par", v, null, m, !dernier) }
            }
            t.client?.takeIf { it.isNotBlank() }?.let { v ->
                add { dernier ->
                    champ(pile, "Client", v, Numeros.masque(t.telephoneClient), m, !dernier)
                }
            }
            // Le tableau des articles : une ligne par produit, quantité dans la désignation
            add { dernier -> champArticles(pile, t, formatMontant, m, !dernier) }
            if (t.remise > 0) {
                val pourcent = t.remisePourcent?.let { "$it %   ·   " } ?: ""
                add { dernier ->
                    champ(pile, "Remise", pourcent + "−${formatMontant(t.remise)}",
                        null, m, !dernier)
                }
            }
            t.encaisse?.let { e ->
                val dessous = t.reste?.let { "Reste à payer ${formatMontant(it)}" +
                    (t.echeanceTexte?.let { d -> " — avant le $d" } ?: "") }
                add { dernier -> champ(pile, "Encaissé", formatMontant(e), dessous, m, !dernier) }
            }
        }
        val liste = champs.toList()
        // The articles field is always added, so the list is never empty. Exactly one field, the
        // last, gets true and is drawn without a rule under it.
        liste.forEachIndexed { i, f -> f(i == liste.lastIndex) }

        // ── total ──
        pile.filet(FILET, m(6f), m(12f))
        pile.ligne("Montant total", StyleTexte(m(11f), OR_SOMBRE, true), m(14f))
        pile.ligne(formatMontant(t.total), StyleTexte(m(31f), ENCRE, true), m(38f))

        // ── bloc QR (si le reste est à payer) ──
        if (habillage.qrPaiement && t.reste != null) blocQr(pile, m)

        pile.espace(m(16f))
        t.pied.filter { it.isNotBlank() }.forEach {
            pile.ligne(it, StyleTexte(m(11f), GRIS, alignement = Alignement.CENTRE), m(14f))
        }
        if (mentionGeze(habillage)) {
            pile.espace(m(6f))
            pile.ligneRiche(listOf(
                Morceau("Reçu établi avec ", StyleTexte(m(9.5f), GRIS)),
                Morceau("Gézé", StyleTexte(m(9.5f), OR_SOMBRE, true))
            ), Alignement.CENTRE)
        }

        // ── dentelure ──
        val dh = m(13f)
        // The page ends right after the body margin plus the dentelure height (dh = 6.5 pt at half
        // scale). The dentelure therefore occupies the last dh of the page.
        val hauteur = pile.y + m(MARGE_CORPS) + dh
        tx += pile.traces
        // The last two sizes are derived from dh: 4.875 pt and about 10.7 pt at half scale.
        tx += DentelureTrace(0f, hauteur - dh, largeurPage, dh, dh * 0.75f, dh * 0.75f * 2.2f,
            BLANC, FILET)
        // Fond ivoire sous toutes les traces du ticket.
        return PageDoc(largeurPage, hauteur,
            listOf(FondTrace(0f, 0f, largeurPage, hauteur, IVOIRE)) + tx)
    }

    /** Initiale du monogramme : premier caractère alphanumérique du nom, majuscule.
     *  `null` si le nom n'en a pas. */
    private fun initiale(nom: String): String? =
        nom.trim().firstOrNull { it.isLetterOrDigit() }?.toString()?.uppercase()

    /** Monogramme : initiale dans un fond sombre arrondi (ou le logo).
     *  Sans initiale, le fond se trace seul. */
    private fun monogramme(tx: MutableList<Trace>, x: Float, y: Float, cote: Float,
                           nom: String, logo: Boolean = false, largeurLogo: Float = cote) {
        if (logo) { tx += VignetteTrace(x, y, largeurLogo, cote, Vignette.LOGO); return }
        // The corner radius is 16% of the side.
        tx += FondTrace(x, y, cote, cote, 0x2B2414, cote * 0.16f, 0x4A3D1E)
        initiale(nom)?.let {
            tx += TexteTrace(x + cote / 2f, y + cote * 0.68f, it,
                StyleTexte(cote * 0.43f, OR_CLAIR, true, Police.SERIF, Alignement.CENTRE))
        }
    }

    private fun champ(pile: Pile, lib: String, valeur: String, dessous: String?,
                      g: (Float) -> Float, filetEnBas: Boolean) {
        pile.espace(g(11f))
        pile.ligne(lib, StyleTexte(g(11f), OR_SOMBRE, true), g(14f))
        pile.espace(g(2f))
        pile.ligne(valeur, StyleTexte(g(14f), ENCRE, true,
            largeurMax = pile.largeur), g(17f))
        dessous?.let { pile.ligne(it, StyleTexte(g(11f), GRIS, largeurMax = pile.largeur), g(14f)) }
        pile.espace(g(11f))
        if (filetEnBas) pile.filet(FILET)
    }

    /** Les articles : une ligne par produit (quantité dans la désignation si > 1), filets
     *  fins entre les lignes, le bloc sur fond doux.
     *
     *  Désignation trop longue : elle est tronquée sur sa ligne et le prix passe à la
     *  ligne suivante, à droite, pour que désignation et prix ne se chevauchent pas. */
    private fun champArticles(pile: Pile, t: TicketVente, formatMontant: (Long) -> String,
                              g: (Float) -> Float, filetEnBas: Boolean) {
        pile.espace(g(11f))
        pile.ligne("Articles", StyleTexte(g(11f), OR_SOMBRE, true), g(14f))
        pile.espace(g(5f))
        val pad = g(10f)
        val debut = pile.y + g(9f)
        val bloc = Pile(pile.x + pad, pile.largeur - 2 * pad, debut)
        val taille = g(13f)
        // Text is not measured. A character is assumed to be half the font size wide, so at taille
        // 6.5 pt each character counts as 3.25 pt.
        val sc = 0.5f   // largeur d'un caractère estimée à la moitié de la taille
        t.lignesAvecRendus.forEachIndexed { i, l ->
            if (i > 0) bloc.poser(FiletTrace(bloc.x, bloc.y - g(3f), bloc.largeur, FILET, 0.4f))
            val prix = formatMontant(l.total)
            val largeurPrix = prix.length * (taille * sc)
            // Room left for the designation is the block width minus the price and two spare
            // characters. Example on 58 mm: the block is 134.4 − 10 = 124.4 pt wide, and an
            // 8-character price takes 26 pt. That leaves 124.4 − 26 − 6.5 = 91.9 pt, so about 28
            // characters fit beside the price.
            val encre = bloc.largeur - largeurPrix - 2 * (taille * sc)   // 2 colonnes de marge
            val style = StyleTexte(taille, ENCRE)
            if (designation(l).length * (taille * sc) <= encre) {
                bloc.ligneDeuxBouts(designation(l), prix, style, interligne = g(19f))
            } else {
                // Trop long : désignation tronquée, prix sur la ligne suivante.
                bloc.ligne(tronquer(designation(l),
                    (bloc.largeur / (taille * sc)).toInt().coerceAtLeast(8)),
                    style, 0.82f * g(19f))
                bloc.ligne(prix, style.copy(alignement = Alignement.DROITE), g(19f))
            }
        }
        // The height is measured from pile.y, so it already includes the 9-unit top offset. It
        // then adds 9 − 4 below the last row, a net 2.5 pt at half scale.
        val hauteur = bloc.y - (pile.y) + g(9f) - g(4f)
        // The background is posed before the rows so it lies under them. The rows were laid out in
        // a separate Pile, so the outer pile is advanced by hand just after.
        pile.poser(FondTrace(pile.x, pile.y, pile.largeur, hauteur, FOND_DOUX, g(8f)))
        bloc.traces.forEach { pile.poser(it) }
        pile.espace(hauteur + g(11f))
        if (filetEnBas) pile.filet(FILET)
    }

    /** "Corn Flakes (Pack) × 3" quand on en prend 3 — sinon le nom nu. */
    private fun designation(l: tg.milawe.geze.domain.LigneTicket) =
        if (l.quantite > 1) "${l.designation} × ${l.quantite}" else l.designation

    /** Le QR de paiement du reste : cadre sur fond doux, QR à gauche, texte à droite. */
    private fun blocQr(pile: Pile, g: (Float) -> Float) {
        pile.espace(g(16f))
        val cote = g(58f)
        val hauteur = cote + g(22f)
        pile.poser(FondTrace(pile.x, pile.y, pile.largeur, hauteur, FOND_DOUX, g(11f)))
        pile.poser(VignetteTrace(pile.x + g(13f), pile.y + g(11f), cote, cote, Vignette.QR_PAIEMENT))
        // The text column starts 12 units right of the QR and uses the remaining width.
        val pile2 = Pile(pile.x + g(13f) + cote + g(12f),
            pile.largeur - g(13f) - cote - g(12f), pile.y + g(26f))
        pile2.ligne("Payer le reste", StyleTexte(g(11f), ENCRE, true), g(14f))
        pile2.ligne("Scannez avec Flooz ou Mixx", StyleTexte(g(11f), GRIS))
        pile2.traces.forEach { pile.poser(it) }
        // The block's traces were posed, not flowed, so the pile advances by its full height.
        pile.espace(hauteur)
    }

    /** La phrase pour le cœur du QR : des mots entiers regroupés en lignes tant qu'ils
     *  tiennent dans [caracteres] caractères, au plus [max] lignes. La dernière ligne
     *  reprend tout le reste — la phrase n'est jamais coupée au milieu d'un mot. */
    internal fun phraseQr(phrase: String?, caracteres: Int, max: Int = 3): List<String> {
        // Words are split on single spaces and empty pieces dropped, so repeated spaces do not
        // create empty words. A null or blank phrase gives an empty list.
        val lignes = mutableListOf<String>()
        phrase?.trim()?.split(' ')?.filter { it.isNotEmpty() }?.forEach { mot ->
            val derniere = lignes.lastOrNull()
            // A word longer than caracteres is never broken; it simply gets a line of its own.
            if (derniere != null && derniere.length + 1 + mot.length <= caracteres)
                lignes[lignes.size - 1] = "$derniere $mot"
            else lignes += mot
        }
        // Overflow lines are merged into the last allowed line, which may then exceed caracteres.
        // Example with caracteres 6 and max 2: "un deux trois" gives "un", "deux", "trois", then
        // becomes "un", "deux trois". max must be at least 1, or take and drop reject the negative
        // count.
        return if (lignes.size <= max) lignes
            else lignes.take(max - 1) +
                lignes.drop(max - 1).joinToString(" ")
    }

    /** Le ticket texte mis en page, à la largeur du rouleau, en police mono. */
    fun ticketTexte(lignes: List<LigneRendue>, largeurMm: Int): PageDoc {
        val largeur = mm(largeurMm.toFloat())
        val hMarge = mm(4f)
        // Any width other than exactly 80 uses the 58 mm column count.
        val colonnes = if (largeurMm == 80) TicketTexte.FORMAT_80.largeur
            else TicketTexte.FORMAT_58.largeur
        // The font size is chosen so that colonnes monospace characters fill the width between
        // margins. On 58 mm that width is 164.4 − 2 × 11.34 ≈ 141.7 pt, and the size is 141.7 /
        // (colonnes × 0.6).
        val taille = (largeur - 2 * hMarge) / (colonnes * 0.6f)   // mono : avance ≈ 0,6 × taille
        val pile = Pile(hMarge, largeur - 2 * hMarge, mm(5f))
        lignes.forEach { l ->
            val t = if (l.style == StyleLigne.PETIT) taille * 0.85f else taille
            // An empty line becomes a single space so it is still passed to ligne and keeps its
            // row.
            pile.ligne(l.texte.ifEmpty { " " }, StyleTexte(t,
                if (l.style == StyleLigne.PETIT) GRIS else ENCRE,
                gras = l.style == StyleLigne.GRAS, police = Police.MONO), taille * 1.35f)
        }
        val hauteur = pile.y + mm(6f)
        return PageDoc(largeur, hauteur, listOf(FondTrace(0f, 0f, largeur, hauteur, BLANC)) + pile.traces)
    }

    /** Coupe [s] à [max] caractères, points de suspension compris. */
    private fun tronquer(s: String, max: Int) =
        if (s.length <= max) s else s.take(max - 1) + "…"

    /**
     * Converts millimetres to PDF points at 72 points per inch and 25.4 mm per inch: 58 mm gives
     * about 164.4 pt and 80 mm about 226.8 pt.
     */
    private fun mm(valeur: Float) = valeur * 72f / 25.4f   // mm → points

    /** Le relevé de caisse dessiné à la largeur [largeurPage], en noir et blanc, le total
     *  encadré. Les tailles sont données pour 384 pt de large, puis mises à l'échelle. */
    fun releve(t: TicketVente, largeurPage: Float, habillage: Habillage,
               formatMontant: (Long) -> String): PageDoc {
        // Relevé sizes are written for a 384-unit width and scaled here. On 58 mm the factor is
        // 164.4 / 384 ≈ 0.43, and on 80 mm it is about 0.59.
        val e = largeurPage / 384f
        val G = { points: Float -> points * e }
        val noir = 0x000000

        fun S(G: (Float) -> Float, t: Float, gras: Boolean = false,
              align: Alignement = Alignement.GAUCHE, largeur: Float? = null) =
            StyleTexte(G(t), noir, gras, alignement = align, largeurMax = largeur)

        fun filet(pile: Pile, couleur: Int, G: (Float) -> Float, ep: Float,
                  pointille: Boolean = false) =
            pile.poser(FiletTrace(pile.x, pile.y, pile.largeur, couleur, G(ep), pointille))

        fun tirets(pile: Pile, G: (Float) -> Float) {
            pile.espace(G(4f)); filet(pile, noir, G, 2f, pointille = true); pile.espace(G(12f))
        }

        // The bold value is limited to 68% of the line width.
        fun lv(pile: Pile, G: (Float) -> Float, libelle: String, valeur: String,
               taille: Float = 21f) = pile.ligneDeuxBouts(
            libelle, valeur, S(G, taille),
            S(G, taille, gras = true, largeur = pile.largeur * 0.68f),
            G(taille + 7f)
        )

        val pile = Pile(G(10f), largeurPage - G(10f) * 2, G(16f))
        // Le logo, ou — sans logo — la première lettre dans un carré noir.
        if (habillage.logo) {
            // La hauteur suit la taille du logo, mise à l'échelle.
            val largeurLogo = pile.largeur * habillage.tailleLogo.fraction.toFloat()
            val hauteur = G(when (habillage.tailleLogo) {
                LogoTicket.Taille.PETIT -> 56f
                LogoTicket.Taille.MOYEN -> 80f
                LogoTicket.Taille.GRAND -> 112f
            })
            pile.poser(VignetteTrace(pile.x + (pile.largeur - largeurLogo) / 2f, pile.y,
                largeurLogo, hauteur, Vignette.LOGO))
            pile.espace(hauteur + G(10f))
        } else {
            // Without a logo and without any letter or digit in the name, nothing is drawn and no
            // space is added.
            initiale(t.nomBoutique)?.let { init ->
                val cote = G(64f)
                val x = (largeurPage - cote) / 2f
                pile.poser(FondTrace(x, pile.y, cote, cote, noir))
                pile.poser(TexteTrace(x + cote / 2f, pile.y + cote * 0.72f, init,
                    StyleTexte(cote * 0.6f, BLANC, gras = true, police = Police.SERIF,
                        alignement = Alignement.CENTRE)))
                pile.espace(cote + G(10f))
            }
        }
        if (t.nomBoutique.isNotBlank()) pile.ligne(t.nomBoutique,
            S(G, 28f, true, Alignement.CENTRE, pile.largeur), G(34f))
        t.sousTitres.filter { it.isNotBlank() }.forEach {
            pile.ligne(it, S(G, 17f, align = Alignement.CENTRE, largeur = pile.largeur), G(22f))
        }
        pile.espace(G(8f)); filet(pile, noir, G, 3f); pile.espace(G(12f))
        pile.ligne("TICKET DE VENTE", S(G, 22f, gras = true, align = Alignement.CENTRE), G(28f))
        filet(pile, noir, G, 1f); pile.espace(G(10f))

        t.numeroTexte?.takeIf { it.isNotBlank() }?.let { lv(pile, G, "N° ticket", it) }
        lv(pile, G, "Date", t.dateTexte)
        t.serviPar?.takeIf { it.isNotBlank() }?.let { lv(pile, G, "Vendu par", it) }
        t.client?.takeIf { it.isNotBlank() }?.let { lv(pile, G, "Client", it) }
        // The phone line appears only when masque returns a value.
        Numeros.masque(t.telephoneClient)?.let { lv(pile, G, "Téléphone", it) }

        tirets(pile, G)
        // Chaque article : la désignation, puis quantité × prix unitaire et le total.
        t.lignesAvecRendus.forEach { l ->
            pile.ligne(l.designation, S(G, 21f, gras = true, largeur = pile.largeur), G(27f))
            // The quantity and unit price are indented three spaces under the designation.
            pile.ligneDeuxBouts("   ${l.quantite} × ${formatMontant(l.prixUnitaire)}",
                formatMontant(l.total), S(G, 20f), S(G, 20f, gras = true), G(33f))
        }

        tirets(pile, G)
        // Sous-total et remise, avant le total.
        if (t.remise > 0) {
            // Sous-total is printed only when there is a discount.
            lv(pile, G, "Sous-total", formatMontant(t.sousTotal))
            lv(pile, G, t.remisePourcent?.let { "Remise $it %" } ?: "Remise",
                "−${formatMontant(t.remise)}")
            pile.espace(G(6f))
        }

        // TOTAL : cadre noir, intérieur blanc.
        val hc = G(58f); val bord = G(3f)
        // The white rectangle is inset by bord inside the black one, so only a 3-unit black frame
        // shows. Swapping the two posings would hide the frame.
        pile.poser(FondTrace(pile.x, pile.y, pile.largeur, hc, noir))
        pile.poser(FondTrace(pile.x + bord, pile.y + bord, pile.largeur - 2 * bord, hc - 2 * bord, BLANC))
        pile.poser(TexteTrace(pile.x + G(14f), pile.y + hc * 0.64f, "TOTAL", S(G, 24f, gras = true)))
        pile.poser(TexteTrace(pile.x + pile.largeur - G(14f), pile.y + hc * 0.7f,
            formatMontant(t.total),
            S(G, 36f, gras = true, align = Alignement.DROITE, largeur = pile.largeur * 0.64f)))
        pile.espace(hc + G(14f))

        t.moyen?.let { m ->
            tirets(pile, G)
            // The amount falls back from payeParMoyen to encaisse, then to total.
            lv(pile, G, "Payé par $m", formatMontant(t.payeParMoyen ?: t.encaisse ?: t.total))
        }
        t.monnaieRendue?.let { m ->
            tirets(pile, G)
            // When especesRecues is missing, 0 is printed.
            lv(pile, G, "Espèces reçues", formatMontant(t.especesRecues ?: 0))
            lv(pile, G, "Monnaie rendue", formatMontant(m))
        }
        t.encaisse?.let { enc ->
            tirets(pile, G)
            lv(pile, G, "Encaissé", formatMontant(enc))
            t.reste?.let { r ->
                pile.espace(G(4f))
                val h2 = G(52f)
                // This is a reverse block: black fill with white text posed after it, so the fill
                // must come first.
                pile.poser(FondTrace(pile.x, pile.y, pile.largeur, h2, noir))
                fun st(f: Float, a: Alignement) = StyleTexte(G(f), BLANC, gras = true,
                    largeurMax = pile.largeur * 0.5f, alignement = a)
                pile.poser(TexteTrace(pile.x + G(14f), pile.y + h2 * 0.64f, "RESTE À PAYER",
                    st(20f, Alignement.GAUCHE)))
                pile.poser(TexteTrace(pile.x + pile.largeur - G(14f), pile.y + h2 * 0.68f,
                    formatMontant(r), st(30f, Alignement.DROITE)))
                pile.espace(h2 + G(10f))
                t.echeanceTexte?.takeIf { it.isNotBlank() }?.let {
                    pile.ligneRiche(listOf(Morceau("avant le ", S(G, 18f)),
                        Morceau(it, S(G, 18f, gras = true))), Alignement.CENTRE, G(26f))
                }
            }
        }

        // Le QR du lien, précédé de sa phrase si elle est renseignée.
        habillage.qrLien?.takeIf { it.isNotBlank() }?.let { _ ->
            tirets(pile, G)
            habillage.qrPhrase?.takeIf { it.isNotBlank() }?.let {
                pile.ligne(it.trim(), S(G, 19f, gras = true, align = Alignement.CENTRE,
                    largeur = pile.largeur), G(26f))
            }
            val cote = G(216f)
            pile.poser(VignetteTrace((largeurPage - cote) / 2f, pile.y, cote, cote,
                Vignette.QR_LIEN))
            pile.espace(cote + G(6f))
        }
        tirets(pile, G)
        t.pied.filter { it.isNotBlank() }.forEach {
            pile.ligne(it, S(G, 21f, align = Alignement.CENTRE, largeur = pile.largeur), G(28f))
        }
        if (mentionGeze(habillage)) {
            pile.espace(G(4f))
            pile.ligne("Reçu établi avec Gézé",
                S(G, 14f, align = Alignement.CENTRE), G(20f))
        }
        // Fond blanc sous toutes les traces.
        val hauteur = pile.y + G(72f)
        return PageDoc(largeurPage, hauteur,
            listOf(FondTrace(0f, 0f, largeurPage, hauteur, BLANC)) + pile.traces)
    }

    /** Le choix de reçu : le ticket texte (sans [design]) ou l'un des formats dessinés. */
    enum class ChoixRecu(val libelle: String, val design: FormatRecu?) {
        TEXTE_58("Texte 58 mm", null),
        TEXTE_80("Texte 80 mm", null),
        RELEVE_58("Relevé 58 mm", FormatRecu.RELEVE_58),
        RELEVE_80("Relevé 80 mm", FormatRecu.RELEVE_80),
        DENTELE_58("Dentelé 58 mm", FormatRecu.TICKET_58),
        DENTELE_80("Dentelé 80 mm", FormatRecu.TICKET_80),
        A5("A5 · demi-feuille", FormatRecu.A5),
        A4("A4 · document", FormatRecu.A4),
        A4_DOUBLE("A4 · deux par page", FormatRecu.A4_DOUBLE);

        /**
         * texte is true only for the two TEXTE entries.
         */
        val texte get() = design == null
        /** Les formats imprimés sur rouleau thermique : texte, relevé et dentelé. */
        val surThermique get() = this == TEXTE_58 || this == TEXTE_80
            || this == RELEVE_58 || this == RELEVE_80
            || this == DENTELE_58 || this == DENTELE_80
        /** Les relevés s'impriment en dessin. */
        val imprimeEnDessin get() = this == RELEVE_58 || this == RELEVE_80
        /** La largeur du rouleau : 80 mm pour les formats 80, sinon 58 mm. */
        val largeurMm: Int
            get() = when (this) {
                TEXTE_80, RELEVE_80, DENTELE_80 -> 80
                else -> 58
            }
        /**
         * Only an 80 mm width maps to FORMAT_80.
         */
        val largeurTexte: FormatTicket
            get() = when (largeurMm) {
                80 -> TicketTexte.FORMAT_80
                else -> TicketTexte.FORMAT_58
            }

        companion object {
            /** Le choix retrouvé depuis son nom, ou null si inconnu. */
            fun depuis(nom: String): ChoixRecu? = entries.find { it.name == nom }
        }
    }

}
