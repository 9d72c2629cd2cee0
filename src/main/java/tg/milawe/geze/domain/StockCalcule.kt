package tg.milawe.geze.domain

/**
 * Le stock d'un article, tenu à jour à partir de son dernier comptage.
 *
 * Un comptage pose un chiffre réel. À partir de sa date, deux choses font
 * varier le stock :
 *  - une arrivée : un ajustement qui n'est pas un comptage, ajouté par son
 *    `ecart` ;
 *  - une vente : une ligne dont la date est au moins celle du comptage,
 *    retirée par sa `quantite`.
 *
 * `null` tant qu'aucun comptage n'existe : pas de point de départ, donc pas
 * de stock calculé.
 *
 * Objet pur, zéro Android : testable sur un JVM nu.
 */
object StockCalcule {

    /** Titre du conseil de comptage. */
    const val CONSEIL_TITRE = "Comptez vos articles une fois"

    /** Motif par défaut du premier comptage d'un article. */
    const val MOTIF_CREATION = "Stock de départ"

    /** Motif du comptage posé pour cadrer une mise à jour. */
    const val MOTIF_DEPART = "Point de départ"

    /** Préfixe de l'identifiant du premier comptage d'un article. */
    const val PREFIXE_PREMIER = "premier-"

    /**
     * `maxWithOrNull` with this order picks the latest date, then the latest `modifieLe`, then the
     * greatest id.
     */
    private val ORDRE_DES_COMPTAGES = compareBy<AjustementStock>(
        AjustementStock::dateMillis,
        AjustementStock::modifieLe,
        AjustementStock::id,
    )

    /** Tout le reste est un ajustement manuel, qui ne remplace rien. */
    fun estUnComptage(a: AjustementStock): Boolean = a.compte != null

    /** Le dernier comptage d'un article, ou `null` s'il n'a jamais été
     *  compté. Les comptages supprimés ne comptent pas. En cas d'égalité
     *  exacte de date, celui qui a été modifié le plus récemment l'emporte,
     *  puis l'identifiant départage. */
    fun dernierComptage(articleId: String, ajustements: List<AjustementStock>): AjustementStock? =
        ajustements
            .filter { it.articleId == articleId && it.supprimeLe == null && estUnComptage(it) }
            .maxWithOrNull(ORDRE_DES_COMPTAGES)

    /** Le stock calculé d'un article, ou `null` s'il n'a jamais été compté. */
    fun de(
        articleId: String,
        ajustements: List<AjustementStock>,
        ventes: List<Vente>,
        lignes: List<LigneVente>,
    ): Int? = calcule(
        ajustements.filter { it.articleId == articleId },
        lignes.filter { it.articleId == articleId },
        ventes.associateBy { it.id },
    )

    /**
     * Applique le stock calculé aux articles. Un article jamais compté garde
     * son `stock` tel quel.
     */
    fun appliquer(
        articles: List<Article>,
        ajustements: List<AjustementStock>,
        ventes: List<Vente>,
        lignes: List<LigneVente>,
    ): List<Article> {
        val parArticle = ajustements.groupBy { it.articleId }
        // Lines without an article belong to no article and are skipped.
        val lignesParArticle = lignes
            .filter { it.articleId != null }
            .groupBy { it.articleId!! }
        val ventesParId = ventes.associateBy { it.id }
        return articles.map { article ->
            val calcule = calcule(
                parArticle[article.id].orEmpty(),
                lignesParArticle[article.id].orEmpty(),
                ventesParId,
            )
            // The same instance is returned when nothing changes, and a copy only when the figure
            // differs.
            if (calcule != null && calcule != article.stock) article.copy(stock = calcule) else article
        }
    }

    /**
     * Le journal d'un article : de quoi expliquer d'où vient le chiffre.
     *
     * `null` s'il n'a jamais été compté. Le solde part du dernier comptage
     * et suit, dans l'ordre, les arrivées, les ventes et les retours qui lui
     * sont postérieurs. Les ventes et retours antérieurs au comptage sont
     * rendus à part.
     */
    fun fiche(
        articleId: String,
        ajustements: List<AjustementStock>,
        ventes: List<Vente>,
        lignes: List<LigneVente>,
    ): FicheStock? {
        val mouvements = ajustements.filter { it.articleId == articleId && it.supprimeLe == null }
        val dernier = mouvements.filter { estUnComptage(it) }
            .maxWithOrNull(ORDRE_DES_COMPTAGES) ?: return null
        val t = dernier.dateMillis

        val idsVus = mouvements.map { it.id }.toSet()
        // This is the same cancellation rule as in `calcule`, so the journal and the computed
        // stock leave out the same adjustments.
        val annules = idsVus
            .filter { it.endsWith(ANNULE) && it.removeSuffix(ANNULE) in idsVus }
            .flatMapTo(mutableSetOf()) { listOf(it, it.removeSuffix(ANNULE)) }

        val ventesParId = ventes.associateBy { it.id }

        val arrivees = mouvements
            .filter { !estUnComptage(it) && it.id !in annules && it.dateMillis >= t }
            .map { LigneFicheStock(SorteLigneStock.ARRIVEE, it.dateMillis, it.ecart, null, false, ajustement = it) }

        val (rendues, nonRendues) = lignes.filter { it.articleId == articleId }
            .partition { Retours.estLigneRendue(it) }

        val ventesLignes = nonRendues.groupBy { it.venteId }
            .map { (venteId, groupe) ->
                val vente = ventesParId[venteId]
                // A sale is shown as erased when it is deleted, or when it is unknown and every
                // one of its lines is deleted. It then keeps all its lines so the quantity stays
                // visible.
                val effacee = vente?.supprimeLe != null ||
                    (vente == null && groupe.all { it.supprimeLe != null })
                val utiles = if (effacee) groupe else groupe.filter { it.supprimeLe == null }
                LigneFicheStock(
                    SorteLigneStock.VENTE,
                    vente?.creeLe ?: groupe.minOf { it.creeLe },
                    -utiles.sumOf { it.quantite },
                    null,
                    effacee,
                    vente,
                )
            }
            .filter { it.quantite != 0 }

        // Les retours encore valides, regroupés par vente et par instant de retour.
        val retours = rendues
            .filter { it.supprimeLe == null && ventesParId[it.venteId]?.supprimeLe == null }
            .groupBy { it.venteId to it.creeLe }
            .map { (cle, groupe) ->
                LigneFicheStock(
                    SorteLigneStock.RETOUR,
                    cle.second,
                    -groupe.sumOf { it.quantite },
                    null,
                    false,
                    ventesParId[cle.first],
                    renduPar = groupe.firstNotNullOfOrNull { it.renduPar },
                )
            }

        // Sales and returns dated before the count are kept apart and never touch the balance.
        val (comptees, aVenir) = (ventesLignes + retours).partition { it.quand >= t }

        val point = LigneFicheStock(
            SorteLigneStock.COMPTAGE, t, dernier.compte!!, null, false, ajustement = dernier,
        )
        var solde = dernier.compte!!
        var historique = (listOf(point) + arrivees + comptees)
            .sortedWith(compareBy(LigneFicheStock::quand, { it.sorte.ordinal }, {
                it.vente?.id ?: it.ajustement?.id
            }))
            .map { ligne ->
                when {
                    // An erased sale is listed but leaves the balance unchanged, and its `reste`
                    // is not filled in.
                    ligne.annulee -> ligne
                    // The count shows the starting figure and adds nothing of its own.
                    ligne.sorte == SorteLigneStock.COMPTAGE -> ligne.copy(reste = solde)
                    else -> {
                        solde += ligne.quantite
                        ligne.copy(reste = solde)
                    }
                }
            }

        // The sales figure turns erased-free sale lines and return lines into positive units. Both
        // are negative in the journal.
        return FicheStock(
            solde,
            dernier,
            arrivees.sumOf { it.quantite },
            -comptees.filter { !it.annulee && it.sorte == SorteLigneStock.VENTE }
                .sumOf { it.quantite } -
                comptees.filter { it.sorte == SorteLigneStock.RETOUR }.sumOf { it.quantite },
            historique,
            aVenir.filter { !it.annulee }.sortedBy { it.quand },
        )
    }

    /** Suffixe de l'identifiant d'un ajustement qui en annule un autre. */
    private const val ANNULE = "-annule"

    private fun calcule(
        siens: List<AjustementStock>,
        sesLignes: List<LigneVente>,
        ventesParId: Map<String, Vente>,
    ): Int? {
        // Deleted adjustments are dropped before the count is chosen and before cancellation pairs
        // are matched.
        val vivants = siens.filter { it.supprimeLe == null }
        val dernier = vivants.filter { estUnComptage(it) }
            .maxWithOrNull(ORDRE_DES_COMPTAGES)
            ?: return null
        // The bound is inclusive: a movement at exactly the count's instant is treated as coming
        // after it.
        val t = dernier.dateMillis

        // Un ajustement annulé et celui qui l'annule (son identifiant suivi
        // de « -annule ») ne comptent ni l'un ni l'autre comme arrivée.
        val idsVus = vivants.map { it.id }.toSet()
        // Only pairs where both ids are still live are used, and both ids of each pair are left
        // out. If the cancelling adjustment is deleted, the original counts again.
        val annules = idsVus
            .filter { it.endsWith(ANNULE) && it.removeSuffix(ANNULE) in idsVus }
            .flatMapTo(mutableSetOf()) { listOf(it, it.removeSuffix(ANNULE)) }

        val arrivees = vivants
            .filter { !estUnComptage(it) && it.id !in annules && it.dateMillis >= t }
            .sumOf { it.ecart }
        val sorties = sesLignes
            .filter {
                val vente = ventesParId[it.venteId]
                // A returned line, or one whose sale is unknown, is dated by its own creation
                // time. Any other line takes its sale's time, so a line added after a count to a
                // sale made before it is not subtracted.
                val quand = if (Retours.estLigneRendue(it) || vente == null) it.creeLe else vente.creeLe
                // A line with no known sale still counts, because `vente?.supprimeLe` is then
                // null.
                it.supprimeLe == null && vente?.supprimeLe == null && quand >= t
            }
            .sumOf { it.quantite }

        // For example, a count of 20, arrivals of +6 and 4 units sold after it give 22.
        return dernier.compte!! + arrivees - sorties
    }

    // --- Ensemencement du point de départ ---------------------------------

    /**
     * Le premier comptage d'un article, identifié par [PREFIXE_PREMIER]
     * suivi de l'identifiant de l'article.
     */
    fun premierComptage(
        articleId: String,
        compte: Int,
        maintenant: Long,
        par: String?,
        motif: String = MOTIF_CREATION,
    ): AjustementStock = AjustementStock(
        id = "$PREFIXE_PREMIER$articleId",
        articleId = articleId,
        dateMillis = maintenant,
        ecart = compte,
        motif = motif,
        compte = compte,
        creeLe = maintenant,
        modifieLe = maintenant,
        modifiePar = par,
    )

    /**
     * Le cadrage d'une mise à jour : un comptage par article non supprimé
     * qui n'en a pas, au chiffre de sa fiche.
     *
     * Un article déjà compté garde son comptage et rien n'est ajouté. Le
     * comptage pose le chiffre avec un écart nul : le stock ne bouge pas.
     */
    fun pointDeDepart(
        articles: List<Article>,
        ajustements: List<AjustementStock>,
        maintenant: Long,
    ): List<AjustementStock> {
        // Every live count of any article marks that article as already counted.
        val dejaComptes = ajustements
            .filter { it.supprimeLe == null && estUnComptage(it) }
            .mapTo(mutableSetOf()) { it.articleId }
        return articles
            .filter { it.supprimeLe == null && it.id !in dejaComptes }
            .map { article ->
                premierComptage(article.id, article.stock, maintenant, par = null, motif = MOTIF_DEPART)
                    .copy(ecart = 0)
            }
    }

    /** Un comptage posé pour cadrer une mise à jour, pas un décompte fait. */
    fun estUnPointDeDepart(a: AjustementStock): Boolean =
        a.compte != null && a.motif == MOTIF_DEPART && a.ecart == 0

    /**
     * Le nombre d'articles dont le dernier comptage n'est qu'un point de
     * départ.
     *
     * `null` quand il n'y a rien à dire : comptage non permis, moins de deux
     * préfixes de vente sans lettre, ou aucun article concerné.
     */
    fun conseilDeComptage(
        articles: List<Article>,
        ajustements: List<AjustementStock>,
        ventes: List<Vente>,
        peutCompter: Boolean,
        aUneLettre: Boolean = false,
    ): Int? {
        if (!peutCompter) return null
        val prefixes = ventes
            .filter { it.supprimeLe == null }
            .mapNotNullTo(mutableSetOf()) { it.prefixe?.takeIf(String::isNotBlank) }
        // Having a letter skips the prefix check. Otherwise at least two distinct non-blank
        // prefixes from live sales are needed.
        if (!aUneLettre && prefixes.size < 2) return null
        val parArticle = ajustements.groupBy { it.articleId }
        // Only the latest count matters. An article counted for real after its starting point is
        // no longer included.
        return articles.filter { it.supprimeLe == null }.count { article ->
            val dernier = dernierComptage(article.id, parArticle[article.id].orEmpty())
            dernier != null && estUnPointDeDepart(dernier)
        }.takeIf { it > 0 }
    }

    /** La phrase du conseil de comptage. */
    fun conseilPhrase(n: Int): String =
        "Tous les appareils partiront du même chiffre. Encore $n " +
            (if (n > 1) "articles jamais comptés" else "article jamais compté") + " depuis la mise à jour."

    /** L'étiquette courte, qui tient sur une case de carte. */
    fun conseilPastille(n: Int): String = "$n " + if (n > 1) "jamais comptés" else "jamais compté"
}
