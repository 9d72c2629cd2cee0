package tg.milawe.geze.domain

/**
 * Le rendu : un client ramène des articles d'un ticket.
 *
 * Le rendu ne touche jamais les lignes d'origine : il s'écrit en lignes NÉGATIVES sur la même
 * vente, avec la sortie de caisse, la baisse du crédit, la remise et le stock qui vont avec.
 */
object Retours {

    const val MESSAGE_DEJA_RENDU =
        "Des articles ont déjà été rendus sur ce ticket : rendez le reste avec « Rendre des articles »."
    /**
     * Cash exits are recognised by this prefix, and designations starting with it are reserved, so
     * changing it stops earlier returns from being recognised.
     */
    const val PREFIXE = "Rendu · ticket "
    const val PREFIXE_ABIME = "Abîmé · rendu, ticket "

    // ============================ LES NOMS ============================

    /** → « Rendu · ticket 12 » : le motif de la sortie de caisse d'un rendu, avec le numéro
     * d'affichage du ticket, pas son id. */
    fun motif(vente: Vente): String =
        PREFIXE + Ventes.numeroTexte(vente.numero, vente.prefixe)

    /** Une ligne rendue porte une quantité négative. */
    fun estLigneRendue(l: LigneVente): Boolean = l.quantite < 0

    // ============================ LE CAHIER ============================

    /** La sortie de caisse d'un rendu se reconnaît à son motif. */
    fun estSortieDeRetour(o: Operation): Boolean =
        o.type == TypeOperation.SORTIE && o.designation?.startsWith(PREFIXE) == true

    /** Une désignation qui commence, normalisée, par le préfixe des rendus est réservée. */
    fun nomReserve(designation: String): Boolean =
        Normalisation.normaliser(designation).startsWith(Normalisation.normaliser(PREFIXE))

    // ============================ L'ÉTAT — CALCUL SUR LE CAHIER ============================

    /** Les lignes non supprimées de la vente, dans l'ordre d'écriture puis d'id. */
    private fun vivantesDe(vente: Vente, lignes: List<LigneVente>): List<LigneVente> =
        lignes.filter { it.venteId == vente.id && it.supprimeLe == null }
            .sortedWith(compareBy({ it.creeLe }, { it.id }))

    /** ACHETÉES = les lignes vivantes de quantité positive. */
    fun achetees(vente: Vente, lignes: List<LigneVente>): List<LigneVente> =
        vivantesDe(vente, lignes).filter { !estLigneRendue(it) }

    /** RENDUS = les lignes NÉGATIVES, groupées par INSTANT d'écriture. */
    fun retours(vente: Vente, lignes: List<LigneVente>): List<Retour> =
        vivantesDe(vente, lignes).filter(::estLigneRendue)
            .groupBy { it.creeLe }
            .map { (quand, du) -> Retour(quand, du.firstNotNullOfOrNull { it.renduPar }, du) }
            .sortedBy { it.quand }

    /** Y a-t-il déjà un rendu sur cette vente ? */
    fun aDesRetours(vente: Vente, lignes: List<LigneVente>): Boolean =
        lignes.any { it.venteId == vente.id && it.supprimeLe == null && estLigneRendue(it) }

    /** Ce qui reste à rendre, article par article : ce qu'on a pris, moins ce qui est revenu. */
    fun rendables(
        vente: Vente,
        lignes: List<LigneVente>,
    ): List<Rendable> = rendables(vivantesDe(vente, lignes))

    /**
     * Les achats d'abord, puis les rendus : un rendu ne compte que pour une clé déjà achetée.
     * L'ordre des clés suit l'ordre d'écriture des lignes.
     */
    fun rendables(lignesDeLaVente: List<LigneVente>,
    ): List<Rendable> {
        val decompte = linkedMapOf<CleRendable, Pair<Int, Int>>()
        val vivantes = lignesDeLaVente
            .filter { it.supprimeLe == null }
            .sortedWith(compareBy({ it.creeLe }, { it.id }))
        for (x in vivantes.filter { !estLigneRendue(it) }) {
            val cle = CleRendable(x.designation, x.articleId, x.prixUnitaire)
            // First pass: bought quantities add up per designation, article and unit price.
            val (pris, revient) = decompte[cle] ?: (0 to 0)
            decompte[cle] = Pair(pris + x.quantite, revient)
        }
        for (x in vivantes.filter(::estLigneRendue)) {
            val cle = CleRendable(x.designation, x.articleId, x.prixUnitaire)
            // A returned line whose key was never bought is ignored.
            val (pris, revient) = decompte[cle] ?: continue
            // The quantity is negative, so subtracting it increases the returned count. Example:
            // bought 3, then a line of -1, gives (3, 1).
            decompte[cle] = Pair(pris, revient - x.quantite)
        }
        // Keys keep the order in which they were first bought.
        return decompte.map { (k, v) -> Rendable(k.designation, k.articleId, k.prixUnitaire, v.first, v.second) }
    }

    // ============================ L'APERÇU ============================

    /** L'aperçu d'un rendu sur une vente : le crédit qui reste et le moyen qui a encaissé. */
    fun apercu(
        vente: Vente,
        lignes: List<LigneVente>,
        operations: List<Operation>,
        dettes: List<Dette>,
        quantites: Map<CleRendable, Int>,
    ): Result {
        // With no debt on the sale, the remaining credit is 0. Deleted operations are not counted.
        val restant = Ventes.detteDe(vente, dettes)
            ?.let { d -> Calculs.restant(d, operations.filter { it.supprimeLe == null }) } ?: 0L
        val op = vente.operationId?.let { id -> operations.firstOrNull { it.id == id } }
        return apercu(vente.remise, vivantesDe(vente, lignes), restant, op?.moyen, quantites, vente.supprimeLe != null)
    }

    /**
     * Refus, ou ce que le rendu coûte : d'abord au crédit qui reste, puis à la caisse, avec la
     * remise qui tient encore sur ce qui reste acheté.
     */
    fun apercu(
        remise: Long,
        lignesDeLaVente: List<LigneVente>,
        creditRestant: Long,
        moyen: MoyenPaiement?,
        quantites: Map<CleRendable, Int>,
        annulee: Boolean = false,
    ): Result {
        // A cancelled sale is refused before anything else is checked.
        if (annulee) return Result.Refuse(RefusRetour.ANNULEE)
        // Zero or negative quantities count as not chosen.
        val choisis = quantites.filter { it.value > 0 }
        if (choisis.isEmpty()) return Result.Refuse(RefusRetour.RIEN_CHOISI)
        val parCle = rendables(lignesDeLaVente).associateBy { it.cle }
        // A key that isn't returnable counts as 0 left, so any positive quantity for it is refused
        // as too many.
        if (choisis.any { (cle, n) -> n > (parCle[cle]?.restant ?: 0) }) return Result.Refuse(RefusRetour.TROP)
        // Sums every live line, the negative ones included, so earlier returns are already taken
        // out of the total.
        val total = lignesDeLaVente.filter { it.supprimeLe == null }.sumOf { it.quantite * it.prixUnitaire }
        // What the customer owed after the discount, never below zero.
        val du = (total - remise).coerceAtLeast(0L)
        val rendu = choisis.entries.sumOf { (cle, n) -> n * cle.prixUnitaire }
        val reste = total - rendu
        // The discount can be no larger than what stays bought, so a refund never exceeds what was
        // paid. Example: total 10000, discount 1000. Returning 4000 leaves 6000, the discount
        // stays 1000, the balance is 5000 and the refund is 4000. Returning 9500 leaves 500, the
        // discount drops to 500, the balance is 0 and the refund is 9000.
        val remiseApres = minOf(remise, reste.coerceAtLeast(0L))
        val solde = (reste - remiseApres).coerceAtLeast(0L)
        // The refund is what was owed minus what is still owed on the items that stay bought.
        val montant = du - solde
        // The remaining credit is reduced first, and only the rest leaves the till. Example:
        // refund 4000 with 3000 of credit left gives 3000 off the credit and 1000 in cash. A
        // negative remaining credit counts as 0.
        val credit = minOf(montant, creditRestant.coerceAtLeast(0L))
        return Result.Ok(ApercuRetour(montant, credit, montant - credit, moyen, solde), remiseApres)
    }

    // ============================ DIRE — voix, annonce, bouton ============================

    /** Le bouton dit le montant rendu, ou invite à choisir. */
    fun bouton(a: ApercuRetour?, fm: (Long) -> String): String =
        if (a != null && a.montant > 0) "Rendre ${fm(a.montant)}" else "Choisissez ce qu’il rend"

    /** Le titre et la phrase qui disent d'où sort ce qui est rendu : crédit, moyen ou caisse. */
    fun argent(a: ApercuRetour, quiRend: String, client: String?, fm: (Long) -> String,
    ): Pair<String, String> {
        val de = client?.let { "de $it" } ?: "du client"
        // Branch order matters: credit plus cash comes first. With no payment method, the cash
        // goes out in espèces.
        return when {
            a.argent > 0 && a.creditBaisse > 0 -> "Son crédit d’abord, puis la caisse" to
                "Le crédit $de baisse de ${fm(a.creditBaisse)}, et $quiRend rend ${fm(a.argent)}${
                    a.moyen?.let { " par ${it.nom}" } ?: " en espèces"}."
            a.argent > 0 && a.moyen != null -> "Par ${a.moyen.nom}, comme il a payé" to
                "$quiRend rend ${fm(a.argent)} par ${a.moyen.nom} : la caisse le sait, le soir le compte."
            a.argent > 0 -> "En espèces, de la caisse" to
                "$quiRend rend ${fm(a.argent)} au client : la caisse le sait, le soir le compte."
            else -> "Son crédit baisse" to
                "Le crédit $de baisse de ${fm(a.creditBaisse)} : rien ne sort de la caisse."
        }
    }

    /** L'annonce d'un rendu : l'argent ou le crédit, les articles, et le stock s'il est suivi. */
    fun annonce(
        a: ApercuRetour,
        rendus: List<Pair<String, Int>>,
        remettreEnStock: Boolean,
        client: String?,
        fm: (Long) -> String,
        toucheLeStock: Boolean = true,
    ): String {
        val les = rendus.joinToString(", ") { (nom, n) -> "$n $nom" }
        // When any cash is returned, the announcement names only the cash, not the credit.
        val part1 = if (a.argent > 0) {
            val caisse = fm(a.argent)
            "$caisse rendus" + (a.moyen?.let { " par ${it.nom}" } ?: "")
        } else {
            val de = client?.let { "de $it" } ?: "du client"
            "Le crédit $de baisse de ${fm(a.creditBaisse)}"
        }
        // Sans stock touché, l'annonce ne parle pas du stock.
        if (!toucheLeStock) return "$part1 · $les"
        val part2 = if (remettreEnStock) "le stock remonte"
        else "abîmé, il ne revient pas dans le stock"
        return "$part1 · $les : $part2"
    }

    /** Un des articles rendables est-il lié à un article du stock ? */
    fun aDuStock(rendables: List<Rendable>): Boolean = rendables.any { it.articleId != null }

    // ============================ PRÉPARER ============================

    /**
     * La décision et les écritures du rendu, toutes au même instant : les lignes négatives, la
     * sortie de caisse, le crédit baissé, la remise ajustée, et le stock remonté ou ôté.
     */
    fun preparer(
        vente: Vente,
        lignes: List<LigneVente>,
        operations: List<Operation>,
        dettes: List<Dette>,
        articles: List<Article>,
        quantites: Map<CleRendable, Int>,
        remettreEnStock: Boolean,
        caisse: String,
        par: String,
        maintenant: Long,
        genId: () -> String,
    ): ResultatRetour {
        val apercu = when (val r = apercu(vente, lignes, operations, dettes, quantites)) {
            is Result.Refuse -> return ResultatRetour.Refuse(r.raison)
            is Result.Ok -> r
        }
        val a = apercu.apercu
        // A blank name becomes "patron". The patron is still written on the lines, but the records
        // it creates get a null author.
        val nom = par.ifBlank { "patron" }
        val qui = nom.takeIf { it != "patron" }
        val choisis = quantites.filter { it.value > 0 }
        // Only keys that were really bought; `apercu` has already refused the others.
        val pris = rendables(vente, lignes).filter { it.cle in choisis.keys }
        // Every line of one return gets the same instant, which is how `retours` groups them into
        // a single return.
        val rendues = pris.map { p ->
            LigneVente(genId(), vente.id, p.designation, -(choisis[p.cle] ?: 0),
                p.prixUnitaire, p.articleId, maintenant, maintenant, renduPar = nom,
            )
        }

        // Le crédit baisse d'autant.
        val detteDeLaVente = Ventes.detteDe(vente, dettes)
        // The debt is only rewritten when the credit actually goes down: its initial amount is
        // lowered and its modification time set.
        val dette = detteDeLaVente?.takeIf { a.creditBaisse > 0 }
            ?.let { d -> d.copy(montantInitial = d.montantInitial - a.creditBaisse, modifieLe = maintenant) }

        // L'argent part par le moyen qui a encaissé la vente.
        val op = vente.operationId?.let { id -> operations.firstOrNull { it.id == id } }
        // There is no cash exit when everything goes to the credit. The person comes from the
        // sale's operation, otherwise from the debt.
        val sortie = a.takeIf { it.argent > 0 }?.let { ap ->
            Operation(
                id = genId(), type = TypeOperation.SORTIE, montant = ap.argent,
                designation = motif(vente),
                personneId = op?.personneId ?: detteDeLaVente?.personneId,
                moyen = ap.moyen, creeLe = maintenant, dateMillis = maintenant,
                modifieLe = maintenant, modifiePar = qui, compteId = caisse,
            )
        }

        // La remise recule avec ce qui reste acheté.
        val vente2 = if (vente.remise > 0) vente.copy(
            remise = apercu.remiseApres,
            remisePourcent = null,
            gracie = minOf(vente.gracie, apercu.remiseApres),
            modifieLe = maintenant,
        ) else null

        // Le stock, regroupé par article.
        val rendusArt = pris.filter { it.articleId != null }
            .groupBy { it.articleId!! }
        // Only non-deleted articles get their stock back.
        val restock = if (remettreEnStock)
            articles.filter { it.supprimeLe == null && it.id in rendusArt }.map { a2 ->
                a2.copy(
                    stock = a2.stock + (rendusArt[a2.id]?.sumOf { r -> choisis[r.cle] ?: 0 } ?: 0),
                )
            }
        else emptyList()

        // Abîmé : la pièce ne revient pas, un ajustement négatif l'ôte du stock.
        val pertes = if (remettreEnStock) emptyList()
        else rendusArt.map { (aid, ams) ->
            AjustementStock(id = genId(), articleId = aid, ecart = -ams.sumOf { r -> choisis[r.cle] ?: 0 },
                motif = PREFIXE_ABIME + Ventes.numeroTexte(vente.numero, vente.prefixe), modifiePar = qui,
                creeLe = maintenant, dateMillis = maintenant, modifieLe = maintenant,
            )
        }

        return ResultatRetour.Pret(rendues, sortie, dette, vente2, restock, pertes, a,
        )
    }

    /** L'aperçu d'un rendu : accepté, avec la remise qui reste, ou refusé. */
    sealed class Result {
        data class Ok(val apercu: ApercuRetour, val remiseApres: Long) : Result()

        data class Refuse(val raison: RefusRetour) : Result()
    }
}
