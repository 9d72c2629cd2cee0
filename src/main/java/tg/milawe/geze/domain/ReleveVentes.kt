package tg.milawe.geze.domain

import kotlinx.datetime.LocalDate

/**
 * La vue des ventes : à quoi correspond chaque vente, par quoi elle a été payée,
 * ce qui reste à collecter. C’est ce que montre « Mes ventes » et ce que le bilan
 * chiffre sur la période.
 */
object ReleveVentes {

    /**
     * Le relevé de toutes les ventes, à plat. [noms] donne le nom de chaque
     * personne par son identifiant ; [patron] est le nom affiché pour le patron et
     * le repli quand personne n’est noté. Le relevé est trié de la vente la plus
     * récente à la plus ancienne.
     */
    fun de(
        ventes: List<Vente>,
        lignes: List<LigneVente>,
        operations: List<Operation>,
        dettes: List<Dette>,
        personnes: List<Personne>,
        noms: Map<String, String>,
        patron: String,
    ): List<VenteDuReleve> {
        // Deleted operations count neither as repayments nor as return outflows.
        val actives = operations.filter { it.supprimeLe == null }
        // Ce qui a été remboursé pour chaque dette.
        val remboursements = Calculs.remboursementsParDette(actives)
        // Les remboursements reçus par un autre moyen que les espèces, par dette.
        val recus = actives.filter {
            // Repayments with no method, or paid in cash, are left out. Only non-cash methods are
            // tracked by method.
            it.roleDette == RoleDette.REMBOURSEMENT && it.detteId != null &&
                it.moyen != null && it.moyen != MoyenPaiement.ESPECES
        }.groupBy { it.detteId!! }
        // Les opérations par identifiant, pour retrouver celle que porte une vente.
        val operationsParId = operations.associateBy { it.id }
        // Les lignes regroupées une fois : le relevé va retrouver celles de chaque vente.
        val lignesParVente = lignes.groupBy { it.venteId }
        // Les sorties inscrites lors d’un retour, regroupées par leur désignation.
        val sortiesRetours = actives.filter(Retours::estSortieDeRetour).groupBy { it.designation }
        // Les dettes qu’on me doit, regroupées par leur motif : le libellé de la vente.
        val detteDeVenteParMotif = dettes
            .filter { it.sens == SensDette.ON_ME_DOIT && it.motif != null }
            .groupBy { it.motif!! }

        // Newest first. Sales created at the same instant are ordered by the higher number first.
        return ventes
            .sortedWith(compareByDescending<Vente> { it.creeLe }.thenByDescending { it.numero })
            .map { vente ->
                val annulee = vente.supprimeLe != null
                // A debt belongs to a sale only through its reason, which must equal this label
                // exactly.
                val libelleDette = Ventes.libelle(vente.numero, vente.prefixe)
                // This lookup uses every operation, deleted ones included, so a cancelled sale
                // still finds the operation it carried.
                val operation = vente.operationId?.let(operationsParId::get)
                    ?.let { if (annulee) it.copy(supprimeLe = null) else it }
                // For a cancelled sale, the operation and debts are passed on as if not deleted.
                // The client and seller lookups then see the same records as for a live sale.
                val dettesDeVente = detteDeVenteParMotif[libelleDette].orEmpty()
                    .let { if (annulee) it.map { d -> d.copy(supprimeLe = null) } else it }
                val lignesVente = lignesParVente[vente.id].orEmpty()
                // A cancelled sale keeps all its lines, deleted ones included, so its total still
                // shows what was sold. A live sale keeps only the lines that are not deleted.
                val lignesActives = lignesVente.filter { annulee || it.supprimeLe == null }
                // Les retours se déduisent des lignes de la vente.
                val retours = Retours.retours(vente, lignesActives)
                val total = Chiffres.totalVente(lignesActives, vente.remise)
                // La dette de la vente, si elle a été encaissée à crédit et n’est pas annulée.
                val dette = if (annulee) null else Ventes.detteDe(vente, dettesDeVente)
                // Ce qui reste dû sur cette vente.
                val reste = dette
                    ?.let { Calculs.restant(it, remboursements).coerceAtMost(total) } ?: 0L

                // On remonte à l’encaissement et aux remboursements rattachés, puis on
                // cumule par moyen.
                val parMoyen = if (annulee) {
                    // A cancelled sale reports no payment by method, so its non-cash sum is zero.
                    emptyMap()
                } else {
                    // L’encaissement initial, s’il n’est pas en espèces, puis les
                    // remboursements de la dette.
                    val encaisseInitial = listOfNotNull(
                        operation?.let { op ->
                            val moyen = op.moyen
                            if (moyen == null || moyen == MoyenPaiement.ESPECES) null else {
                                moyen to op.montant
                            }
                        }
                    )
                    // The sale's own non-cash payment comes first, then the non-cash repayments of
                    // its debt in list order. The amounts are split in that order, so earlier
                    // money is used up first.
                    val recusDeCetteVente = encaisseInitial + dette
                        ?.let { d -> recus[d.id].orEmpty().map { (it.moyen!!) to it.montant } }
                        .orEmpty()
                    // Ce qui a été encaissé se répartit entre les moyens dans l’ordre
                    // où l’argent est arrivé.
                    var montantAReclasser = total - reste
                    // The map keeps insertion order, so the methods come out in the order the
                    // money arrived.
                    val partsEncaissees = linkedMapOf<MoyenPaiement, Long>()
                    recusDeCetteVente.forEach { (moyen, montant) ->
                        val pris = minOf(montant, montantAReclasser)
                        // Once the collected amount is used up, later payments add nothing. A zero
                        // or negative amount is skipped too.
                        if (pris > 0) {
                            partsEncaissees[moyen] = partsEncaissees.getOrElse(moyen) { 0L } + pris
                            montantAReclasser -= pris
                        }
                    }
                    partsEncaissees
                }

                // La vente avec son opération : le client et le vendeur s'y retrouvent, un comptant comme un crédit.
                val quel = Ventes.clientDe(vente, listOfNotNull(operation), dettesDeVente, personnes)
                VenteDuReleve(
                    venteId = vente.id,
                    numero = vente.numero,
                    prefixe = vente.prefixe,
                    creeLe = vente.creeLe,
                    clientId = quel?.id,
                    client = quel?.nom,
                    lignes = lignesActives,
                    // Le sous-total, avant remise.
                    sousTotal = lignesActives.sumOf { it.quantite * it.prixUnitaire },
                    // La remise portée par la vente.
                    remise = vente.remise,
                    remisePourcent = vente.remisePourcent,
                    // Et qui l’a consentie.
                    remisePar = qui(vente, noms, patron),
                    vendeur = Ventes.vendeurDe(
                        vente,
                        listOfNotNull(operation),
                        noms,
                        patron,
                    ),
                    total = total,
                    // Ce qui a été réellement encaissé : le total moins ce qui reste dû.
                    encaisse = if (annulee) 0L else total - reste,
                    reste = reste,
                    annuleeLe = vente.supprimeLe,
                    moyen = operation?.moyen,
                    // La somme des parts encaissées par un autre moyen que les espèces.
                    horsBillets = parMoyen.values.sum(),
                    // Ce que la vente a touché, moyen par moyen.
                    parMoyen = parMoyen,
                    // Par qui elle a été annulée.
                    annulePar = if (annulee) annuleur(vente, noms, patron) else null,
                    gracie = vente.gracie,
                    graciePar = if (vente.gracie > 0L) {
                        // The id is shown as the person's name. A missing or blank name shows the
                        // raw id, and no id at all means the owner.
                        vente.graciePar?.let { uid -> noms[uid]?.takeIf { it.isNotBlank() } ?: uid } ?: patron
                    } else {
                        null
                    },
                    gracieLe = vente.gracieLe?.takeIf { vente.gracie > 0L },
                    // La valeur de la marchandise rendue.
                    valeurRendue = retours.sumOf { it.valeur },
                    // Le montant des sorties inscrites pour ces retours.
                    renduEnArgent = sortiesRetours[Retours.motif(vente)].orEmpty().sumOf { it.montant },
                    retours = retours.map { retour ->
                        val auteur = retour.par?.let { uid ->
                            if (uid == "patron") patron else noms[uid]?.takeIf { it.isNotBlank() } ?: uid
                        }
                        RetourDuReleve(retour.quand, auteur, retour.lignes)
                    },
                )
            }
    }

    /**
     * Qui a annulé la vente, ou rien si personne n’est noté.
     */
    private fun annuleur(v: Vente, noms: Map<String, String>, patron: String): String? {
        val par = v.annulePar ?: return null
        // The "patron" token stands for the owner's display name. An unknown or blank name falls
        // back to the raw id.
        return if (par == "patron") patron else noms[par]?.takeIf { it.isNotBlank() } ?: par
    }

    /**
     * Qui a consenti la remise, ou rien s’il ne reste aucune remise une fois la
     * grâce déduite.
     */
    private fun qui(v: Vente, noms: Map<String, String>, patron: String): String? {
        // The discount is taken net of the forgiven amount. With a discount of 500 and 500
        // forgiven, no one is credited with it.
        if (v.remise - v.gracie <= 0) return null
        // Sans auteur noté, la remise revient au patron.
        val par = v.remisePar?.takeIf { it.isNotBlank() } ?: return patron
        return noms[par]?.takeIf { it.isNotBlank() } ?: par
    }


    /**
     * La ligne du reçu et du relevé qui dit par quoi l’argent est passé :
     * « espèces », ou « espèces · Flooz » quand un autre moyen s’y ajoute.
     */
    fun payeAvec(v: VenteDuReleve): String = parts(v).joinToString(" · ") { mot(it.first) }

    /** Le partage en { moyen, montant }, les espèces en tête. */
    fun parts(v: VenteDuReleve): List<Pair<MoyenPaiement, Long>> = buildList {
        // Les espèces d’abord, puis les autres moyens dans l’ordre de l’énumération.
        if (v.especes > 0L) add(MoyenPaiement.ESPECES to v.especes)
        // Sorting by enum position gives the same order whatever order the map was filled in.
        v.parMoyen.entries.sortedBy { it.key.ordinal }.forEach { add(it.key to it.value) }
    }

    /** Le nom du moyen ; « espèces » pour les espèces. */
    fun mot(m: MoyenPaiement): String = if (m == MoyenPaiement.ESPECES) "espèces" else m.nom

    /**
     * La part du relevé qui tombe dans une plage de dates. Une plage ouverte rend
     * le relevé entier.
     *
     * [jourDe] donne le jour d’un instant en millisecondes.
     */
    fun surLaPeriode(
        releve: List<VenteDuReleve>,
        plage: PlageDates,
        jourDe: (Long) -> LocalDate,
    ): List<VenteDuReleve> =
        if (plage.estOuverte) releve
        else releve.filter { plage.contient(jourDe(it.creeLe)) }

    /**
     * Le filtre de la liste « Mes ventes » : garde ou écarte une vente du relevé.
     */
    fun garde(v: VenteDuReleve, filtre: FiltreVentes): Boolean = when (filtre) {
        FiltreVentes.TOUT -> true
        // Cancelled sales never show among credit or discounted sales.
        FiltreVentes.A_CREDIT -> !v.annulee && v.reste > 0
        FiltreVentes.REMISEES -> !v.annulee && v.remise > 0
        FiltreVentes.ANNULEES -> v.annulee
    }

    /**
     * Cherche dans le relevé : un numéro de vente, le nom du client ou une désignation.
     *
     * Si la saisie désigne un ticket qui existe, seuls les tickets désignés sont
     * rendus ; sinon la recherche porte sur le ticket, le client et les désignations.
     */
    fun chercher(releve: List<VenteDuReleve>, saisie: String): List<VenteDuReleve> {
        val q = Normalisation.normaliser(saisie)
        // A query that normalises to nothing leaves the statement unfiltered.
        if (q.isEmpty()) return releve
        val ticket = Ventes.numeroDemande(saisie)
        // An exact ticket match wins only when it finds something. Otherwise the broad search
        // runs.
        if (ticket != null) {
            val exact = releve.filter { ticket.designe(it.numero, it.prefixe) }
            if (exact.isNotEmpty()) return exact
        }
        return releve.filter { v ->
            Ventes.ticketCorrespond(v.numero, v.prefixe, v.client, saisie) ||
                v.lignes.any { Normalisation.normaliser(it.designation).contains(q) }
        }
    }

    /** Les vendeurs du relevé, une fois chacun, dans l’ordre où ils apparaissent. */
    fun vendeurs(releve: List<VenteDuReleve>): List<String> =
        releve.mapNotNull { it.vendeur }.distinct()

    /**
     * Les chiffres qui ouvrent un relevé, calculés sur les ventes tenues.
     * Une vente annulée ne pèse nulle part.
     */
    fun chiffres(releve: List<VenteDuReleve>, patron: String): ChiffresDuReleve {
        // Every figure, counts included, leaves out cancelled sales.
        val gardees = releve.filter { !it.annulee }
        val remisees = gardees.filter { it.remise > 0 }
        return ChiffresDuReleve(
            vendu = gardees.sumOf { it.total },
            nbVentes = gardees.size,
            encaisse = gardees.sumOf { it.encaisse },
            // Ce qui reste à collecter, et sur combien de tickets.
            du = gardees.sumOf { it.reste },
            nbACredit = gardees.count { it.reste > 0 },
            remises = remisees.sumOf { it.remise },
            nbRemises = remisees.size,
            nbRemisesDuPatron = remisees.count {
                // This compares display names, because the statement stores names rather than ids.
                it.remisePar == patron || it.graciePar == patron
            },
            // Les encaissements cumulés par moyen.
            horsBillets = gardees.flatMap { it.parMoyen.entries }
                .groupBy({ it.key }, { it.value })
                .mapValues { (_, cents) -> cents.sum() },
        )
    }

    /**
     * La part du chiffre et des remises revenant à chaque personne, sur les ventes
     * tenues, de la plus grosse part à la plus petite.
     */
    fun parVendeur(releve: List<VenteDuReleve>): List<PartDuVendeur> {
        val tenues = releve.filter { !it.annulee }
        // Toutes les personnes qui ont vendu, remisé ou gracié.
        val vendeurs = (tenues.mapNotNull { it.vendeur } + tenues.mapNotNull { it.remisePar } +
            tenues.mapNotNull { it.graciePar }).distinct()
        // Each person's shares are measured against the totals of kept sales only.
        val chiffreTotal = tenues.sumOf { it.total }
        val remisesTotales = tenues.sumOf { it.remise }
        val parts = vendeurs.map { qui ->
            val ventes = tenues.filter { it.vendeur == qui }
            // Counter discounts and forgiven amounts are counted separately. One sale can
            // therefore count twice for a person who did both.
            val remisees = tenues
                .filter { it.remiseAuComptoir > 0 && it.remisePar == qui }
                .map(VenteDuReleve::remiseAuComptoir) +
                tenues.filter { it.gracie > 0 && it.graciePar == qui }
                    .map(VenteDuReleve::gracie)
            // The bar is left at zero here and filled in once the largest share is known.
            PartDuVendeur(
                nom = qui,
                total = ventes.sumOf { it.total },
                nbVentes = ventes.size,
                encaisse = ventes.sumOf { it.encaisse },
                credit = ventes.sumOf { it.reste },
                remises = remisees.sum(),
                nbRemises = remisees.size,
                partDuMeilleur = 0,
                partDesVentes = pourcent(ventes.sumOf { it.total }, chiffreTotal),
                partDesRemises = pourcent(remisees.sum(), remisesTotales),
            )
        }
        // La barre de chacun se mesure à la plus grosse part ; dès qu’il lui revient
        // quelque chose, elle compte au moins deux pour cent.
        val max = parts.maxOfOrNull { it.total } ?: 0L
        return parts
            .sortedWith(
                compareByDescending<PartDuVendeur> { it.total }
                    .thenByDescending { it.remises },
            )
            .map { part ->
                val barre = if (max > 0 && part.total > 0) maxOf(2, pourcent(part.total, max)) else 0
                part.copy(partDuMeilleur = barre)
            }
    }

    /** La part arrondie en pour cent, et zéro quand il n’y a rien à compter. */
    fun pourcent(valeur: Long, total: Long): Int =
        if (total <= 0) 0 else Math.rint(valeur * 100.0 / total).toInt()
}
