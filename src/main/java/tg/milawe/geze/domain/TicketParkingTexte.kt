package tg.milawe.geze.domain

/**
 * Mise en forme des **tickets de parking** (entrée et sortie) et de leur SMS,
 * via le renderer commun [TicketTexte].
 */
object TicketParkingTexte {

    /**
     * **Texte du SMS** d'un ticket d'entrée : nom du parking, numéro, plaque,
     * remorque, engin, heure d'entrée et montant (payé ou à régler à la sortie).
     *
     * Réduction progressive si la longueur dépasse [max] : on retire d'abord
     * l'engin, puis l'heure d'entrée, puis la remorque, et enfin on écorne le
     * nom du parking. Le résultat est toujours coupé à [max].
     */
    fun sms(t: TicketParking, max: Int = Sms.SIMPLE): String {
        val nom = Sms.enGsm7(t.nomParking).trim()
        val num = Sms.enGsm7(t.numeroTexte).trim()
        val plaque = Sms.enGsm7(t.plaque).trim()
        // Blank values become null so that listOfNotNull drops the segment along with its " - "
        // separator. Number and plate are never dropped, even when empty.
        val remorque = t.plaqueRemorque?.let { Sms.enGsm7(it).trim() }?.takeIf { it.isNotEmpty() }
        val engin = Sms.enGsm7(t.engin).trim().takeIf { it.isNotEmpty() }
        val entree = Sms.enGsm7(t.entreeTexte).trim().takeIf { it.isNotEmpty() }
        val montant = when {
            // Tickets without payment collection carry no amount segment at all. Otherwise the
            // amount is kept at every reduction step.
            t.sansEncaissement -> null
            t.paye != null -> "Paye ${Sms.enGsm7(TicketTexte.montant(t.paye))}"
            else -> "A regler a la sortie" +
                    (t.tarifTexte?.let { " (${Sms.enGsm7(it)})" } ?: "")
        }

        fun assembler(nomLigne: String, avecEngin: Boolean, avecEntree: Boolean, avecRemorque: Boolean): String {
            val d = if (avecRemorque) remorque?.let { "+ remorque $it" } else null
            val e = if (avecEntree) entree?.let { "entre le $it" } else null
            // Segment order is fixed: name, number, plate, trailer, vehicle, entry, amount.
            return listOfNotNull(
                nomLigne.takeIf { it.isNotEmpty() }, "Ticket $num", plaque, d, engin.takeIf { avecEngin }, e, montant
            )
                .joinToString(" - ") + ". Gardez ce ticket."
        }

        // L'engin est retiré en premier, puis l'heure d'entrée, puis la remorque.
        assembler(nom, true, true, true).let { if (it.length <= max) return it }
        // Each attempt drops one more optional segment. Lengths are measured on the GSM-converted
        // text.
        assembler(nom, false, true, true).let { if (it.length <= max) return it }
        assembler(nom, false, false, true).let { if (it.length <= max) return it }
        val court = assembler(nom, false, false, false)
        if (court.length <= max) return court
        // Nom du parking écorné (avec un point) pour tenir dans max.
        val exces = court.length - max + 1
        // When the name is no longer than exces it is dropped entirely, with no dot. assembler
        // then omits it and its separator.
        val nomTronque = nom.dropLast(minOf(nom.length, exces)).trimEnd() + if (nom.length > exces) "." else ""
        // take(max) still applies because dropping the name alone may not be enough. The cut can
        // then fall inside the amount or "Gardez ce ticket".
        return assembler(nomTronque, false, false, false).take(max)
    }

    /**
     * **Reçu de sortie** : en-tête, numéro, plaque (et remorque), engin, entrée,
     * sortie, durée et tarif. Sauf ticket sans encaissement, la ligne
     * « SORTI SANS PAYER » si [sansPayer], sinon le montant payé s'il est connu.
     * Le pied configuré, ou un remerciement par défaut, termine le reçu.
     */
    fun recu(
        t: TicketParking,
        sortieTexte: String,
        dureeTexte: String,
        sansPayer: Boolean = false,
        format: FormatTicket = TicketTexte.FORMAT_58,
    ): List<LigneRendue> {
        val l = format.largeur
        val codes = mutableListOf<LigneRendue>()
        if (t.nomParking.isNotBlank()) codes += LigneRendue(TicketTexte.centre(t.nomParking, l), StyleLigne.GRAS)
        t.sousTitres.forEach { codes += LigneRendue(TicketTexte.centre(it, l), StyleLigne.PETIT) }
        codes += TicketTexte.sep('=', l)
        codes += LigneRendue(TicketTexte.centre("REÇU DE SORTIE", l))
        codes += LigneRendue(TicketTexte.centre("N° ${t.numeroTexte}", l), StyleLigne.GRAS)
        codes += LigneRendue(TicketTexte.centre(t.plaque, l), StyleLigne.GRAS)
        t.plaqueRemorque?.takeIf { it.isNotBlank() }?.let {
            codes += LigneRendue(TicketTexte.centre("+ remorque $it", l), StyleLigne.GRAS)
        }
        codes += TicketTexte.sep('-', l)
        codes += LigneRendue(TicketTexte.gaucheDroite("Engin", t.engin, l))
        codes += LigneRendue(TicketTexte.gaucheDroite("Entrée", t.entreeTexte, l))
        codes += LigneRendue(TicketTexte.gaucheDroite("Sortie", sortieTexte, l))
        codes += LigneRendue(TicketTexte.gaucheDroite("Resté", dureeTexte, l))
        t.tarifTexte?.let { codes += LigneRendue(TicketTexte.gaucheDroite("Tarif", it, l)) }
        if (!t.sansEncaissement) {
            val p = t.paye
            when {
                // sansPayer takes priority over a recorded payment, so a paid ticket marked
                // sansPayer still prints "SORTI SANS PAYER".
                sansPayer -> {
                    codes += TicketTexte.sep('-', l)
                    codes += LigneRendue(TicketTexte.centre("SORTI SANS PAYER", l), StyleLigne.GRAS)
                }

                p != null -> {
                    codes += TicketTexte.sep('-', l)
                    codes += LigneRendue(
                        TicketTexte.gaucheDroite("PAYÉ", "${TicketTexte.montant(p)}${t.deviseTexte}", l),
                        StyleLigne.GRAS
                    )
                }
            }
        }
        codes += TicketTexte.sep('-', l)
        t.pied.forEach { codes += LigneRendue(TicketTexte.centre(it, l), StyleLigne.PETIT) }
        // The default thanks line appears only when no footer lines are configured.
        if (t.pied.isEmpty()) codes += LigneRendue(TicketTexte.centre("Merci et a bientot", l))
        return codes
    }

    /** Capsule centrée : `+----+` / `| TEXTE |` / `+----+`. */
    fun cadre(texte: String, largeur: Int): List<LigneRendue> {
        val cellule = " $texte "
        // The +2 counts the two "|" borders. If the capsule is wider than the line, the bare text
        // is centred in bold instead. Example: "AB-1234" gives an 11-char capsule.
        if (cellule.length + 2 > largeur) {
            return listOf(LigneRendue(TicketTexte.centre(texte, largeur), StyleLigne.GRAS))
        }
        val trait = "+${"-".repeat(cellule.length)}+"
        return listOf(
            LigneRendue(TicketTexte.centre(trait, largeur), StyleLigne.GRAS),
            LigneRendue(TicketTexte.centre("|$cellule|", largeur), StyleLigne.GRAS),
            LigneRendue(TicketTexte.centre(trait, largeur), StyleLigne.GRAS)
        )
    }

    /**
     * **Ticket d'entrée** : « TICKET DE PARKING », numéro (· engin), capsule
     * PLAQUE (et remorque), entrée, montant payé ou « À PAYER À LA SORTIE »
     * avec le tarif, puis la consigne de garde.
     */
    fun rendre(t: TicketParking, format: FormatTicket = TicketTexte.FORMAT_58): List<LigneRendue> {
        val l = format.largeur
        val codes = mutableListOf<LigneRendue>()
        if (t.nomParking.isNotBlank()) codes += LigneRendue(TicketTexte.centre(t.nomParking, l), StyleLigne.GRAS)
        t.sousTitres.forEach { codes += LigneRendue(TicketTexte.centre(it, l), StyleLigne.PETIT) }
        codes += TicketTexte.sep('=', l)
        codes += LigneRendue(TicketTexte.centre("TICKET DE PARKING", l))
        // The vehicle is appended in upper case after a spaced dot. Nothing is appended when it is
        // blank.
        val dirEtEngin = t.engin.takeIf { it.isNotBlank() }?.let { "  ·  ${it.uppercase()}" }.orEmpty()
        codes += LigneRendue(TicketTexte.centre("N° ${t.numeroTexte}$dirEtEngin", l), StyleLigne.GRAS)
        codes += LigneRendue("")
        codes += cadre(t.plaque, l)
        // Plaque de la remorque, si renseignée.
        t.plaqueRemorque?.takeIf { it.isNotBlank() }?.let {
            codes += LigneRendue(TicketTexte.centre("+ remorque $it", l), StyleLigne.GRAS)
        }
        codes += LigneRendue("")
        codes += LigneRendue(TicketTexte.gaucheDroite("Entrée", t.entreeTexte, l))
        if (!t.sansEncaissement) {
            val p = t.paye
            if (p != null) {
                codes += TicketTexte.sep('-', l)
                codes += LigneRendue(
                    TicketTexte.gaucheDroite("PAYÉ", "${TicketTexte.montant(p)}${t.deviseTexte}", l),
                    StyleLigne.GRAS
                )
            } else {
                codes += TicketTexte.sep('-', l)
                codes += LigneRendue(TicketTexte.centre("À PAYER À LA SORTIE", l), StyleLigne.GRAS)
                // The tariff is printed only on the unpaid branch; a paid ticket shows only the
                // amount.
                t.tarifTexte?.takeIf { it.isNotBlank() }?.let {
                    codes += LigneRendue(TicketTexte.centre(it, l), StyleLigne.GRAS)
                }
            }
        }
        codes += TicketTexte.sep('-', l)
        codes += LigneRendue(TicketTexte.centre("Gardez ce ticket pour sortir.", l))
        if (t.avecCasques) {
            codes += LigneRendue(TicketTexte.centre("Emportez vos casques.", l))
        }
        return codes
    }

    /**
     * rendre prints no footer; rendreEntier appends this one. An empty footer yields no separator
     * either.
     */
    fun pied(t: TicketParking, format: FormatTicket = TicketTexte.FORMAT_58): List<LigneRendue> {
        if (t.pied.isEmpty()) return emptyList()
        val l = format.largeur
        return listOf(TicketTexte.sep('-', l)) +
            t.pied.map { LigneRendue(TicketTexte.centre(it, l), StyleLigne.PETIT) }
    }

    fun rendreEntier(t: TicketParking, format: FormatTicket = TicketTexte.FORMAT_58): List<LigneRendue> =
        rendre(t, format) + pied(t, format)

}
