package tg.milawe.geze.domain

object RecuH {
    /**
     * Page size in points, A4 portrait.
     */
    private const val L = 595f
    private const val H = 842f
    private const val BLANC = 0xFFFFFF
    private const val ENCRE = 0x1C2630
    private const val GRIS = 0x55606B
    private const val GRIS_CLAIR = 0x7A8590

    // Les gabarits – corps, colonnes, espaces – sont en pixels ; on les convertit
    // en points (×0,75).
    private fun pts(px: Float) = px * 0.75f

    /** Dimensions d'un format, en points. Tout l'empilage y puise. */
    private class Gabarit(
        val marge: Float, val padHaut: Float, val padBas: Float, val ecart: Float,
        val cote: Float, val tNom: Float, val tSous: Float, val tTitre: Float, val tNum: Float,
        val filetTete: Float,
        val hCase: Float, val tLib: Float, val tVal: Float, val tFort: Float,
        val hEnTete: Float, val tEnTete: Float, val hLigne: Float, val tLigne: Float,
        val colNumero: Float, val colQte: Float, val colPrix: Float, val colMontant: Float, val padCol: Float,
        val hBande: Float, val tBandeLib: Float, val tBandeVal: Float,
        val largeurSous: Float, val tSousLigne: Float,
        val coteQr: Float, val tBas: Float,
        val tPied: Float,
        val document: Boolean,
    )

    private val DEMI = Gabarit(
        marge = pts(36f), padHaut = pts(22f), padBas = pts(10f), ecart = pts(11f),
        cote = pts(46f), tNom = pts(19f), tSous = pts(11.5f), tTitre = pts(24f), tNum = pts(12f),
        filetTete = pts(2f),
        hCase = pts(48f), tLib = pts(9.5f), tVal = pts(13.5f), tFort = pts(15.5f),
        hEnTete = pts(28f), tEnTete = pts(10.5f), hLigne = pts(27f), tLigne = pts(13.5f),
        colNumero = 0f, colQte = pts(60f), colPrix = pts(100f), colMontant = pts(110f), padCol = pts(10f),
        hBande = pts(38f), tBandeLib = pts(11.5f), tBandeVal = pts(19f),
        largeurSous = pts(270f), tSousLigne = pts(13.5f),
        coteQr = pts(58f), tBas = pts(12.5f),
        tPied = pts(11.5f), document = false,
    )

    /** Le gabarit du document sur une page entière, avec colonne des numéros. */
    private val DOCUMENT = Gabarit(
        marge = pts(48f), padHaut = pts(36f), padBas = pts(26f), ecart = pts(18f),
        cote = pts(58f), tNom = pts(23f), tSous = pts(13f), tTitre = pts(29f), tNum = pts(14f),
        filetTete = pts(3f),
        hCase = pts(60f), tLib = pts(10.5f), tVal = pts(15f), tFort = pts(18f),
        hEnTete = pts(32f), tEnTete = pts(11.5f), hLigne = pts(34f), tLigne = pts(14f),
        colNumero = pts(44f), colQte = pts(70f), colPrix = pts(120f), colMontant = pts(130f), padCol = pts(12f),
        hBande = pts(46f), tBandeLib = pts(13f), tBandeVal = pts(23f),
        largeurSous = pts(330f), tSousLigne = pts(14.5f),
        coteQr = pts(72f), tBas = pts(13.5f),
        tPied = pts(13f), document = true,
    )

    /**
     * Un reçu sur la moitié haute de la feuille, avec un trait de coupe. S'il ne
     * tient pas dans la demi-feuille, il prend la page entière, sans coupe.
     */
    fun demiFeuille(
        t: TicketVente,
        h: RecuPdf.Habillage,
        fm: (Long) -> String,
    ): PageDoc {
        // Un premier passage à blanc dit si toutes les lignes tiennent dans la demi-feuille.
        val decoupe = RecuH.bloc(mutableListOf(), t, h, fm, DEMI, 0f, H / 2f, null).tout
        // If the rows do not all fit, the same half-sheet layout is laid out again with the whole
        // page as its limit. Rows can still be cut there, and the result is not checked again.
        val hautA = if (decoupe) H / 2f else H
        val traces = mutableListOf<Trace>(FondTrace(0f, 0f, L, H, BLANC))
        RecuH.bloc(traces, t, h, fm, DEMI, 0f, hautA, null)
        // The cut line is drawn only when the receipt ends in the top half.
        if (decoupe) {
            coupe(traces, H / 2f)
        }
        return PageDoc(L, H, traces)
    }

    /** Un reçu sur une page A4 entière. */
    fun document(
        t: TicketVente,
        h: RecuPdf.Habillage,
        fm: (Long) -> String,
    ): PageDoc {
        val traces = mutableListOf<Trace>(FondTrace(0f, 0f, L, H, BLANC))
        bloc(traces, t, h, fm, DOCUMENT, 0f, H, null)
        return PageDoc(L, H, traces)
    }

    /**
     * Le même reçu deux fois sur la page : l'exemplaire du client en haut, celui
     * de la boutique en bas, séparés par un trait de coupe.
     */
    fun deuxParPage(
        t: TicketVente,
        h: RecuPdf.Habillage,
        fm: (Long) -> String,
    ): PageDoc {
        val traces = mutableListOf<Trace>(FondTrace(0f, 0f, L, H, BLANC))
        bloc(traces, t, h, fm, DEMI, 0f, H / 2f, "client")
        // Both copies get the same H / 2 span and the same ticket, so both cut the same rows. The
        // copy label does not change any height.
        bloc(traces, t, h, fm, DEMI, H / 2f, H, "boutique")
        coupe(traces, H / 2f)
        return PageDoc(L, H, traces)
    }

    private fun coupe(traces: MutableList<Trace>, y: Float) {
        // Dashed line inset 15 pt from each side. The label sits 4 pt above it.
        traces += FiletTrace(x = pts(20f), y = y, largeur = L - 2 * pts(20f), couleur = 0xB9B9B9, epaisseur = 0.7f, pointille = true)
        traces += TexteTrace(x = L / 2f, y = y - 4f, texte = "couper ici",
            style = StyleTexte(7.5f, 0x9A9A9A, alignement = Alignement.CENTRE))
    }

    /** Où s'arrête le bloc, et s'il a posé toutes les lignes. */
    private class Pose(val bas: Float, val tout: Boolean)

    /**
     * Pose un reçu entre [haut] et [limite]. Un passage à blanc, sans lignes,
     * mesure la place du reste du reçu ; les lignes qui ne tiennent plus sont
     * remplacées par une note qui les compte.
     *
     * [exemplaire] s'ajoute, s'il est donné, au numéro dans l'entête.
     */
    private fun bloc(
        traces: MutableList<Trace>,
        t: TicketVente,
        h: RecuPdf.Habillage,
        fm: (Long) -> String,
        g: Gabarit,
        haut: Float,
        limite: Float,
        exemplaire: String?,
    ): Pose {
        /**
         * Dry run with no rows and no note: the returned bottom is the height of everything but
         * the table rows.
         */
        val contenu = poser(mutableListOf(), t, h, fm, g, haut, emptyList(), 0)
        /**
         * Rows that fit in the space the dry run left. When not all fit, one row is given up to
         * the note that counts the rest, since the table adds one row height for it. Example in
         * the half-sheet layout: 100 pt left and rows of 20.25 pt give 4; with 6 rows, 3 are shown
         * and the note counts 3.
         */
        val lignesMax = ((limite - contenu) / g.hLigne).toInt()
        val lignes = t.lignesAvecRendus
        val (affichees, coupes) =
            if (lignes.size <= lignesMax) lignes to 0
            else {
                // Taking at least zero keeps `take` valid when the rest of the receipt alone
                // overruns the limit.
                val prises = lignes.take(maxOf(0, lignesMax - 1))
                prises to (lignes.size - prises.size)
            }
        val fin = poser(traces, t, h, fm, g, haut, affichees, coupes, exemplaire)
        /**
         * `tout` is true only when no row was dropped.
         */
        return Pose(fin, coupes == 0)
    }

    /** Dessine un reçu à partir de [haut] et renvoie l'ordonnée de son bas. */
    private fun poser(
        tr: MutableList<Trace>,
        t: TicketVente,
        h: RecuPdf.Habillage,
        fm: (Long) -> String,
        g: Gabarit,
        haut: Float,
        lignes: List<LigneTicket>,
        coupes: Int,
        exemplaire: String? = null,
    ): Float {
        val c = h.couleur
        val m = g.marge
        val largeur = L - 2 * g.marge
        val yT = haut + g.padHaut
        var y = yT

        // 1. LA TÊTE DE LA BOUTIQUE — son logo ou, à défaut, ses initiales dans
        //    une pastille, puis son nom et jusqu'à deux sous-titres.
        val cote = if (h.logo) g.cote * 1.6f else g.cote
        // A logo is 1.6 times as wide as the badge but keeps the badge height. The name starts
        // after whichever is drawn.
        if (h.logo) tr += VignetteTrace(m, yT, cote, g.cote, Vignette.LOGO)
        else {
            tr += FondTrace(m, yT, g.cote, g.cote, c.barre, rayon = g.cote / 2f)
            // The baseline sits below the badge centre by a fraction of the letter size so the
            // initials look centred.
            tr += TexteTrace(m + g.cote / 2f, yT + g.cote / 2f + g.cote * 0.3f * 0.72f,
                initiales(t.nomBoutique), StyleTexte(g.cote * 0.3f, BLANC, true, alignement = Alignement.CENTRE))
        }
        val tx = m + cote + g.cote * 0.24f
        // The name and subtitles keep to 56 % of the width, leaving the right side to the title.
        val largeurNom = 0.56f * largeur - (tx - m)
        val identite = t.sousTitres.filter { it.isNotBlank() }.take(2)
        val teteHaut = g.tNom * 1.15f + identite.size * g.tSous * 1.35f
        // The name and subtitles are centred on the badge height when shorter than it, and start
        // at its top otherwise.
        var yi = yT + maxOf(0f, (g.cote - teteHaut) / 2f) + g.tNom * 0.85f
        if (t.nomBoutique.isNotBlank()) tr += TexteTrace(tx, yi, t.nomBoutique,
            StyleTexte(g.tNom, ENCRE, true, largeurMax = largeurNom))
        yi += g.tNom * 0.3f
        identite.forEach {
            yi += g.tSous * 1.35f
            tr += TexteTrace(tx, yi - g.tSous * 0.3f, it, StyleTexte(g.tSous, GRIS, largeurMax = largeurNom))
        }

        // L'entête à droite : le titre, puis le numéro, la mention « à crédit »
        // sur le document et l'exemplaire.
        val droite = m + largeur
        tr += TexteTrace(droite, yT + g.tTitre * 0.95f, "Reçu de vente",
            StyleTexte(g.tTitre, c.titre, true, alignement = Alignement.DROITE))
        val numero = t.numeroTexte
        val sous = buildList {
            if (numero != null) add("N° $numero")
            // The credit mention appears only on the full-page layout.
            if (g.document && t.reste != null) add("à crédit")
            if (exemplaire != null) add("exemplaire $exemplaire")
        }.joinToString(" · ")
        if (sous.isNotEmpty())
            tr += TexteTrace(droite, yT + g.tTitre * 0.95f + g.tNum * 1.5f, sous,
                StyleTexte(g.tNum, GRIS, true, alignement = Alignement.DROITE))

        // Un filet de couleur sous la tête.
        y = yT + (maxOf(g.cote, teteHaut) + pts(8f))
        tr += FondTrace(m, y, largeur, g.filetTete, c.barre)
        y += g.filetTete + g.ecart

        // 2. LE RÉSUMÉ — les cases côte à côte.
        y = resume(tr, cases(t, fm), m, y, largeur, g, c) + g.ecart

        // 3. LE CLIENT — s'il est connu : deux encarts (client et règlement) sur le
        //    document, une seule bande ailleurs.
        t.client?.takeIf { it.isNotBlank() }?.let {
            y = (if (g.document) encarts(tr, t, it, fm, m, y, largeur, g, c)
                 else vendueA(tr, t, it, m, y, largeur, g, c)) + g.ecart
        }

        // 4. LE TABLEAU — en-tête inversée, lignes alternées, et la note des
        //    lignes coupées s'il y en a.
        y = tableau(tr, t, lignes, coupes, fm, m, y, largeur, g, c)

        // 5. LES SOUS-TOTAUX, À DROITE — remise, puis total et acompte à crédit.
        val bandeH = g.hBande
        val lignesTotal = mutableListOf<Triple<String, String, Boolean>>()
        // Subtotal and discount appear only when there is a discount.
        if (t.remise > 0) {
            lignesTotal += Triple("Sous-total", fm(t.sousTotal), false)
            lignesTotal += Triple(
                "Remise" + (t.remisePourcent?.let { " $it %" } ?: ""),
                "−" + fm(t.remise), false,
            )
        }
        t.reste?.let {
            lignesTotal += Triple("Total", fm(t.total), true)
            // A missing amount collected counts as zero, so the line then reads "Payé" with −0.
            lignesTotal += Triple(if ((t.encaisse ?: 0L) > 0) "Acompte versé" else "Payé",
                "−" + fm(t.encaisse ?: 0L), false)
        }
        // The rule and the lines on the right are skipped when there is neither a discount nor
        // credit.
        if (lignesTotal.isNotEmpty()) {
            val x0 = droite - g.largeurSous
            tr += FiletTrace(x0, y + 2f, g.largeurSous, c.etiquette)
            y += pts(6f)
            for ((lib, valeur, fort) in lignesTotal) {
                val ty = y + g.tSousLigne * 1.05f
                tr += TexteTrace(x0 + g.padCol, ty, lib, StyleTexte(g.tSousLigne, if (fort) ENCRE else GRIS, fort))
                tr += TexteTrace(droite - g.padCol, ty, valeur, StyleTexte(g.tSousLigne, ENCRE, fort, alignement = Alignement.DROITE))
                y += g.tSousLigne * 1.55f
            }
        }

        // 6. LA BANDE DU TOTAL — en blanc sur la couleur : le reste à payer à
        //    crédit, sinon le total.
        y += pts(6f)
        tr += FondTrace(m, y, largeur, bandeH, c.barre)
        val resteAPayer = t.reste != null
        val bandeLibelle = if (resteAPayer) {
            val echeance = t.echeanceTexte
            "RESTE À PAYER" + if (echeance != null) " · avant le $echeance" else ""
        } else "TOTAL"
        val yb = y + bandeH / 2f + g.tBandeVal * 0.34f
        tr += TexteTrace(m + g.padCol, yb, bandeLibelle,
            StyleTexte(g.tBandeLib, BLANC, true, largeurMax = largeur * 0.58f))
        // On credit the band shows the amount still due, otherwise the total.
        tr += TexteTrace(droite - g.padCol, yb, fm(t.reste ?: t.total),
            StyleTexte(g.tBandeVal, BLANC, true, alignement = Alignement.DROITE))
        y += bandeH + g.ecart

        // 7. LE BAS — le QR et sa phrase à gauche, les espèces reçues et la
        //    monnaie rendue à droite.
        y = bas(tr, t, h, fm, m, y, largeur, g) + g.ecart

        // 8. LES SIGNATURES — seulement sur le document.
        if (g.document) y = signatures(tr, t, m, y, largeur, g) + g.ecart

        // 9. LE PIED — un filet, un merci, et, à droite, la mention de l'application.
        tr += FiletTrace(m, y, largeur, c.etiquette)
        y = y + pts(6f) + g.tPied * 0.9f
        var merci = t.pied.filter { it.isNotBlank() }.joinToString("  ·  ")
        if (merci.isBlank())
            // Used when every footer line is blank.
            merci = if (t.nomBoutique.isNotBlank()) "Merci d’avoir choisi ${t.nomBoutique}." else "Merci de votre visite."
        val geze = RecuPdf.mentionGeze(h)
        // Avec la mention, le merci laisse la place à droite.
        val largeurMerci = if (geze) largeur * 0.68f else largeur
        tr += TexteTrace(m, y, merci, StyleTexte(g.tPied, GRIS, largeurMax = largeurMerci))
        if (geze) {
            tr += LigneRiche(droite, y, listOf(
                Morceau("Reçu établi avec ", StyleTexte(g.tPied * 0.9f, GRIS_CLAIR)),
                Morceau("Gézé", StyleTexte(g.tPied * 0.9f, c.accent, true)),
            ), alignement = Alignement.DROITE)
        }
        // Last baseline plus a descent allowance and the bottom padding.
        return y + g.tPied * 0.4f + g.padBas
    }

    /**
     * Les cases du résumé : la date, le vendeur s'il est connu, le règlement et
     * le montant. À crédit, l'échéance et le reste à payer remplacent le
     * règlement et le total payé ; la dernière case est la case forte.
     */
    private fun cases(t: TicketVente, fm: (Long) -> String): List<Case> = buildList {
        add(Case("DATE", t.dateTexte))
        t.serviPar?.takeIf { it.isNotBlank() }?.let { add(Case("VENDU PAR", it)) }
        val reste = t.reste
        if (reste != null) {
            // Without a due date, the payment case just reads "À crédit".
            add(t.echeanceTexte?.let { Case("À PAYER AVANT LE", it) }
                ?: Case("RÈGLEMENT", "À crédit"))
            add(Case("RESTE À PAYER", fm(reste), forte = true))
        } else {
            // A missing payment method is shown as cash.
            add(Case("RÈGLEMENT", t.moyen ?: "Comptant"))
            add(Case("TOTAL PAYÉ", fm(t.total), forte = true))
        }
    }

    private class Case(val libelle: String, val valeur: String, val forte: Boolean = false)

    /** Les cases du résumé côte à côte ; une case forte est un peu plus large. */
    private fun resume(
        tr: MutableList<Trace>, cases: List<Case>, x0: Float, y: Float, largeur: Float, g: Gabarit, c: CouleurRecu,
    ): Float {
        val ecart = pts(6f)
        val poids = cases.map { if (it.forte) 1.15f else 1f }
        /**
         * Each case takes `unite` times its weight. Example for the half-sheet with three cases,
         * one strong: (541 − 2 × 4.5) / 3.15 ≈ 168.9, and the strong case is ≈ 194.2. `cases`
         * always returns at least three, so the sum is never zero.
         */
        val unite = (largeur - ecart * (cases.size - 1)) / poids.sum()
        var x = x0
        for ((i, case) in cases.withIndex()) {
            val w = unite * poids[i]
            tr += FondTrace(x, y, w, g.hCase, if (case.forte) c.barre else c.valeur)
            val pad = pts(10f)
            tr += TexteTrace(x + pad, y + pts(7f) + g.tLib * 0.95f, case.libelle,
                StyleTexte(g.tLib, if (case.forte) c.etiquette else c.accent, true, largeurMax = w - 2 * pad))
            tr += TexteTrace(x + pad, y + g.hCase - pts(9f), case.valeur,
                StyleTexte(if (case.forte) g.tFort else g.tVal, if (case.forte) BLANC else ENCRE,
                    case.forte, largeurMax = w - 2 * pad))
            x += w + ecart
        }
        return y + g.hCase
    }

    /** Une bande « VENDU À » : une barre de couleur, le nom du client et son téléphone masqué. */
    private fun vendueA(
        tr: MutableList<Trace>, t: TicketVente, client: String, x0: Float, y: Float, largeur: Float,
        g: Gabarit, c: CouleurRecu,
    ): Float {
        val h = pts(32f)
        tr += FondTrace(x0, y, pts(4f), h, c.barre)
        tr += FondTrace(x0 + pts(4f), y, largeur - pts(4f), h, c.valeur)
        val tx = x0 + pts(14f)
        val ty = y + h / 2f + g.tVal * 0.34f
        tr += LigneRiche(tx, ty, buildList {
            add(Morceau("VENDU À   ", StyleTexte(g.tLib, c.accent, true)))
            add(Morceau(client, StyleTexte(g.tVal, ENCRE, true)))
            // The phone part is added only when `Numeros.masque` returns a value.
            Numeros.masque(t.telephoneClient)?.let {
                add(Morceau("  ·  $it", StyleTexte(g.tVal, GRIS)))
            }
        })
        return y + h
    }

    /** Le client d'un côté, le règlement de l'autre, dans deux encarts. */
    private fun encarts(
        tr: MutableList<Trace>, t: TicketVente, client: String, fm: (Long) -> String,
        x0: Float, y: Float, largeur: Float, g: Gabarit, c: CouleurRecu,
    ): Float {
        val ecart = pts(8f)
        val demi = (largeur - ecart) / 2f
        // Fixed height of 72 pt for both boxes, whatever the number of lines.
        val h = pts(96f)

        val lignesClient = buildList {
            add(client)
            Numeros.masque(t.telephoneClient)?.let { add("Tél. $it") }
        }
        val lignesReglement = buildList {
            if (t.reste != null) {
                add(if ((t.encaisse ?: 0L) > 0) "À crédit, avec acompte" else "À crédit")
                // A missing amount collected counts as zero here as well.
                if ((t.encaisse ?: 0L) > 0) add("Acompte de ${fm(t.encaisse ?: 0L)}${t.moyen?.let { " par $it" } ?: ""}")
                t.echeanceTexte?.let { add("Le reste avant le $it") }
            } else {
                add(if (t.moyen == null) "Payé comptant" else "Payé par ${t.moyen}")
                // The cash line appears only when change was given.
                t.monnaieRendue?.let { add("Espèces reçues ${fm(t.especesRecues ?: 0L)} · rendu ${fm(it)}") }
            }
        }

        // Each entry is ((x, heading), lines). The first box gets the `barre` colour strip, the
        // second the `etiquette` one.
        for ((i, bloc) in listOf(
            x0 to "VENDU À" to lignesClient,
            x0 + demi + ecart to "RÈGLEMENT" to lignesReglement,
        ).withIndex()) {
            val (entete, lignes) = bloc
            val (x, etiquette) = entete
            tr += FondTrace(x, y, pts(4f), h, if (i == 0) c.barre else c.etiquette)
            tr += FondTrace(x + pts(4f), y, demi - pts(4f), h, c.valeur)
            var ty = y + pts(14f) + g.tLib
            tr += TexteTrace(x + pts(16f), ty, etiquette, StyleTexte(g.tLib, c.accent, true))
            lignes.forEachIndexed { j, l ->
                ty += pts(if (j == 0) 24f else 20f)
                tr += TexteTrace(x + pts(16f), ty, l,
                    StyleTexte(if (j == 0) pts(16f) else pts(13.5f), if (j == 0) ENCRE else GRIS,
                        j == 0, largeurMax = demi - pts(32f)))
            }
        }
        return y + h
    }

    /** L'en-tête inversée, puis une ligne sur deux en teinte. Renvoie le bas du tableau. */
    private fun tableau(
        tr: MutableList<Trace>,
        t: TicketVente,
        lignes: List<LigneTicket>,
        coupes: Int,
        fm: (Long) -> String,
        x0: Float,
        y: Float,
        largeur: Float,
        g: Gabarit,
        c: CouleurRecu,
    ): Float {
        var y = y
        val col = x0 + largeur

        val fin = col - g.padCol
        val prix = col - g.colMontant - g.padCol
        val quantite = prix - g.colPrix
        // Columns are placed from the right edge inwards, and the description takes what is left.
        // Example for the full-page layout: x0 = 36, fin = 550, prix = 452.5, quantite = 362.5,
        // xDes = 78, so the description is 223 pt wide.
        val largeurDes = quantite - g.colQte - (x0 + g.padCol + g.colNumero) - g.padCol
        val xDes = x0 + g.padCol + g.colNumero

        tr += FondTrace(x0, y, largeur, g.hEnTete, c.titre)
        val yt = y + g.hEnTete / 2f + g.tEnTete * 0.36f
        val En = StyleTexte(g.tEnTete, BLANC, true)
        if (g.colNumero > 0f) tr += TexteTrace(x0 + g.padCol, yt, "N°", En)
        tr += TexteTrace(xDes, yt, "DÉSIGNATION", En)
        val enDroite = StyleTexte(g.tEnTete, BLANC, true, alignement = Alignement.DROITE)
        tr += TexteTrace(quantite, yt, "QTÉ", enDroite)
        tr += TexteTrace(prix, yt, "PRIX", enDroite)
        tr += TexteTrace(fin, yt, "MONTANT", enDroite)
        y += g.hEnTete

        lignes.forEachIndexed { i, l ->
            if (i % 2 == 1) tr += FondTrace(x0, y, largeur, g.hLigne, c.valeur)
            val ty = y + g.hLigne / 2f + g.tLigne * 0.36f
            if (g.colNumero > 0f) tr += TexteTrace(x0 + g.padCol, ty, "${i + 1}", StyleTexte(g.tLigne, GRIS_CLAIR))
            // The character cap applies on top of the width limit given to the style.
            tr += TexteTrace(xDes, ty, tronquer(l.designation, if (g.document) 40 else 34),
                StyleTexte(g.tLigne, ENCRE, largeurMax = largeurDes))
            tr += TexteTrace(quantite, ty, "${l.quantite}", StyleTexte(g.tLigne, ENCRE, alignement = Alignement.DROITE))
            tr += TexteTrace(prix, ty, fm(l.prixUnitaire), StyleTexte(g.tLigne, ENCRE, alignement = Alignement.DROITE))
            tr += TexteTrace(fin, ty, fm(l.total), StyleTexte(g.tLigne, ENCRE, true, alignement = Alignement.DROITE))
            y += g.hLigne
        }
        // The note takes one row height, matching the row kept for it in `bloc`.
        if (coupes > 0) {
            val yn = y + g.hLigne / 2f + g.tLigne * 0.36f
            // "s" is added to both words when more than one row was dropped.
            val note = "… et $coupes autre${if (coupes > 1) "s" else ""} article${if (coupes > 1) "s" else ""}" +
                " — le total les compte"
            tr += TexteTrace(xDes, yn, note, StyleTexte(g.tLigne * 0.9f, GRIS))
            return y + g.hLigne
        }
        return y
    }

    /**
     * Le bas du reçu : à gauche un QR (relance de paiement à crédit, sinon le lien
     * de la boutique) et sa phrase ; à droite les espèces reçues et la monnaie
     * rendue, s'il y en a. Renvoie le bas de la zone.
     */
    private fun bas(
        tr: MutableList<Trace>, t: TicketVente, h: RecuPdf.Habillage, fm: (Long) -> String,
        x0: Float, y: Float, largeur: Float, g: Gabarit,
    ): Float {
        var hQr = 0f
        // The payment QR needs both the option and an amount still due. Otherwise the link QR is
        // drawn, but only if the link is not blank.
        val relance = h.qrPaiement && t.reste != null
        val lien = h.qrLien?.takeIf { it.isNotBlank() }
        if (relance || lien != null) {
            hQr = g.coteQr
            tr += VignetteTrace(x0, y, g.coteQr, g.coteQr, if (relance) Vignette.QR_PAIEMENT else Vignette.QR_LIEN)
            val phrase = if (relance) listOf("Payer le reste", "Flooz / Mixx")
                         else RecuPdf.phraseQr(h.qrPhrase, 26)
            val tx = x0 + g.coteQr + pts(12f)
            // Centres the phrase block on the QR. Each extra line moves the first baseline up by
            // half the 1.4 line step.
            var ty = y + g.coteQr / 2f - (phrase.size - 1) * g.tBas * 0.7f + g.tBas * 0.36f
            phrase.forEachIndexed { j, ligne ->
                tr += TexteTrace(tx, ty, ligne,
                    StyleTexte(g.tBas, if (j == 0) ENCRE else GRIS, j == 0,
                        largeurMax = largeur - g.largeurSous - g.coteQr - pts(28f)))
                ty += g.tBas * 1.4f
            }
        }
        t.monnaieRendue?.let {
            val droite = x0 + largeur
            val x = droite - g.largeurSous
            var ty = y + g.tSousLigne
            listOf("Espèces reçues" to fm(t.especesRecues ?: 0L), "Monnaie rendue" to fm(it)).forEachIndexed { j, (l, v) ->
                tr += TexteTrace(x + g.padCol, ty, l, StyleTexte(g.tSousLigne, GRIS))
                tr += TexteTrace(droite - g.padCol, ty, v,
                    StyleTexte(g.tSousLigne, ENCRE, j == 1, alignement = Alignement.DROITE))
                ty += g.tSousLigne * 1.6f
            }
            // The cash block is two lines at a 1.6 step. The zone keeps the taller of it and the
            // QR, and has zero height when neither is shown.
            hQr = maxOf(hQr, g.tSousLigne * 3.2f)
        }
        return y + hQr
    }

    /**
     * Deux traits de signature avec leur légende : à gauche le client, à droite
     * la boutique, suivie du vendeur s'il est connu.
     */
    private fun signatures(
        tr: MutableList<Trace>, t: TicketVente, x0: Float, y: Float, largeur: Float, g: Gabarit,
    ): Float {
        val ecart = pts(28f)
        val demi = (largeur - ecart) / 2f
        val h = pts(70f)
        for ((x, legende) in listOf(
            x0 to "Le client — « lu et approuvé »",
            x0 + demi + ecart to "Pour ${t.nomBoutique.ifBlank { "la boutique" }}" +
                (t.serviPar?.takeIf { it.isNotBlank() }?.let { " — $it" } ?: ""),
        )) {
            tr += FiletTrace(x, y + h, demi, 0x9AA4AE)
            tr += TexteTrace(x, y + h + pts(18f), legende,
                StyleTexte(pts(12.5f), GRIS, largeurMax = demi))
        }

        // Leaves room for the caption drawn 18 px under the line.
        return y + h + pts(22f)
    }

    /** Deux lettres pour la pastille : les deux premières d'un nom en un mot,
        sinon l'initiale du premier et du dernier mot ; « ? » s'il n'y a pas de mot. */
    internal fun initiales(nom: String): String {
        // Words come from single spaces, so runs of spaces leave empty pieces, which are dropped.
        // Words that start with neither a letter nor a digit are also dropped. Example: "Chez
        // Nous" gives "CN", "Marché" gives "MA", and "" gives "?".
        val mots = nom.trim().split(' ').filter { it.isNotEmpty() && it.first().isLetterOrDigit() }
        return when {
            mots.isEmpty() -> "?"
            mots.size == 1 -> mots[0].take(2).uppercase()
            else -> (mots.first().take(1) + mots.last().take(1)).uppercase()
        }
    }

    /**
     * The result never exceeds `max` characters, ellipsis included. Example: 50 characters with
     * max 34 give 33 plus "…".
     */
    private fun tronquer(s: String, max: Int): String =
        if (s.length <= max) s else s.take(max - 1) + "…"
}
