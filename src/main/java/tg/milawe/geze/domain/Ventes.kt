package tg.milawe.geze.domain

/** Remise en valeur pour un pourcentage du sous-total, plafonnée au sous-total. */
fun remiseDepuisPourcent(sousTotal: Long, pourcent: Int): Long =
    if (pourcent > 0 && sousTotal > 0) (pourcent * sousTotal / 100).coerceAtMost(sousTotal) else 0

/** Remise retenue pour le panier : le pourcentage prime, sinon la remise bornée au sous-total. */
fun remiseApresPanier(sousTotal: Long, remise: Long, remisePourcent: Int?): Long =
    if (remisePourcent != null) remiseDepuisPourcent(sousTotal, remisePourcent)
    else remise.coerceIn(0, sousTotal.coerceAtLeast(0))

/**
 * La **logique pure** des ventes : numérotation et libellé, liens vente ↔ opération ↔ dette, ticket
 * imprimable, annulation, grâce, passage à crédit et préparation d'une vente.
 *
 * Une vente crée au plus deux écritures :
 *
 * - **l'encaissement** devient l'entrée de caisse, libellée `Vente N° 0042`, rattachée à la vente ;
 * - **le solde impayé** devient une dette `On me doit`, libellée le même `Vente N° 0042`.
 *
 * Le lien vente↔opération passe par `operationId`, le lien vente↔dette par ce libellé.
 */
object Ventes {

    /** L'auteur noté sur une annulation quand aucun n'est donné. */
    const val PAR_LE_PATRON = "patron"

    /** Le numéro affiché d'une vente : `0042`, ou `FAC-0042` avec un préfixe. */
    fun numeroTexte(numero: Int, prefixe: String?): String {
        // Pads to at least four digits: 42 becomes "0042", and 12345 stays "12345".
        val chiffres = numero.toString().padStart(4, '0')
        // A blank prefix counts as none.
        val code = prefixe?.trim().orEmpty()
        return if (code.isEmpty()) chiffres else "$code-$chiffres"
    }

    /**
     * Le libellé affiché d'une vente : « Vente N° 0042 ». L'entrée de caisse et la dette nées d'une
     * vente portent ce libellé comme `motif` : c'est la liaison qui les rattache à la vente.
     */
    fun libelle(numero: Int, prefixe: String?): String =
        "Vente N° ${numeroTexte(numero, prefixe)}"

    /**
     * Reconnaît un n° **tapé** : `0042`, `42` ou `A-0042` (espaces et tirets ignorés, une lettre de
     * préfixe au plus). `null` si la saisie n'est rien de tout cela.
     */
    fun numeroDemande(saisie: String): NumeroTicket? {
        // Spaces and dashes are removed everywhere, so "A - 00 42" becomes "A0042". Only the ASCII
        // space is removed inside the text.
        val nu = saisie.trim().replace(" ", "").replace("-", "")
        if (nu.isEmpty()) return null
        // Letters are taken only from the start: "AB42" is refused here, and "4A2" fails the digit
        // check.
        val code = nu.takeWhile { it.isLetter() }
        if (code.length > 1) return null
        val chiffres = nu.drop(code.length)
        if (chiffres.isEmpty() || chiffres.any { !it.isDigit() }) return null
        // toIntOrNull returns null on overflow, so an overly long number is refused rather than
        // throwing.
        val numero = chiffres.toIntOrNull() ?: return null
        // "0000" parses to 0 and is refused, since numbers start at 1.
        if (numero <= 0) return null
        return NumeroTicket(code.ifEmpty { null }, numero)
    }

    /** Le filtre posé sur une vente : le n° (affiché OU brut) ou le client. Une saisie vide garde tout. */
    fun ticketCorrespond(numero: Int, prefixe: String?, client: String?, saisie: String): Boolean {
        val requete = Normalisation.normaliser(saisie)
        if (requete.isEmpty()) return true
        val nombres = Normalisation.normaliser(numeroTexte(numero, prefixe))
        // "42" matches both the displayed "0042" and the raw number. The raw number is compared
        // without normalisation.
        return nombres.contains(requete) ||
            numero.toString().contains(requete) ||
            Normalisation.normaliser(client.orEmpty()).contains(requete)
    }

    /** Cette vente a-t-elle au moins une ligne vivante derrière elle ? */
    fun lignesArrivees(vente: Vente, lignes: List<LigneVente>): Boolean =
        lignes.any { it.venteId == vente.id && it.supprimeLe == null }

    /** La dette qu'une vente a reconnue (le libellé de vente la donne, structurellement). */
    fun detteDe(vente: Vente, dettes: List<Dette>): Dette? = dettes.firstOrNull {
        // The link to a sale is plain string equality on the label, so changing `libelle` or a
        // sale's number or prefix cuts it off from its existing debts. When several debts match,
        // the first one wins.
        it.supprimeLe == null && it.sens == SensDette.ON_ME_DOIT && it.motif == libelle(vente.numero, vente.prefixe)
    }

    /** Une dette `On me doit` est « née d'une vente » si son motif est le libellé d'une vente vivante. */
    fun estNeeDUneVente(dette: Dette, ventes: List<Vente>): Boolean =
        dette.motif != null && dette.sens == SensDette.ON_ME_DOIT &&
            ventes.any { it.supprimeLe == null && libelle(it.numero, it.prefixe) == dette.motif }

    /**
     * La vente dont cette dette est la trace — le miroir de [detteDe]. `null` si la dette ne naît
     * d'aucune vente (un crédit comptoir, une dette sans motif).
     */
    fun venteDeDette(dette: Dette, ventes: List<Vente>): Vente? {
        if (dette.sens != SensDette.ON_ME_DOIT) return null
        val motif = dette.motif ?: return null
        return ventes.firstOrNull { it.supprimeLe == null && libelle(it.numero, it.prefixe) == motif }
    }

    /** La vente vivante qu'a laissée cet encaissement. */
    fun venteDe(operation: Operation, ventes: List<Vente>): Vente? =
        ventes.firstOrNull { it.operationId == operation.id && it.supprimeLe == null }

    /**
     * Le client d'une vente — celui de son encaissement vivant ou, pour une vente 100 % à crédit,
     * celui de sa dette.
     */
    fun clientDe(
        vente: Vente,
        operations: List<Operation>,
        dettes: List<Dette>,
        personnes: List<Personne>,
    ): Personne? = porteur(
        vente.operationId?.let { id -> operations.firstOrNull { it.id == id && it.supprimeLe == null } },
        detteDe(vente, dettes),
        personnes,
    )

    /**
     * Le vendeur d'une vente : l'auteur de la vente, sinon celui de son encaissement — son nom si la
     * fiche le connaît, l'identifiant brut en repli. [patron] quand l'encaissement n'a pas d'auteur ;
     * `null` quand la vente n'a pas d'encaissement vivant.
     */
    fun vendeurDe(vente: Vente, operations: List<Operation>, operateurs: Map<String, String>, patron: String = PATRON): String? {
        // The sale's own author wins even without a live encaissement. A blank or unknown name
        // falls back to the raw id.
        if (!vente.modifiePar.isNullOrBlank()) return operateurs[vente.modifiePar].orEmpty().ifBlank { vente.modifiePar }
        val encaissement = operations.firstOrNull { it.id == vente.operationId && it.supprimeLe == null }
        if (encaissement != null && !encaissement.modifiePar.isNullOrBlank())
            return operateurs[encaissement.modifiePar].orEmpty().ifBlank { encaissement.modifiePar }
        // The patron is named only when a live encaissement has no author. Otherwise the result is
        // null.
        return encaissement?.let { patron }
    }

    /** Le nom affiché par défaut pour le propriétaire de la boutique. */
    const val PATRON = "Patron"

    /**
     * Qui a servi : l'auteur de la vente, sinon celui de l'opération, par le nom que la fiche lui
     * connaît (`null` si elle ne le nomme pas). [patron] quand l'opération n'a pas d'auteur ; `null`
     * sans opération.
     */
    fun serviPar(vente: Vente, operation: Operation?, operateurs: Map<String, String>, patron: String): String? {
        // Unlike vendeurDe, an author the map does not name gives null, not the raw id. The
        // operation's deletion state is not checked here.
        val porteur = vente.modifiePar.takeIf { !it.isNullOrBlank() } ?: operation?.modifiePar.takeIf { !it.isNullOrBlank() }
        return when {
            porteur != null -> operateurs[porteur]?.takeIf { it.isNotBlank() }
            operation != null -> patron
            else -> null
        }
    }

    /**
     * L'identifiant de l'auteur de la vente, sinon de son encaissement vivant — ni nom ni repli sur
     * le patron.
     */
    fun vendeurIdDe(vente: Vente, operations: List<Operation>): String? {
        vente.modifiePar.takeIf { !it.isNullOrBlank() }?.let { return it }
        val encaissement = operations.firstOrNull { it.id == vente.operationId && it.supprimeLe == null }
        return encaissement?.modifiePar.takeIf { !it.isNullOrBlank() }
    }

    /** Le miroir de [vendeurIdDe], sur des opérations indexées par id. */
    fun vendeurIdDe(vente: Vente, operationsParId: Map<String, Operation>): String? {
        // The map is used as given: deleted operations in it are not filtered out.
        vente.modifiePar.takeIf { !it.isNullOrBlank() }?.let { return it }
        return vente.operationId?.let { operationsParId[it] }?.modifiePar.takeIf { !it.isNullOrBlank() }
    }

    /**
     * Le nom du patron : celui du plus ancien opérateur actif ayant tous les droits, sinon le nom du
     * profil, sinon [PATRON].
     */
    fun nomDuPatron(equipe: List<Operateur>, nomProfil: String): String =
        Equipe.actifs(equipe)
            .filter { Equipe.aTousLesDroits(it) }
            .minByOrNull { it.creeLe }
            ?.nom?.trim()?.takeIf { it.isNotEmpty() }
            ?: nomProfil.trim().ifEmpty { PATRON }

    private fun porteur(operation: Operation?, dette: Dette?, personnes: List<Personne>): Personne? =
        idClient(operation, dette)?.let { id -> personnes.firstOrNull { it.id == id } }

    /**
     * The encaissement's client takes priority over the debt's. The debt only names the client for
     * a sale made fully on credit.
     */
    private fun idClient(operation: Operation?, dette: Dette?): String? =
        operation?.personneId ?: dette?.personneId

    /**
     * Les ventes vivantes groupées par identifiant de client — la même règle que [clientDe], en un
     * passage. Une vente sans client n'a pas de clé.
     */
    fun ventesParClient(ventes: List<Vente>, operations: List<Operation>, dettes: List<Dette>): Map<String, List<Vente>> {
        // With several live debts sharing one motif, associateBy keeps the last one, while detteDe
        // keeps the first.
        val operationsVivantes = operations.filter { it.supprimeLe == null }.associateBy { it.id }
        val dettesVivantes = dettes
            .filter { it.supprimeLe == null && it.sens == SensDette.ON_ME_DOIT && it.motif != null }
            .associateBy { it.motif }
        // Deleted sales and sales with no client on either side are dropped by mapNotNull, so they
        // have no key.
        return ventes.filter { it.supprimeLe == null }.mapNotNull { vente ->
            val client = idClient(
                vente.operationId?.let { operationsVivantes[it] },
                dettesVivantes[libelle(vente.numero, vente.prefixe)],
            )?.let { it to vente }
            client
        }.groupBy({ it.first }, { it.second })
    }

    /**
     * Le ticket imprimable d'une vente.
     *
     * - les LIGNES sont celles de la vente, `supprimeLe == null`, triées par création ;
     * - les lignes rendues sortent de la liste et reviennent, en négatif, sous leur retour ;
     * - le net n'existe qu'avec une dette : total moins remise si elle est soldée, sinon le montant
     *   encaissé ;
     * - l'échéance ne sort que pour un crédit non soldé ;
     * - au plus deux sous-titres, les textes vides sont écartés.
     */
    fun ticket(
        vente: Vente,
        lignes: List<LigneVente>,
        operation: Operation?,
        dette: Dette?,
        personnes: List<Personne>,
        nomBoutique: String,
        sousTitres: List<String> = emptyList(),
        pied: List<String>,
        dateTexte: String,
        echeanceTexte: String?,
        serviPar: String? = null,
        soldee: Boolean = false,
        dateDuRetour: ((Long) -> String)? = null,
    ): TicketVente {
        fun propre(s: String?): String? = s?.trim()?.ifBlank { null }

        // Sorting by id as well keeps the order stable when lines share a creation time.
        val aLaFacture = lignes.filter { it.venteId == vente.id && it.supprimeLe == null }
            .sortedWith(compareBy({ it.creeLe }, { it.id }))
        val client = porteur(operation, dette, personnes)
        val vendues = aLaFacture.filter { !Retours.estLigneRendue(it) }
            .map { LigneTicket(it.designation, it.quantite, it.prixUnitaire) }
        val rendus = Retours.retours(vente, aLaFacture).map { retour ->
            RenduTicket(
                dateDuRetour?.invoke(retour.quand),
                retour.lignes.map { LigneTicket(it.designation, -it.quantite, it.prixUnitaire) },
            )
        }
        // Net appears only when there is a debt. When settled, it is recomputed from the lines.
        // Otherwise it is the amount received, or 0 with no encaissement.
        val net = when {
            dette == null -> null
            // This sums every live line, returned ones included. Example: 3 × 500 with remise 200
            // gives 1300.
            soldee -> aLaFacture.sumOf { it.quantite * it.prixUnitaire } - vente.remise
            else -> operation?.montant ?: 0L
        }
        // Arguments are positional and must follow the TicketVente constructor order. Blank
        // sub-titles are dropped before take(2), so they use no slot.
        return TicketVente(
            nomBoutique.trim(),
            sousTitres.mapNotNull { propre(it) }.take(2),
            numeroTexte(vente.numero, vente.prefixe),
            dateTexte,
            propre(serviPar),
            vendues,
            vente.remise,
            vente.remisePourcent,
            net,
            propre(client?.nom),
            propre(client?.telephone),
            if (dette != null && !soldee) propre(echeanceTexte) else null,
            pied.mapNotNull { propre(it) },
            // Pas d'entrée payée par un moyen : ni moyen ni montant reçu.
            moyen = operation?.moyen?.court,
            payeParMoyen = operation?.takeIf { it.moyen != null }?.montant,
            rendus = rendus,
        )
    }

    // ────────────────────────── ANNULATION ──────────────────────────

    /**
     * Le plan d'annulation d'une vente. Refusée si la vente est déjà annulée, si des articles ont déjà
     * été rendus, ou si son crédit a commencé à être remboursé. Sinon, les lignes vivantes sont
     * annulées et leurs articles reviennent au stock.
     */
    fun annuler(
        vente: Vente,
        lignes: List<LigneVente>,
        operations: List<Operation>,
        dettes: List<Dette>,
        articles: List<Article>,
        maintenant: Long,
        par: String,
    ): ResultatAnnulation {
        // Refusals are checked in order: already cancelled, then returns, then repayments.
        if (vente.supprimeLe != null) return ResultatAnnulation.Refusee(RefusAnnulation.DEJA_ANNULEE)
        if (Retours.aDesRetours(vente, lignes)) {
            return ResultatAnnulation.Refusee(RefusAnnulation.DEJA_RENDU)
        }
        val dette = detteDe(vente, dettes)
        // Any repayment at all, even a partial one, blocks the cancellation.
        if (dette != null && Calculs.rembourse(dette, operations) > 0L) {
            return ResultatAnnulation.Refusee(RefusAnnulation.CREDIT_ENTAME)
        }
        val lignesVente = lignes.filter { it.venteId == vente.id && it.supprimeLe == null }
        // Quantité vendue par article, à rendre au stock.
        val quantites = lignesVente.filter { it.articleId != null }
            .groupBy { it.articleId!! }
            .mapValues { (_, parArticle) -> parArticle.sumOf { it.quantite } }
        // Deleted articles are not restocked. Example: two lines of the same article, 2 and 3,
        // give +5.
        val restockes = articles.filter { it.supprimeLe == null && quantites.containsKey(it.id) }
            .map { it.copy(stock = it.stock + (quantites[it.id] ?: 0)) }
        // A blank author is recorded as PAR_LE_PATRON.
        return ResultatAnnulation.Prete(
            vente.id,
            lignesVente.map { it.id },
            vente.operationId,
            dette?.id,
            restockes,
            par.ifBlank { PAR_LE_PATRON },
        )
    }

    /**
     * Abandonne le reste dû d'une dette née d'une vente : il s'ajoute à la remise et à la grâce de la
     * vente, et la dette est ramenée à ce qui a déjà été payé.
     */
    fun gracier(
        dette: Dette,
        ventes: List<Vente>,
        operations: List<Operation>,
        maintenant: Long,
        par: String? = null,
    ): ResultatGrace {
        // Only debts whose label matches a live sale can be forgiven.
        val vente = venteDeDette(dette, ventes) ?: return ResultatGrace.Refusee(RefusGrace.PAS_UNE_VENTE)
        val restant = Calculs.restant(dette, operations)
        if (restant <= 0L) return ResultatGrace.Refusee(RefusGrace.RIEN_A_GRACIER)
        // Example: remise 100 and restant 400 give remise 500 and gracie +400, and montantInitial
        // drops by exactly 400. The percentage is cleared because the remise is no longer derived
        // from it.
        return ResultatGrace.Prete(
            vente.copy(
                remise = vente.remise + restant,
                remisePourcent = null,
                remisePar = if (vente.remise > 0L) vente.remisePar else par,
                modifieLe = maintenant,
                gracie = vente.gracie + restant,
                graciePar = par,
                gracieLe = maintenant,
            ),
            dette.copy(montantInitial = dette.montantInitial - restant, modifieLe = maintenant),
            restant,
        )
    }

    /**
     * Fait passer à crédit une vente encaissée : l'encaissement est ramené à ce qui est payé
     * maintenant (ou retiré si rien ne l'est), et le reste devient une dette du client. Refusé si le
     * service de caisse de l'encaissement est déjà fermé.
     */
    fun passerACredit(
        vente: Vente,
        operation: Operation?,
        dettes: List<Dette>,
        services: List<ServiceCaisse>,
        clientId: String?,
        payeMaintenant: Long,
        echeanceMillis: Long?,
        rappels: Set<Int>,
        maintenant: Long,
        genId: () -> String,
    ): ResultatPassage {
        if (vente.supprimeLe != null) return ResultatPassage.Refusee(RefusPassage.ANNULEE)
        if (detteDe(vente, dettes) != null) return ResultatPassage.Refusee(RefusPassage.DEJA_A_CREDIT)
        // The operation must be this sale's own live encaissement, with a positive amount.
        val encaissement = operation
            ?.takeIf { it.id == vente.operationId && it.supprimeLe == null && it.montant > 0L }
            ?: return ResultatPassage.Refusee(RefusPassage.SANS_ENCAISSEMENT)
        if (clientId == null) return ResultatPassage.Refusee(RefusPassage.SANS_CLIENT)
        // Paying the whole amount passes this check but is refused just below as TOUT_PAYE.
        if (payeMaintenant < 0L || payeMaintenant > encaissement.montant) {
            return ResultatPassage.Refusee(RefusPassage.PAYE_TROP)
        }
        // Example: encaissement 5000 and payeMaintenant 2000 leave the entry at 2000 and create a
        // debt of 3000 for the client.
        val reste = encaissement.montant - payeMaintenant
        if (reste == 0L) return ResultatPassage.Refusee(RefusPassage.TOUT_PAYE)
        // Only a closed service blocks, and only if the entry's date falls inside its window, with
        // both ends included. An open service (fermeLe null) never blocks.
        val caisseFermee = services.any { service ->
            val fermeLe = service.fermeLe
            service.supprimeLe == null && service.compteId == encaissement.compteId && fermeLe != null &&
                service.ouvertLe <= encaissement.dateMillis && encaissement.dateMillis <= fermeLe
        }
        if (caisseFermee) return ResultatPassage.Refusee(RefusPassage.CAISSE_FERMEE)
        // When nothing is paid now, the encaissement is soft-deleted, and the sale must then lose
        // its operationId (see venteModifiee) or it would point at a deleted entry.
        val operationModifiee = if (payeMaintenant > 0L) {
            encaissement.copy(montant = payeMaintenant, personneId = clientId, modifieLe = maintenant)
        } else {
            encaissement.copy(modifieLe = maintenant, supprimeLe = maintenant)
        }
        // The debt is dated from the sale (vente.creeLe), not from now. Reminders are kept only
        // when there is an échéance.
        val dette = Dette(
            genId(),
            SensDette.ON_ME_DOIT,
            reste,
            clientId,
            encaissement.compteId,
            libelle(vente.numero, vente.prefixe),
            echeanceMillis,
            echeanceMillis != null && rappels.isNotEmpty(),
            if (echeanceMillis != null) rappels else emptySet(),
            vente.creeLe,
            maintenant,
            maintenant,
        )
        val venteModifiee = vente.copy(
            operationId = if (payeMaintenant > 0L) encaissement.id else null,
            modifieLe = maintenant,
        )
        return ResultatPassage.Prete(venteModifiee, operationModifiee, dette, reste)
    }

    /**
     * Valide un brouillon et prépare les écritures d'une vente : la vente, ses lignes, l'entrée de
     * caisse de l'encaissé, la dette du reste et les articles déstockés.
     */
    fun preparer(
        brouillon: BrouillonVente,
        numero: Int,
        prefixe: String?,
        articles: List<Article>,
        maintenant: Long,
        genId: () -> String,
    ): ResultatVente {
        // The checks run in this order, so the first failing rule gives the refusal.
        if (brouillon.lignes.isEmpty()) return ResultatVente.Refusee(RefusVente.SANS_LIGNE)
        if (brouillon.lignes.any { it.designation.isBlank() }) return ResultatVente.Refusee(RefusVente.DESIGNATION_VIDE)
        if (brouillon.lignes.any { it.quantite <= 0 }) return ResultatVente.Refusee(RefusVente.QUANTITE_INVALIDE)
        if (brouillon.lignes.any { it.prixUnitaire < 0L }) return ResultatVente.Refusee(RefusVente.PRIX_INVALIDE)
        val total = brouillon.lignes.sumOf { it.total }
        // The remise must stay within 0..total. Example: total 1000 and remise 150 give a net of
        // 850.
        if (brouillon.remise < 0L || brouillon.remise > total) {
            return ResultatVente.Refusee(RefusVente.REMISE_TROP_GRANDE)
        }
        val net = total - brouillon.remise
        if (brouillon.encaisse < 0L || brouillon.encaisse > net) {
            return ResultatVente.Refusee(RefusVente.ENCAISSE_TROP_GRAND)
        }
        val credit = net - brouillon.encaisse
        // Any unpaid amount needs a client to owe it.
        if (credit > 0L && brouillon.clientId == null) return ResultatVente.Refusee(RefusVente.CREDIT_SANS_CLIENT)
        // An échéance without credit is refused, not ignored.
        if (credit == 0L && brouillon.echeanceMillis != null) {
            return ResultatVente.Refusee(RefusVente.ECHEANCE_SANS_CREDIT)
        }
        val venteId = genId()
        // With nothing received, no cash entry exists, and the sale is fully on credit.
        val operation = if (brouillon.encaisse > 0L) {
            Operation(
                id = genId(),
                compteId = brouillon.compteId,
                type = TypeOperation.ENTREE,
                montant = brouillon.encaisse,
                designation = libelle(numero, prefixe),
                personneId = brouillon.clientId,
                dateMillis = maintenant,
                creeLe = maintenant,
                modifieLe = maintenant,
                modifiePar = brouillon.operateurId,
                moyen = MoyenPaiement.lire(MoyenPaiement.enBase(brouillon.moyen)),
            )
        } else {
            null
        }
        val dette = if (credit > 0L) {
            Dette(
                genId(),
                SensDette.ON_ME_DOIT,
                credit,
                brouillon.clientId,
                brouillon.compteId,
                libelle(numero, prefixe),
                brouillon.echeanceMillis,
                brouillon.echeanceMillis != null && brouillon.rappels.isNotEmpty(),
                if (brouillon.echeanceMillis != null) brouillon.rappels else emptySet(),
                maintenant,
                maintenant,
                maintenant,
            )
        } else {
            null
        }
        val lignesVente = brouillon.lignes.map {
            LigneVente(
                genId(),
                venteId,
                it.designation.trim(),
                it.quantite,
                it.prixUnitaire,
                it.articleId,
                maintenant,
                maintenant,
            )
        }
        // Quantité vendue par article, à retirer du stock.
        val quantites = brouillon.lignes.filter { it.articleId != null }
            .groupBy { it.articleId!! }
            .mapValues { (_, parArticle) -> parArticle.sumOf { it.quantite } }
        // Articles absent from the list are left untouched. The same article across several lines
        // is removed once, by its summed quantity.
        val destockes = articles.filter { quantites.containsKey(it.id) }
            .map { it.copy(stock = it.stock - (quantites[it.id] ?: 0)) }
        // The operator is credited with the remise only when there is one. With no remise,
        // remisePar stays null.
        val remisePar = if (brouillon.remise > 0L) brouillon.remisePar ?: brouillon.operateurId else null
        val vente = Vente(
            venteId,
            numero,
            prefixe,
            operation?.id,
            brouillon.remise,
            brouillon.remisePourcent,
            brouillon.operateurId,
            remisePar,
            maintenant,
            maintenant,
        )
        return ResultatVente.Prete(vente, lignesVente, operation, dette, destockes)
    }
}
