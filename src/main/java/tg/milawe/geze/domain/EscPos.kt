package tg.milawe.geze.domain

/**
 * Construit les octets ESC/POS pour une imprimante thermique.
 *
 * La difficulté n'est pas le protocole mais l'ENCODAGE DES CARACTÈRES :
 * les tickets utilisent « Épicerie », « Espèces », « à crédit », et
 * l'imprimante n'imprime correctement ces accents que dans la bonne page
 * de code ([PageCode]). La page est donc renvoyée au début de CHAQUE
 * impression. Méthode de translittération :
 *
 * 1. signes typographiques connus (tirets longs → tiret, guillemets
 *    courbes, espaces spéciales) ;
 * 2. encodage dans la page de code (table commune, plus le supplément
 *    CP850 quand cette page est choisie) ;
 * 3. accents restants : translittération LOCALE (« é » → « e ») ;
 * 4. symboles non représentables : « ? ».
 *
 * Totalement pur (zéro Android) : testable sur la JVM.
 */
object EscPos {

    private const val LF: Byte = 0x0A
    private val INIT = byteArrayOf(0x1B, 0x40) // ESC @
    private val GRAS_ON = byteArrayOf(0x1B, 0x45, 1) // ESC E 1
    private val GRAS_OFF = byteArrayOf(0x1B, 0x45, 0)

    private val POLICE_A = byteArrayOf(0x1B, 0x4D, 0) // ESC M n
    private val POLICE_B = byteArrayOf(0x1B, 0x4D, 1)
    private val CENTRE = byteArrayOf(0x1B, 0x61, 1) // ESC a n
    private val GAUCHE = byteArrayOf(0x1B, 0x61, 0)

    private fun avancer(lignes: Int): ByteArray =
        byteArrayOf(0x1B, 0x64, lignes.toByte())

    private fun pageCode(p: PageCode): ByteArray =
        byteArrayOf(0x1B, 0x74, p.code.toByte())

    private fun mode(n: Int): ByteArray =
        byteArrayOf(0x1B, 0x21, n.toByte())

    /** Tirets / guillemets / espaces typographiques : équivalents ASCII (ou rien). */
    private val TYPOGRAPHIE: Map<Char, String> = mapOf(
        '\u202F' to " ", '\u00A0' to " ",
        '−' to "-", '–' to "-", '—' to "-",
        '’' to "'", '‘' to "'",
        '“' to "\"", '”' to "\"",
        '…' to ".", '€' to "", '×' to "", '÷' to "/", '·' to "-", '•' to "-"
    )

    /** Translittération des accents communs, sinon suppression. */
    private val SANS_ACCENT: Map<Char, Char> = mapOf(
        'é' to 'e', 'è' to 'e', 'ê' to 'e', 'ë' to 'e',
        'à' to 'a', 'â' to 'a', 'ä' to 'a',
        'ù' to 'u', 'û' to 'u', 'ü' to 'u',
        'î' to 'i', 'ï' to 'i',
        'ô' to 'o', 'ö' to 'o',
        'ç' to 'c', 'ÿ' to 'y',
        'É' to 'E', 'È' to 'E', 'Ê' to 'E', 'Ë' to 'E',
        'À' to 'A', 'Â' to 'A', 'Ä' to 'A',
        'Ù' to 'U', 'Û' to 'U', 'Ü' to 'U',
        'Î' to 'I', 'Ï' to 'I',
        'Ô' to 'O', 'Ö' to 'O',
        'Ç' to 'C'
    )

    /** Octets communs aux pages CP437 et CP850. */
    private val COMMUN: Map<Char, Int> = mapOf(
        'Ç' to 128, 'ü' to 129, 'é' to 130, 'â' to 131, 'ä' to 132,
        'à' to 133, 'å' to 134, 'ç' to 135, 'ê' to 136, 'ë' to 137,
        'è' to 138, 'ï' to 139, 'î' to 140, 'ì' to 141, 'Ä' to 142,
        'Å' to 143, 'É' to 144, 'æ' to 145, 'Æ' to 146, 'ô' to 147,
        'ö' to 148, 'ò' to 149, 'û' to 150, 'ù' to 151, 'ÿ' to 152,
        'Ö' to 153, 'Ü' to 154, '°' to 248
    )

    /** Majuscules accentuées propres à CP850. */
    private val SUPPLEMENT_850: Map<Char, Int> = mapOf(
        'À' to 183, 'Á' to 181, 'Â' to 182,
        'È' to 212, 'Ê' to 210, 'Ë' to 211,
        'Í' to 214, 'Î' to 215, 'Ï' to 216, 'Ì' to 222,
        'Ù' to 235, 'Ú' to 233,
        'Ô' to 226, 'Ò' to 227
    )

    /**
     * Étape 1 seule : remplace les tirets longs, guillemets courbes et
     * espaces spéciales par leurs équivalents ASCII.
     */
    fun translitterer(texte: String): String {
        val sb = StringBuilder(texte.length)
        for (c in texte) sb.append(TYPOGRAPHIE[c] ?: c)
        return sb.toString()
    }

    /**
     * Encode la chaîne en octets pour [page] : ASCII imprimable et LF
     * tels quels, puis l'octet de la page de code, puis la lettre sans
     * accent, sinon « ? ».
     */
    fun octets(texte: String, page: PageCode): ByteArray {
        val table = if (page == PageCode.CP850) COMMUN + SUPPLEMENT_850 else COMMUN
        val sortie = ArrayList<Byte>(texte.length + 8)
        for (c in translitterer(texte)) {
            val b = c.code
            when {
                b in 0x20..0x7E -> sortie.add(b.toByte())
                b == 0x0A -> sortie.add(0x0A.toByte())
                else -> {
                    val code = table[c]
                        ?: SANS_ACCENT[c]?.code
                        ?: '?'.code // inimprimable
                    sortie.add(code.toByte())
                }
            }
        }
        return sortie.toByteArray()
    }

    /**
     * Encode une liste de lignes rendues en flux d'octets ESC/POS, avec
     * réinitialisation de la page de code en tête.
     */
    fun encoder(
        lignes: List<LigneRendue>,
        page: PageCode = PageCode.CP437,
        avanceFinale: Int = 4
    ): ByteArray {
        val sortie = ArrayList<Byte>(1024)
        INIT.forEach { sortie.add(it) }
        // La page est renvoyée au début de CHAQUE impression.
        pageCode(page).forEach { sortie.add(it) }
        for (ligne in lignes) {
            (if (ligne.style == StyleLigne.GRAS) GRAS_ON else GRAS_OFF).forEach { sortie.add(it) }
            // La page est renvoyée après le style, avant les octets de
            // chaque ligne.
            pageCode(page).forEach { sortie.add(it) }
            octets(ligne.texte, page).forEach { sortie.add(it) }
            sortie.add(LF)
        }
        GRAS_OFF.forEach { sortie.add(it) }
        avancer(avanceFinale).forEach { sortie.add(it) }
        return sortie.toByteArray()
    }

    /**
     * MIRE DE TAILLE : compare la police normale, la police B et le
     * mode ESC ! 1. Lignes finales en police normale (témoin).
     */
    fun mirePolice(): ByteArray {
        val o = ArrayList<Byte>(512)
        INIT.forEach { o.add(it) }
        pageCode(PageCode.CP437).forEach { o.add(it) }
        GRAS_ON.forEach { o.add(it) }
        ligne(o, "MIRE 2 - PETITE POLICE")
        GRAS_OFF.forEach { o.add(it) }
        ligne(o, "--------------------------------")
        ligne(o, "A) temoin, police normale")
        ligne(o, "")
        POLICE_B.forEach { o.add(it) }
        ligne(o, "BBBB ceci devrait etre petit")
        POLICE_A.forEach { o.add(it) }
        ligne(o, "")
        mode(0x01).forEach { o.add(it) }
        ligne(o, "CCCC ceci devrait etre petit")
        mode(0x00).forEach { o.add(it) }
        ligne(o, "D) temoin final, normale")
        ligne(o, "--------------------------------")
        ligne(o, "Celle qui SORT gagne.")
        avancer(5).forEach { o.add(it) }
        return o.toByteArray()
    }

    /** Mire de diagnostic : largeur, styles, accents et montants. */
    fun mire(): ByteArray {
        val o = ArrayList<Byte>(2048)
        INIT.forEach { o.add(it) }
        pageCode(PageCode.CP437).forEach { o.add(it) }

        // 1. Taille du texte
        GRAS_ON.forEach { o.add(it) }
        ligne(o, "GEZE - MIRE IMPRIMANTE")
        GRAS_OFF.forEach { o.add(it) }
        ligne(o, "--------------------------------")
        ligne(o, "1 LARGEUR (police A puis B)")
        ligne(o, "")
        POLICE_B.forEach { o.add(it) }
        ligne(o, "")
        POLICE_A.forEach { o.add(it) }

        // 2. Styles
        ligne(o, "--------------------------------")
        ligne(o, "2 STYLES")
        ligne(o, "Ceci est du texte normal")
        GRAS_ON.forEach { o.add(it) }
        ligne(o, "Ceci est du GRAS")
        GRAS_OFF.forEach { o.add(it) }
        POLICE_B.forEach { o.add(it) }
        ligne(o, "Ceci est la petite police B")
        POLICE_A.forEach { o.add(it) }

        // 3. Accents
        ligne(o, "--------------------------------")
        ligne(o, "3 ACCENTS")
        // 3a. CP437 :
        ligne(o, "")
        pageCode(PageCode.CP437).forEach { o.add(it) }
        ligne(o, "Especes Epicerie echeance", PageCode.CP437)
        ligne(o, "Espèces Épicerie échéance", PageCode.CP437)
        ligne(o, "A CREDIT - RESTE A PAYER", PageCode.CP437)
        ligne(o, "", PageCode.CP437)
        // 3b. CP850, puis retour à CP437 :
        ligne(o, "")
        pageCode(PageCode.CP850).forEach { o.add(it) }
        ligne(o, "Espèces Épicerie échéance", PageCode.CP850)
        ligne(o, "", PageCode.CP850)
        pageCode(PageCode.CP437).forEach { o.add(it) }

        // 4. Montants : octets bruts puis translittérés.
        ligne(o, "--------------------------------")
        ligne(o, "4 MONTANTS (le vrai test)")
        ligne(o, "sans traitement :")
        brut(o, "")
        ligne(o, "translitere :")
        ligne(o, "")
        ligne(o, "attendu : 22 000 F")
        ligne(o, "--------------------------------")
        ligne(o, "Ticket N° 0042")
        avancer(5).forEach { o.add(it) }
        return o.toByteArray()
    }

    private fun ligne(
        o: ArrayList<Byte>,
        s: String,
        page: PageCode = PageCode.CP437
    ) {
        octets(s, page).forEach { o.add(it) }
        o.add(LF)
    }

    /** Écriture SANS traduction : les octets UTF-8 partent bruts. */
    private fun brut(o: ArrayList<Byte>, s: String) {
        s.encodeToByteArray().forEach { o.add(it) }
        o.add(LF)
    }

    // --- IMAGES (logo, QR) ------------------------------------------------

    /**
     * Raster ESC/POS depuis un ACCÈS AU NOIR : (x,y) → vrai = à imprimer.
     * L'encodeur ne connaît que la géométrie ; chaque ligne occupe
     * [largeur] arrondie au multiple de 8 supérieur.
     */
    fun imageRaster(
        noir: (x: Int, y: Int) -> Boolean,
        largeur: Int,
        hauteur: Int
    ): ByteArray {
        val octetsParLigne = (largeur + 7) / 8
        // GS v 0 : mode normal, largeur en octets puis hauteur en points, poids faible d'abord.
        val grand = byteArrayOf(0x1D, 0x76, 0x30, 0, (octetsParLigne and 0xFF).toByte(), (octetsParLigne shr 8).toByte(),
            (hauteur and 0xFF).toByte(), (hauteur shr 8).toByte())
        val corps = ByteArray(octetsParLigne * hauteur)
        for (y in 0 until hauteur) {
            for (x in 0 until largeur) {
                if (noir(x, y)) {
                    val i = y * octetsParLigne + x / 8
                    corps[i] = (corps[i].toInt() or (0x80 shr (x % 8))).toByte()
                }
            }
        }
        return grand + corps
    }

    /** Imprime une image déjà encodée : tête commune, image, avance de clôture. */
    fun paquetImage(image: ByteArray): ByteArray =
        INIT + CENTRE + image + avancer(4)

    /** Logo suivi du ticket. */
    fun ticketAvecLogo(logo: ByteArray, ticket: ByteArray): ByteArray =
        INIT + CENTRE + logo + avancer(1) + ticket

    /**
     * QR dessiné par notre encodeur ([QrCode]) puis imprimé en raster,
     * avec une marge de 4 modules, dans au plus [largeurMax] points.
     */
    fun qrEnPoints(texte: String, largeurMax: Int = 288): ByteArray {
        val matrice = QrCode.encoder(texte)
        val largeur = matrice.taille + 8 // 4 de marge de chaque côté
        val module = (largeurMax / largeur).coerceAtLeast(1)
        val total = largeur * module
        fun noir(x: Int, y: Int): Boolean {
            val mx = x / module - 4
            val my = y / module - 4
            return mx in 0 until matrice.taille &&
                my in 0 until matrice.taille && matrice.module(mx, my)
        }
        return imageRaster(::noir, total, total)
    }

    /** QR centré : [qr] encadré des commandes de mise en page. */
    fun qrCentre(texte: String, module: Int = 6): ByteArray =
        CENTRE + qr(texte, module) + GAUCHE + byteArrayOf(LF)

    /** Largeur imprimable en points : 576 pour 80 mm, sinon 384. */
    fun pointsPour(largeurMm: Int): Int =
        if (largeurMm == 80) 576 else 384

    /** QR code ESC/POS natif, module paramétrable. */
    fun qr(
        texte: String,
        module: Int = 6
    ): ByteArray {
        val octets = texte.encodeToByteArray()
        val stockage = octets.size + 3
        // GS ( k : modèle 2, taille du module, correction M, stockage des données, impression.
        fun gsk(vararg o: Int) = byteArrayOf(0x1D, 0x28, 0x6B) + o.map { it.toByte() }.toByteArray()
        return gsk(4, 0, 0x31, 0x41, 0x32, 0) + gsk(3, 0, 0x31, 0x43, module) + gsk(3, 0, 0x31, 0x45, 0x31) +
            gsk(stockage and 0xFF, stockage shr 8, 0x31, 0x50, 0x30) + octets + gsk(3, 0, 0x31, 0x51, 0x30)
    }

    /**
     * Ticket, puis QR (natif centré ou dessiné en points), puis
     * éventuellement les lignes [apresQr].
     */
    fun encoderAvecQr(
        lignes: List<LigneRendue>,
        qrTexte: String,
        apresQr: List<LigneRendue> = emptyList(),
        page: PageCode = PageCode.CP437,
        module: Int = 6,
        avanceFinale: Int = 4,
        enPoints: Boolean = false
    ): ByteArray {
        val qr = if (enPoints) {
            CENTRE + qrEnPoints(qrTexte) + GAUCHE + byteArrayOf(LF)
        } else {
            qrCentre(qrTexte, module)
        }
        val pied = if (apresQr.isEmpty()) avancer(avanceFinale)
        else encoder(apresQr, page, avanceFinale)
        return encoder(lignes, page, 1) + qr + pied
    }
}
