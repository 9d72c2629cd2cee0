package tg.milawe.geze.domain

/**
 * Suggestions, existant et mises à jour de l'article en boutique (déclaration d'une vente).
 *
 * Les suggestions proposent un Article OU un intitulé de vente existant, dédoublonnés par nom
 * normalisé et ordonnés par popularité sur 7 jours. Domaine pur : aucune Android/IO.
 */
object Articles {

    /** Fenêtre de popularité : 7 jours en millisecondes. */
    private const val FENETRE_MILLIS = 604_800_000L

    /**
     * Catalogue articles (domaine pur, popularité côté app). `vendus` compte les ventes créées
     * depuis maintenant − 7j. Filtre rayon et recherche, puis tri selon [tri], égalité → nom.
     */
    fun catalogue(
        articles: List<Article>,
        lignes: List<LigneVente>,
        maintenant: Long,
        recherche: String = "",
        tri: TriArticle = TriArticle.VENDUS,
        rayonId: String? = null,
    ): List<FicheArticle> {
        // Sales created exactly at the lower bound still count. The window is 604,800,000 ms,
        // which is 7 × 24 × 3,600,000.
        val l = maintenant - FENETRE_MILLIS
        // The `!!` cannot throw, because the filter keeps only lines with an articleId. An article
        // with no sale in the window gets 0.
        val quantiteParId: Map<String, Int> =
            lignes
                .filter { it.supprimeLe == null && it.creeLe >= l && it.articleId != null }
                .groupBy { it.articleId!! }
                .mapValues { (_, ligs) -> ligs.sumOf { it.quantite } }

        // An empty normalized search keeps every fiche. The name only has to contain the search,
        // but a reference must equal the cleaned code exactly.
        val rech = Normalisation.normaliser(recherche)
        // Nettoyé via CodeBarres.lu : une référence saisie ou scannée doit retrouver l'article.
        val recherchePropre = codeNormalise(recherche)
        val fiches =
            articles
                .filter { it.supprimeLe == null }
                .map { a ->
                    FicheArticle(
                        articleId = a.id,
                        nom = a.nom,
                        prix = a.prix,
                        prixAchat = a.prixAchat,
                        stock = a.stock,
                        seuilAlerte = a.seuilAlerte,
                        vendus = quantiteParId[a.id] ?: 0,
                        rayonId = a.rayonId,
                        reference = a.reference,
                    )
                }
                .filter { rayonId == null || it.rayonId == rayonId }
                .filter { r ->
                    rech.isEmpty() ||
                        Normalisation.normaliser(r.nom).contains(rech) ||
                        (r.reference != null && codeNormalise(r.reference) == recherchePropre)
                }

        val comparator: Comparator<FicheArticle> =
            when (tri) {
                TriArticle.VENDUS -> compareByDescending { it.vendus }
                TriArticle.PRIX -> compareByDescending { it.prix }
                // Ascending order, so the lowest stock comes first.
                TriArticle.STOCK_BAS -> compareBy { it.stock }
                TriArticle.NOM -> compareBy { Normalisation.normaliser(it.nom) }
            }

        // Ties are broken by normalized name, so the order is stable whatever the chosen sort.
        return fiches.sortedWith(comparator.thenBy { Normalisation.normaliser(it.nom) })
    }

    /**
     * Un article VIVANT au même nom (clé normalisée) que la saisie — casse/accents ignorés.
     * null si la saisie est vide ou si aucun article vivant ne porte ce nom.
     */
    fun existant(articles: List<Article>, saisie: String): Article? {
        val cle = Normalisation.normaliser(saisie)
        // Without this check, an empty input could match an article whose name normalizes to
        // empty.
        if (cle.isEmpty()) return null
        return articles.find { it.supprimeLe == null && Normalisation.normaliser(it.nom) == cle }
    }

    /**
     * Mise à jour par re-création : prix et rayon remplacés, coût/seuil réappliqués (null = garder).
     * La réf est AJOUTÉE pour un ancien sans, PAS écrasée si l'article en a déjà une.
     */
    fun miseAJourParCreation(
        deja: Article,
        prix: Long,
        prixAchat: Long?,
        rayonId: String?,
        seuilAlerte: Int?,
        reference: String?,
        maintenant: Long,
    ): Article =
        deja.copy(
            prix = prix,
            prixAchat = prixAchat ?: deja.prixAchat,
            rayonId = rayonId,
            seuilAlerte = seuilAlerte ?: deja.seuilAlerte,
            reference = deja.reference ?: reference,
            modifieLe = maintenant,
        )

    /**
     * L'article portant EXACTEMENT cette référence (normalisée), vivant seulement — le même code
     * scanné retrouve son article, peu importe comment le nom a été écrit. null si absent.
     */
    fun parReference(articles: List<Article>, code: String): Article? {
        val cible = codeNormalise(code)
        // An empty cleaned code matches nothing, rather than matching an article whose reference
        // cleans to empty.
        if (cible.isEmpty()) return null
        return articles.find {
            it.supprimeLe == null && it.reference != null && codeNormalise(it.reference) == cible
        }
    }

    /** Normalisation d'une référence/d'un code-barres = clé NETTOYÉE + normalisée. */
    fun codeNormalise(code: String): String = Normalisation.normaliser(CodeBarres.lu(code))

    /**
     * Suggestions (domaine pur) à partir d'articles vivants + ventes vivantes.
     * Deux sources (un article prime sur la vente homonyme, dédoublonné par nom normalisé) :
     * articles du catalogue (prix courant), + (sans filtre rayon) intitulés libres de vente
     * (dernier prix). Filtre sur la saisie NORMALISÉE (casse/accents).
     * Tri : (1) article dont la référence correspond à la saisie, (2) ventes 7j, (3) récence,
     * (4) nom.
     */
    fun suggestions(
        articles: List<Article>,
        lignes: List<LigneVente>,
        saisie: String,
        maintenant: Long,
        max: Int = 5,
        rayonId: String? = null,
    ): List<SuggestionArticle> {
        val frag = Normalisation.normaliser(saisie)
        val articlesVivants = articles.filter { it.supprimeLe == null }.filter { rayonId == null || it.rayonId == rayonId }
        // 1) Articles (prix courant).
        val nomsArticles = mutableMapOf<String, SuggestionArticle>()
        val idVersCle = mutableMapOf<String, String>()
        for (a in articlesVivants) {
            val cle = Normalisation.normaliser(a.nom)
            // The first living article wins for a given normalized name. Later homonyms are
            // dropped, and their ids never enter idVersCle.
            if (cle !in nomsArticles) {
                nomsArticles[cle] = SuggestionArticle(a.nom, a.prix, articleId = a.id)
                idVersCle[a.id] = cle
            }
        }
        // 2) Intitulés de vente sans article homonyme (dernier prix) — un article de même nom
        //    prime. Aucun en mode rayon.
        val vivantes = lignes.filter { it.supprimeLe == null && it.designation.isNotBlank() }
        val ventes: Map<String, SuggestionArticle> =
            if (rayonId != null) {
                // Sale lines carry no aisle, so aisle mode offers articles only.
                emptyMap()
            } else {
                // A line tied to a known article is grouped under that article's name key, even if
                // its designation has changed since. Otherwise the line falls back to its own
                // normalized designation.
                vivantes.groupBy { l -> (l.articleId?.let { idVersCle[it] }) ?: Normalisation.normaliser(l.designation) }
                    .filterKeys { it !in nomsArticles }
                    .mapValues { (_, ls) ->
                        val recente = ls.maxBy { it.creeLe }
                        // The label and price come from the latest line in the group. maxBy is
                        // safe here because groupBy never yields an empty group.
                        SuggestionArticle(recente.designation, recente.prixUnitaire)
                    }
            }
        // 3) Quantités vendues depuis maintenant − 7j (injecté) + date de la dernière vente.
        val borneBasse = maintenant - FENETRE_MILLIS
        // This uses the same key as ventes and recence, so an article's counts include sales under
        // its older labels. A group whose sales are all older than 7 days sums to 0 but still has
        // a recency.
        val vendus7j = vivantes.groupBy { l -> (l.articleId?.let { idVersCle[it] }) ?: Normalisation.normaliser(l.designation) }
            .mapValues { (_, ls) -> ls.filter { it.creeLe >= borneBasse }.sumOf { it.quantite } }
        val recence = vivantes.groupBy { l -> (l.articleId?.let { idVersCle[it] }) ?: Normalisation.normaliser(l.designation) }
            .mapValues { (_, ls) -> ls.maxOf { it.creeLe } }

        // Tri : prime (1) l'article dont la référence correspond à la saisie,
        // puis (2) les ventes 7j, (3) la récence, (4) alpha.
        val articleScanne = parReference(articlesVivants, saisie)
        // This is null when no reference matches, or when the matched article was a dropped
        // homonym. In both cases no entry gets the boost.
        val cleArticleScanne = articleScanne?.let { idVersCle[it.id] }
        // ventes already excludes article keys, so the plus never overwrites an article.
        return (nomsArticles + ventes)
            .filterKeys { frag.isEmpty() || it.contains(frag) || it == cleArticleScanne }
            .entries
            .sortedWith(
                compareByDescending<Map.Entry<String, SuggestionArticle>> { it.key == cleArticleScanne }
                    .thenByDescending { vendus7j[it.key] ?: 0 }
                    .thenByDescending { recence[it.key] ?: 0L }
                    .thenBy { it.key },
            )
            .take(max)
            .map { it.value }
    }

    /**
     * Prix d'achat à l'unité par division entière arrondie (demi au-dessus). null si la
     * quantité est ≤ 0 ou si le total payé est négatif.
     */
    fun prixUnitaireAchat(totalPaye: Long, quantite: Int): Long? {
        if (quantite <= 0 || totalPaye < 0) return null
        // The division rounds half up. For example, 1000 over 3 gives 1001 / 3 = 333, and 1001
        // over 2 gives 1002 / 2 = 501.
        return (totalPaye + quantite / 2) / quantite
    }
}
