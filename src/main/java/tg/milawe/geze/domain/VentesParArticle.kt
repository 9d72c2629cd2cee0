package tg.milawe.geze.domain

/**
 * Le chiffre par article.
 *
 * C'est le nom (et seulement le nom) qui fait le regroupement. Logique
 * pure : pas d'Android, testable seule.
 */
object VentesParArticle {

    /**
     * Le bilan d'une tranche de temps : les articles vendus (triés par
     * chiffre décroissant), les remises au total, la part de ces remises
     * qui revient aux articles connus, le chiffre total de la période et
     * les articles actifs qui ne se sont pas vendus.
     */
    fun sur(
        ventes: List<Vente>,
        lignesParVente: Map<String, List<LigneVente>>,
        articles: List<Article>,
    ): BilanArticles {
        // Totals for one normalized name. The label kept is the first spelling met, trimmed, so
        // later variants of the same name never rename the row.
        class Cumul(val designation: String) {
            var chiffre = 0L
            var marge = 0L
            var quantite = 0
            val parTicket = mutableMapOf<String, Int>()
            /**
             * One line whose name has no active article voids the whole margin (null), rather than
             * leaving a partial margin that would look complete.
             */
            var margeConnue = true
        }

        val actifs = articles.filter { it.supprimeLe == null }
        // Un article déjà retiré du catalogue n'a plus de prix d'achat :
        // ses unités restent au CHIFFRE, mais il ne peut pas porter de marge.
        val achats = actifs.associate { Normalisation.normaliser(it.nom) to it.prixAchat }

        // Insertion order is kept and sortedByDescending is stable, so articles with equal takings
        // stay in first-sold order.
        val parNom = LinkedHashMap<String, Cumul>()
        for (v in ventes) {
            val lignes = lignesParVente[v.id].orEmpty()
            for (l in lignes) {
                val cle = Normalisation.normaliser(l.designation)
                val c = parNom.getOrPut(cle) { Cumul(l.designation.trim()) }
                c.quantite += l.quantite
                c.chiffre += l.quantite * l.prixUnitaire
                // Net quantity per ticket. A ticket whose lines cancel out for this article sums
                // to zero and is not counted in tickets.
                c.parTicket[v.id] = (c.parTicket[v.id] ?: 0) + l.quantite
                val achat = achats[cle]
                if (achat == null) c.margeConnue = false
                else c.marge += l.quantite * (l.prixUnitaire - achat)
            }
        }

        // Names whose net quantity is zero or negative are dropped from the list, though their
        // takings stay in chiffreTotal.
        val lignesArticles = parNom.values
            .filter { it.quantite > 0 }
            .map {
                ArticleVendu(
                    designation = it.designation,
                    quantite = it.quantite,
                    nbTickets = it.parTicket.values.count { n -> n > 0 },
                    chiffre = it.chiffre,
                    marge = if (it.margeConnue) it.marge else null,
                )
            }
            .sortedByDescending { it.chiffre }

        val remisesAuTotal = ventes.sumOf { it.remise }

        // La remise d'un ticket se répartit au prorata du brut des lignes
        // qui correspondent à un article actif.
        val remisesSurArticles = ventes.sumOf { v ->
            val lignes = lignesParVente[v.id].orEmpty()
            // The gross covers every line, known or not, so only the share belonging to active
            // articles is attributed.
            val brut = lignes.sumOf { it.quantite * it.prixUnitaire }
            val dansBrut = lignes
                .filter { achats[Normalisation.normaliser(it.designation)] != null }
                .sumOf { it.quantite * it.prixUnitaire }
            // Integer division truncates per ticket: discount 300, gross 1000, active share 400
            // gives 120. The sum therefore never exceeds remisesAuTotal when amounts are positive.
            if (v.remise > 0 && brut > 0) v.remise * dansBrut / brut else 0L
        }

        val chiffreTotal = Chiffres.total(ventes, lignesParVente)

        val vus = parNom.keys
        // Active articles whose normalized name appears on no line of these sales.
        val sortis = actifs.filter { Normalisation.normaliser(it.nom) !in vus }

        return BilanArticles(lignesArticles, remisesAuTotal, remisesSurArticles, chiffreTotal, sortis)
    }

    /**
     * Le chiffre par article et par tranche : pour chaque nom normalisé,
     * une valeur par élément de [tranches], dans le même ordre. Les ventes
     * supprimées sont écartées.
     */
    fun parTranche(
        tranches: List<LongRange>,
        ventes: List<Vente>,
        lignesParVente: Map<String, List<LigneVente>>,
    ): Map<String, List<Long>> {
        val actives = ventes.filter { it.supprimeLe == null }
        val cumul = HashMap<String, LongArray>()
        // A sale whose date falls in several overlapping ranges counts in each of them.
        tranches.forEachIndexed { idx, range ->
            actives.filter { it.creeLe in range }.forEach { v ->
                lignesParVente[v.id].orEmpty().forEach { l ->
                    val cle = Normalisation.normaliser(l.designation)
                    // The array is sized to all tranches, so every name gets one value per
                    // tranche, zero where it did not sell.
                    cumul.getOrPut(cle) { LongArray(tranches.size) }[idx] +=
                        l.quantite * l.prixUnitaire
                }
            }
        }
        return cumul.mapValues { it.value.toList() }
    }

    /** Quand chaque nom d'article a été vu pour la dernière fois. */
    fun derniereVente(
        ventes: List<Vente>,
        lignesParVente: Map<String, List<LigneVente>>,
    ): Map<String, Long> {
        val out = HashMap<String, Long>()
        ventes.filter { it.supprimeLe == null }.forEach { v ->
            lignesParVente[v.id].orEmpty().forEach { l ->
                val cle = Normalisation.normaliser(l.designation)
                val connu = out[cle]
                // Keeps the latest creeLe. An equal date does not overwrite.
                if (connu == null || connu < v.creeLe) out[cle] = v.creeLe
            }
        }
        return out
    }

    /** Le rayon d'un article qui n'en a pas. */
    const val SANS_RAYON = "Non rangé"

    /**
     * Le chiffre agrégé par rayon.
     *
     * Chaque article vendu est rattaché, par le nom, au rayon de l'article
     * actif correspondant ; à défaut, à [SANS_RAYON].
     */
    fun parRayon(
        vendus: List<ArticleVendu>,
        articles: List<Article>,
        rayons: Map<String, String>,
    ): List<RayonVendu> {
        // A rayonId with no entry in rayons also falls into SANS_RAYON. If two active articles
        // share a normalized name, the last one wins.
        val rayonParNom = articles.filter { it.supprimeLe == null }.associate { a ->
            Normalisation.normaliser(a.nom) to
                (a.rayonId?.let { rayons[it] } ?: SANS_RAYON)
        }
        val chiffre = LinkedHashMap<String, Long>()
        val quantite = LinkedHashMap<String, Int>()
        vendus.forEach { v ->
            val r = rayonParNom[Normalisation.normaliser(v.designation)] ?: SANS_RAYON
            chiffre[r] = (chiffre[r] ?: 0L) + v.chiffre
            quantite[r] = (quantite[r] ?: 0) + v.quantite
        }
        return chiffre.entries
            .map { RayonVendu(it.key, it.value, quantite[it.key] ?: 0) }
            .sortedByDescending { it.chiffre }
    }
}
