package tg.milawe.geze.domain

/**
 * Renderer pur du design de ticket du POS : cadres `=` / `-`, alignements en mono.
 *
 * Il produit DEUX sorties à partir d'une seule disposition :
 *  - [rendre] → des [LigneRendue] (segments gras / petit) ;
 *  - [texte] → le texte brut équivalent, pour l'ESC/POS.
 *
 * Le QR n'est pas rendu ici : seules les lignes qui l'encadrent sont exposées par
 * [autourDuQr].
 */
object TicketTexte {

    /**
     * Rend le ticket ligne à ligne.
     *
     * En format plié ([FormatTicket.plie] = true), chaque désignation tient sur sa propre
     * ligne, avec « qté × PU » et le total dessous. Sinon, la désignation est à gauche et
     * les colonnes « qté × PU » et total sont calées à droite, alignées sur toutes les lignes.
     */
    fun rendre(t: TicketVente, format: FormatTicket): List<LigneRendue> {
        val l = format.largeur
        val out = mutableListOf<LigneRendue>()

        // En-tête : boutique (gras centré) puis sous-titres (petits centrés), cadres `=`.
        if (t.nomBoutique.isNotBlank()) out += LigneRendue(centre(t.nomBoutique, l), StyleLigne.GRAS)
        t.sousTitres.forEach { out += LigneRendue(centre(it, l), StyleLigne.PETIT) }
        out += sep('=', l)

        // Ticket N° à gauche + date à droite, ou date seule.
        val titre = t.numeroTexte?.let { "Ticket N° $it" }
        if (format.plie) {
            // Empilé : le N° au-dessus, la date dessous.
            titre?.let { out += LigneRendue(tronque(it, l)) }
            out += LigneRendue(tronque(t.dateTexte, l))
        } else {
            out += LigneRendue(
                if (titre != null) gaucheDroite(titre, t.dateTexte, l) else tronque(t.dateTexte, l)
            )
        }
        t.serviPar?.let { out += LigneRendue(tronque("Servi par : $it", l)) }
        out += sep('-', l)

        if (format.plie) {
            // Format plié : le nom sur sa PROPRE ligne, le détail de quantité indenté dessous.
            for (ligne in t.lignes) {
                out += LigneRendue(tronque(ligne.designation, l))
                out += LigneRendue(gaucheDroite(
                    "  ${ligne.quantite} × ${montant(ligne.prixUnitaire)}",
                    montant(ligne.total),
                    l,
                ))
            }
        } else {
        // Largeur exacte de chaque colonne calée à droite : c'est ce qui garantit que la
        // colonne « total » reste alignée, ligne après ligne, quelle que soit la longueur
        // des chiffres de chaque produit.
            val wTot = t.lignes.maxOfOrNull { montant(it.total).length } ?: 0
            // Like the line above, an empty t.lignes gives a width of 0, and the loop below then
            // draws no sale line.
            val wQte = t.lignes.maxOfOrNull { it.quantite.toString().length } ?: 0
        // Bord droit de la colonne « qté × PU » : le total occupe la fin de ligne, précédé
        // d'au moins AIR_PU_TOTAL espaces.
            val wPu = l - wTot - AIR_PU_TOTAL

            for (ligne in t.lignes) {
            // La désignation a la place restante, calée à gauche.
                val qtePu = "${ligne.quantite.toString().padStart(wQte)} × ${montant(ligne.prixUnitaire)}"
                // One column is kept free between the name and the qty × price block. The floor of
                // 2 can push the line past the width, and the padding below then still keeps one
                // space.
                val dispo = (wPu - qtePu.length - 1).coerceAtLeast(2)
                val nom = tronque(ligne.designation, dispo)
                val bloc = StringBuilder().apply {
                    append(nom)
                    append(" ".repeat((wPu - qtePu.length - nom.length).coerceAtLeast(1)))
                    append(qtePu)
                    // With l = 48 and wTot = 6, wPu is 37, so every total ends at column 48 and
                    // sits at least 5 spaces after the qty × price block.
                    append(" ".repeat((l - wPu - montant(ligne.total).length).coerceAtLeast(1)))
                    append(montant(ligne.total)) // accolé au bord droit
                }.toString()
                out += LigneRendue(bloc)
            }
        }

        // Rendus : bloc compact dans le même style, montants en `-`.
        for (r in t.rendus) {
            out += sep('-', l)
            out += LigneRendue(tronque(r.quand?.let { "Rendu $it" } ?: "Rendu", l), StyleLigne.GRAS)
            for (ligne in r.lignes) {
                if (format.plie) {
                    out += LigneRendue(tronque(ligne.designation, l))
                    out += LigneRendue(gaucheDroite(
                        "  ${ligne.quantite} × ${montant(ligne.prixUnitaire)}",
                        "-${montant(ligne.total)}",
                        l,
                    ))
                    continue
                }
                val qtePu = "${ligne.quantite} × ${montant(ligne.prixUnitaire)}"
                // Returned lines use a fixed three-space gap instead of the sale's column widths,
                // so they do not line up with the sale columns.
                val colonne = "$qtePu   -${montant(ligne.total)}"
                val dispo = (l - colonne.length - 1).coerceAtLeast(2)
                out += LigneRendue(gaucheDroite(tronque(ligne.designation, dispo), colonne, l))
            }
        }

        // Totaux : remise → TOTAL gras → cadre `=`.
        if (t.remise > 0) {
            out += sep('-', l)
            out += LigneRendue(gaucheDroite("Sous-total", montant(t.sousTotal), l))
            out += LigneRendue(
                gaucheDroite(
                    t.remisePourcent?.let { "Remise ${it.toInt()} %" } ?: "Remise",
                    "-${montant(t.remise)}",
                    l,
                ),
            )
        }
        out += sep('=', l)
        out += LigneRendue(gaucheDroite("TOTAL", montant(t.total), l), StyleLigne.GRAS)
        out += sep('=', l)

        // Blocs suivants, séparés par un cadre `-`.
        val blocs = mutableListOf<List<LigneRendue>>()

        t.moyen?.let {
            // The amount shown falls back from payeParMoyen to encaisse to total.
            blocs += listOf(LigneRendue(gaucheDroite("Payé par $it",
                montant(t.payeParMoyen ?: t.encaisse ?: t.total), l)))
        }
        t.monnaieRendue?.let {
            blocs += listOf(
                LigneRendue(gaucheDroite("Espèces reçues", montant(t.especesRecues ?: 0L), l)),
                LigneRendue(gaucheDroite("Monnaie rendue", montant(it), l)),
            )
        }
        t.reste?.let {
            blocs += listOf(
                LigneRendue(gaucheDroite("Encaissé", montant(t.encaisse ?: 0L), l)),
                LigneRendue(gaucheDroite("RESTE À PAYER", montant(it), l), StyleLigne.GRAS),
            )
        }
        val infosFin = mutableListOf<LigneRendue>()
        t.client?.let { nom ->
            val tel = t.telephoneClient
            infosFin += LigneRendue(
                if (!format.plie && tel != null) gaucheDroite("Client : $nom", tel, l)
                else tronque("Client : $nom", l),
            )
        }
        t.echeanceTexte?.let {
            // Si la ligne complète dépasse la largeur, la date passe à la ligne suivante.
            val une = "À payer avant le $it"
            // When the line fits, it is not passed through tronque, so control characters in the
            // due date are kept.
            if (une.length <= l) {
                infosFin += LigneRendue(une, StyleLigne.GRAS)
            } else {
                infosFin += LigneRendue("À payer avant le", StyleLigne.GRAS)
                infosFin += LigneRendue(tronque(it, l), StyleLigne.GRAS)
            }
        }
        if (infosFin.isNotEmpty()) blocs += infosFin
        if (t.pied.isNotEmpty()) {
            blocs += t.pied.map { LigneRendue(centre(it, l), StyleLigne.PETIT) }
        }

        // Separators go only between blocks, never before the first, which follows the `=` frame,
        // or after the last.
        blocs.forEachIndexed { i, bloc ->
            if (i > 0) out += sep('-', l)
            out += bloc
        }
        return out
    }

    /**
     * Autour du QR — les lignes qui l'entourent quand un lien est présent, `null` sinon.
     *
     * [AutourDuQr.avant] reprend le ticket sans son pied, fermé par un cadre `-` s'il ne
     * se termine pas déjà par un cadre, puis la phrase centrée en gras ;
     * [AutourDuQr.apres] porte le pied du ticket.
     */
    fun autourDuQr(t: TicketVente, format: FormatTicket, lien: String?, phrase: String?): AutourDuQr? {
        // A blank or whitespace-only link counts as absent and returns null.
        val url = lien?.trim()?.ifEmpty { null } ?: return null
        val largeur = format.largeur
        val phraseLignes = buildList<String> {
            phrase?.trim()?.split(' ')?.filter { it.isNotEmpty() }?.forEach { mot ->
                val courant = lastOrNull()
                // Greedy wrap: words are joined while the line fits the width. A single word
                // longer than the width stays alone and is then cut by centre.
                if (courant != null && courant.length + 1 + mot.length <= largeur) {
                    this[lastIndex] = "$courant $mot"
                } else {
                    add(mot)
                }
            }
        }
        // Le ticket sans pied : s'il finit déjà par un cadre, on n'en ajoute pas un second.
        val rendu = rendre(t.copy(pied = emptyList()), format)
        val dejaCadre = rendu.lastOrNull()?.let {
            // With no trailing blocks, rendre ends on the `=` frame under TOTAL. An empty frame
            // text, from a width of 0, does not count as a frame.
            it.texte.isNotEmpty() && it.texte.all { c -> c == '=' || c == '-' }
        } == true
        val cadre = if (dejaCadre) emptyList() else listOf(sep('-', largeur))
        val avant = rendu + cadre + phraseLignes.map { LigneRendue(centre(it, largeur), StyleLigne.GRAS) }
        val apres = t.pied.map { LigneRendue(centre(it, largeur), StyleLigne.PETIT) }
        return AutourDuQr(avant = avant, lien = url, apres = apres)
    }

    /** Les lignes qui entourent le QR, le QR lui-même n'étant pas un texte. */
    data class AutourDuQr(
        val avant: List<LigneRendue>,
        val lien: String,
        val apres: List<LigneRendue>,
    )

    /** Le ticket en texte brut (une ligne = une ligne), pour l'ESC/POS. */
    fun texte(t: TicketVente, format: FormatTicket): String =
        rendre(t, format).joinToString("\n") { it.texte }

    /** [m] groupé par milliers séparés d'une espace, précédé de `-` s'il est négatif. */
    internal fun montant(m: Long): String {
        // Thousands come out zero-padded except the leading group: 1005 gives "1 005", 1234567
        // gives "1 234 567", 0 gives "0".
        val negatif = m < 0
        var reste = kotlin.math.abs(m)
        val groupes = ArrayDeque<String>()
        if (reste == 0L) groupes.addFirst("0")
        while (reste > 0) {
            val chunk = (reste % 1000).toString()
            reste /= 1000
            groupes.addFirst(if (reste > 0) chunk.padStart(3, '0') else chunk)
        }
        return (if (negatif) "-" else "") + groupes.joinToString(" ")
    }

    internal fun sep(c: Char, largeur: Int) = LigneRendue(c.toString().repeat(largeur))

    internal fun centre(texte: String, largeur: Int): String {
        val t = tronque(texte, largeur)
        // Only left padding, rounded down. "abc" in 8 columns gets 2 leading spaces and no
        // trailing ones.
        return " ".repeat(((largeur - t.length) / 2).coerceAtLeast(0)) + t
    }

    /**
     * Coupe [brut] pour qu'il tienne dans [max] et borne ainsi TOUTES les lignes d'un ticket.
     *
     *  1. Si [brut] est PLUS LONG que [max], il est tronqué avec « … ».
     *  2. Les caractères de contrôle sont REMPLACÉS par une espace : un saut de ligne ou une
     *     tabulation glissé dans une désignation ferait éclater le cadrage.
     */
    internal fun tronque(brut: String, max: Int): String {
        // Replacing control characters keeps one rendered line per output line once texte joins
        // them with "\n".
        val net = if (brut.any { it.code < 32 || it.code == 127 }) {
            brut.map { if (it.code < 32 || it.code == 127) ' ' else it }.joinToString("")
        } else {
            brut
        }
        if (net.length <= max) return net
        // Keeps max - 1 characters plus the ellipsis, so tronque("Bonjour", 5) gives "Bonj…". The
        // floor of 1 means a max below 2 still yields two characters.
        return net.take((max - 1).coerceAtLeast(1)) + "…"
    }

    internal fun gaucheDroite(gauche: String, droite: String, largeur: Int): String {
        val g = tronque(gauche, (largeur - droite.length - 1).coerceAtLeast(1))
        // There is always at least one space. If droite alone is wider than largeur, the line
        // overflows. Example: ("TOTAL", "12 500", 16) gives "TOTAL" plus 5 spaces plus "12 500".
        return g + " ".repeat((largeur - g.length - droite.length).coerceAtLeast(1)) + droite
    }

    /** Espaces minimum entre la colonne « qté × PU » et le total d'une ligne. */
    private const val AIR_PU_TOTAL = 5

    /**
     * Widths are counted in characters: 32 for 58 mm paper, 48 for 80 mm.
     */
    val FORMAT_58 = FormatTicket(largeur = 32, plie = true)
    val FORMAT_80 = FormatTicket(largeur = 48, plie = false)
}
