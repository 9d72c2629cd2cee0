package tg.milawe.geze.domain

/**
 * Stock : la correction de stock et la page Stock.
 *
 * Pure : à partir du catalogue et des ajustements, produit la page Stock
 * (alertes, tri) et l'historique des corrections d'un article.
 */
object Stock {

    /** Rayon affiché quand l'article n'en a pas. */
    const val SANS_RAYON = "Non rangé"

    /**
     * Enregistre l'écart entre le compte fait et le stock connu, et ramène le
     * stock pile au compte fait. Refusé si le compte est négatif, si l'article
     * est introuvable ou supprimé, ou si le compte ne fait aucun écart.
     */
    fun corriger(
        articleId: String,
        compte: Int,
        articles: List<Article>,
        motif: String? = null,
        modifiePar: String? = null,
        maintenant: Long,
        id: String = nouvelId(),
    ): ResultatCorrection {
        if (compte < 0) return ResultatCorrection.Refusee(RefusCorrection.COMPTE_NEGATIF)
        // A deleted article is refused like a missing one.
        val article = articles.firstOrNull { it.id == articleId && it.supprimeLe == null }
            ?: return ResultatCorrection.Refusee(RefusCorrection.ARTICLE_INTROUVABLE)
        // Positive when more was counted than recorded; known 10, counted 7 gives -3, and the
        // article ends at 7.
        val ecart = compte - article.stock
        // A count equal to the known stock is refused, so no zero-quantity entry is ever written.
        if (ecart == 0) return ResultatCorrection.Refusee(RefusCorrection.SANS_ECART)
        return ResultatCorrection.Prete(
            article = article.copy(stock = compte),
            ajustement = AjustementStock(
                id = id,
                articleId = article.id,
                ecart = ecart,
                motif = motif?.trim()?.takeIf { it.isNotBlank() },
                modifiePar = modifiePar,
                dateMillis = maintenant,
                modifieLe = maintenant,
                creeLe = maintenant,
                compte = compte,
            ),
        )
    }

    /** Les corrections d'un article, des plus récentes aux plus anciennes.
     *  Les écritures supprimées et les points de départ ne s'y trouvent pas :
     *  ce ne sont pas des corrections. */
    fun historique(
        articleId: String,
        ajustements: List<AjustementStock>,
    ): List<AjustementStock> = ajustements
        .filter {
            it.articleId == articleId && it.supprimeLe == null && !StockCalcule.estUnPointDeDepart(it)
        }
        .sortedByDescending { it.dateMillis }

    /** La page Stock : filtre la vue, trie épuisé puis bas puis le reste,
     *  puis par stock et par nom dans chaque groupe. */
    fun lignes(
        articles: List<FicheArticle>,
        rayons: List<Rayon>,
        vue: VueStock,
        seuilGeneral: Int = 8,
    ): List<LigneStock> {
        val nomRayon = rayons.associate { it.id to it.nom }
        return articles
            .map { article ->
                val seuil = article.seuilAlerte ?: seuilGeneral
                LigneStock(
                    articleId = article.articleId,
                    nom = article.nom,
                    rayon = article.rayonId?.let { nomRayon[it] } ?: SANS_RAYON,
                    stock = article.stock,
                    seuil = seuil,
                    niveau = when {
                        article.stock <= 0 -> NiveauAlerte.EPUISE
                        // Stock equal to the threshold is low: threshold 8 and stock 8 give BAS.
                        article.stock <= seuil -> NiveauAlerte.BAS
                        else -> null
                    },
                )
            }
            .filter {
                when (vue) {
                    // Negative stock is also EPUISE, but this view keeps only exactly zero;
                    // negative lines show only under A_COMPTER.
                    VueStock.EPUISES -> it.stock == 0
                    VueStock.BAS -> it.niveau == NiveauAlerte.BAS
                    VueStock.TOUT -> true
                    VueStock.A_COMPTER -> it.stock < 0
                }
            }
            .sortedWith(
                compareBy({ rangDe(it.niveau) }, { it.stock }, { it.nom.lowercase() }),
            )
    }

    /**
     * EPUISE sorts before BAS, then lines with no alert; ties go by stock, then by lowercase name.
     */
    private fun rangDe(niveau: NiveauAlerte?): Int = when (niveau) {
        NiveauAlerte.EPUISE -> 0
        NiveauAlerte.BAS -> 1
        null -> 2
    }

    /** Le mot simple d'une ligne. Un stock négatif est un article vendu sans
     * avoir été compté : sa quantité juste n'est pas connue. */
    fun motEtat(l: LigneStock): String = when (l.niveau) {
        NiveauAlerte.EPUISE ->
            if (l.stock < 0) "vendu sans noter" else "il n'y en a plus"
        NiveauAlerte.BAS -> "il en reste peu"
        null -> "en rayon"
    }

    /** La ligne en une phrase : nom, rayon, stock sur seuil et état. */
    fun descriptionDe(l: LigneStock): String =
        "${l.nom}, ${l.rayon}, ${l.stock} sur ${l.seuil}, ${motEtat(l)}"

    /** Le stock en négatif : l'article est à recompter. */
    fun aCompter(l: LigneStock): Boolean = l.stock < 0

    /**
     * Negative stock is tested first because it also carries EPUISE and would otherwise read "il
     * n'y en a plus".
     */
    fun motClair(l: LigneStock): String = when {
        l.stock < 0 -> "à compter"
        l.niveau == NiveauAlerte.EPUISE -> "il n'y en a plus"
        l.niveau == NiveauAlerte.BAS -> "il en reste peu"
        else -> "en rayon"
    }

    /**
     * The quantity is left out for negative stock because the true amount is not known.
     */
    fun descriptionClaire(l: LigneStock): String =
        "${if (l.stock < 0) "${l.nom}, ${l.rayon}" else "${l.nom}, ${l.rayon}, ${l.stock}"}, " +
            motClair(l)

    /** « 4 à compter, 2 finis, 9 bientôt » : le résumé dit tout ce qui mérite qu'on s'y arrête. */
    fun resume(lignes: List<LigneStock>): String {
        // Negative and zero stocks are counted apart, so a line is never both "à compter" and
        // "fini".
        val aCompter = lignes.count { it.stock < 0 }
        val finis = lignes.count { it.stock == 0 }
        val bientot = lignes.count { it.niveau == NiveauAlerte.BAS }
        val parts = listOfNotNull(
            aCompter.takeIf { it > 0 }?.let { "$it à compter" },
            finis.takeIf { it > 0 }?.let { "$it ${if (it > 1) "finis" else "fini"}" },
            bientot.takeIf { it > 0 }?.let { "$it bientôt" },
        )
        // Shown only when no line needs attention; the count is every line passed in.
        return parts.joinToString(", ").ifEmpty {
            "Rien à racheter · ${lignes.size} ${if (lignes.size > 1) "articles" else "article"} au catalogue"
        }
    }
}
