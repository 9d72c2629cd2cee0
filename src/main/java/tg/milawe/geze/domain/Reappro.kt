package tg.milawe.geze.domain

/**
 * Réapprovisionnement : ré-entrée en stock de marchandise.
 *
 * Une opération de trésorerie (une seule sortie en caisse) porte N lignes ; chaque ligne crédite
 * un article sous forme d'un [AjustementStock] signé, tracé lui-même (date, auteur). Le motif
 * fixe [MOTIF] distingue ces lignes des autres mouvements de stock.
 *
 * L'état du stock étant un champ unique sur l'article, un arrivage crédite le stock
 * immédiatement, quelle que soit la date de la saisie.
 */
object Reappro {
    /**
     * The same exact string is both the designation of the cash operation and the motif of each
     * stock line. lignesDe and the search filter compare it without normalisation.
     */
    const val MOTIF = "Réapprovisionnement"

    /**
     * Suffixe de l'id de l'ajustement qui annule un arrivage. Son id est dérivé de celui de
     * l'arrivage annulé pour retrouver directement, de l'un à l'autre, les deux effets du même
     * geste, sans passer par une table de correspondance.
     */
    const val SUFFIXE_ANNULE = "-annule"
    const val MOTIF_ANNULE = "Réapprovisionnement annulé"

    /**
     * Vrai si la désignation, une fois normalisée, est celle d'un réapprovisionnement ou de son
     * annulation.
     */
    fun nomReserve(designation: String): Boolean = Normalisation.normaliser(designation) in setOf(
        Normalisation.normaliser(MOTIF),
        Normalisation.normaliser(MOTIF_ANNULE),
    )

    /** Ce qui est à appliquer pour annuler une opération de réapprovisionnement. */
    data class Defait(val articles: List<Article>, val ajustements: List<AjustementStock>)

    /**
     * Inverse tous les arrivages d'une opération.
     *
     * Les articles qui ont disparu (supprimés après coup) sont ignorés, de même que les arrivages
     * déjà couverts par une annulation active.
     *
     * Chaque ligne repart en arrivage annulé - écart opposé, même article, daté de [maintenant] -
     * au lieu d'être effacée : le réapprovisionnement reste visible dans l'historique, avec son
     * annulation en regard.
     */
    fun defaire(
        operation: Operation,
        ajustements: List<AjustementStock>,
        articles: List<Article>,
        maintenant: Long,
        modifiePar: String?,
    ): Defait {
        // This holds the ids of every non-deleted adjustment. A deleted cancellation no longer
        // blocks a new one.
        val actifs = ajustements.filter { it.supprimeLe == null }.map { it.id }.toSet()
        val parId = articles.filter { it.supprimeLe == null }.associateBy { it.id }.toMutableMap()
        // A line is skipped if its article is deleted or its "-annule" entry is already active. So
        // a second call on the same operation produces nothing, and stock is never debited twice.
        val annules = lignesDe(operation, ajustements).filter { it.articleId in parId && (it.id + SUFFIXE_ANNULE) !in actifs }
            .map { ligne ->
                val a = parId.getValue(ligne.articleId)
                // The map entry is replaced so that several lines on one article add up. For
                // example, stock 10 with lines +3 and +2 ends at 5, not 7 or 8.
                parId[a.id] = a.copy(stock = a.stock - ligne.ecart)
                AjustementStock(
                    id = ligne.id + SUFFIXE_ANNULE, articleId = ligne.articleId, ecart = -ligne.ecart,
                    motif = MOTIF_ANNULE,
                    modifiePar = modifiePar, dateMillis = maintenant, modifieLe = maintenant, creeLe = maintenant,
                )
            }
        // Only articles that actually received a cancellation are returned, each once, carrying
        // its cumulative stock.
        val articlesModifies = parId.values.filter { a -> annules.any { it.articleId == a.id } }
        return Defait(articlesModifies, annules)
    }

    /** Arrivages encore en vigueur : ceux qu'une entrée d'annulation active ne recouvre pas. */
    fun arrivagesVivants(ajustements: List<AjustementStock>): List<AjustementStock> {
        val actifs = ajustements.filter { it.supprimeLe == null }
        // The suffix is stripped to get the cancelled arrival's id. Only active cancellations hide
        // an arrival.
        val annules = actifs.filter { it.motif == MOTIF_ANNULE }.map { it.id.removeSuffix(SUFFIXE_ANNULE) }.toSet()
        return actifs.filter { it.motif == MOTIF && it.id !in annules }
    }

    /** Lignes (arrivages) d'une opération de réapprovisionnement, rattachées par leur date et
     * triées par écart décroissant. */
    fun lignesDe(operation: Operation, ajustements: List<AjustementStock>): List<AjustementStock> {
        // This is an exact comparison. Any other designation, even a differently written one,
        // yields no lines.
        if (operation.designation != MOTIF) return emptyList()
        // Lines are tied to the operation only by an identical dateMillis. Any other arrival
        // stamped with the same millisecond is included too.
        return ajustements.filter { it.supprimeLe == null && it.motif == MOTIF && it.dateMillis == operation.dateMillis }
            .sortedByDescending { it.ecart }
    }

    /** Sous-total moins la remise, jamais négatif. */
    fun total(lignes: List<LigneReappro>, remise: Long): Long = (sousTotal(lignes) - remise).coerceAtLeast(0)

    /**
     * For example, 3 × 500 + 2 × 1 000 = 3 500.
     */
    fun sousTotal(lignes: List<LigneReappro>): Long = lignes.sumOf { it.quantite * it.prixUnitaire }

    /** Remise en francs prête à soustraire, à partir d'une saisie en pourcentage (voir
     * [remiseDepuisPourcent]). */
    fun remiseEnFrancs(lignes: List<LigneReappro>, pourcent: Int): Long =
        remiseDepuisPourcent(sousTotal(lignes), pourcent)

    /**
     * Prépare un réapprovisionnement : lignes et, si le total est positif, l'opération de
     * trésorerie. `lignes.size` arrivages en stock ; une seule sortie en caisse du total déduit de
     * la remise.
     */
    fun preparer(
        lignes: List<LigneReappro>, remise: Long, articles: List<Article>,
        compteId: String, maintenant: Long, modifiePar: String? = null, idOperation: String = nouvelId(),
    ): ResultatReappro {
        // Refusals are checked before anything is built. A refused request changes no article.
        if (lignes.isEmpty()) return ResultatReappro.Refuse(RefusReappro.RIEN_A_ENREGISTRER)
        if (lignes.any { it.quantite <= 0 }) return ResultatReappro.Refuse(RefusReappro.QUANTITE_INVALIDE)
        val parId = articles.filter { it.supprimeLe == null }.associateBy { it.id }.toMutableMap()
        if (lignes.any { it.articleId !in parId }) return ResultatReappro.Refuse(RefusReappro.ARTICLE_INTROUVABLE)

        // The map entry is replaced so that several lines on one article add up, as in defaire.
        lignes.forEach { l ->
            val a = parId.getValue(l.articleId)
            parId[a.id] = a.copy(stock = a.stock + l.quantite)
        }
        // Each article once, in the order of its first line, carrying its cumulative stock.
        val articlesModifies = lignes.map { it.articleId }.distinct().map(parId::getValue)
        val ajustementsCrees = lignes.map { l ->
            AjustementStock(
                nouvelId(), l.articleId, l.quantite, MOTIF, l.prixUnitaire,
                modifiePar = modifiePar, dateMillis = maintenant, modifieLe = maintenant, creeLe = maintenant,
            )
        }
        // For example, subtotal 3 500 and discount 4 000 give 0, so no operation is produced.
        val total = total(lignes, remise)
        val operation = if (total <= 0) {
            // Marchandise entièrement acquittée par la remise : pas de sortie en caisse, mais les
            // arrivages sont bien créés (le stock, lui, a reçu la marchandise).
            null
        } else {
            // dateMillis is the same `maintenant` given to the adjustments. lignesDe relies on
            // this to find them again.
            Operation(
                id = idOperation, compteId = compteId, type = TypeOperation.SORTIE, montant = total,
                designation = MOTIF, dateMillis = maintenant, creeLe = maintenant,
                modifieLe = maintenant, modifiePar = modifiePar,
            )
        }
        return ResultatReappro.Prete(articlesModifies, ajustementsCrees, operation)
    }
}
