package tg.milawe.geze.domain

/**
 * Transferts entre postes Geze — DOMAINE PUR.
 *
 * [preparerDepart] et [preparerArrivee] produisent les ajustements de stock ET le stock
 * recalculé dans un plan pur, à enregistrer ensemble. Un transfert n'est PAS une vente :
 * pas de Vente, pas de CA.
 *
 * Accusé = déduit des lignes de stock, pas d'un champ statut — fiable hors ligne :
 *  - EN_ROUTE   : départ vu, arrivée pas encore vue de notre côté mais dans le délai d'attente ;
 *  - CONFIRME   : départ ET arrivée vus ;
 *  - NON_CONFIRME : arrivée jamais vue après le délai d'alerte — SIGNAL, pas un statut stocké ;
 *  - SANS_DEPART  : arrivée vue mais départ jamais reçu.
 */
object Transferts {

    /** Délai d'alerte : un départ non confirmé de ce côté au bout de ce délai est signalé. */
    const val DELAI_ALERTE_MILLIS: Long = 6 * 60 * 60 * 1000L   // 6 h

    /** Motif de la sortie ; le n° de poste y est ajouté s'il est donné. */
    const val MOTIF_SORTANT = "Transfert sortant"

    /**
     * A null, empty or blank letter gives the bare motif; " B " gives "Transfert sortant · poste
     * B", which sourceDuMotif later reads back as "poste B".
     */
    fun motifSortant(lettrePoste: String?): String {
        val l = lettrePoste?.trim()
        return if (l.isNullOrEmpty()) MOTIF_SORTANT else "$MOTIF_SORTANT · poste $l"
    }
    fun motifEntrant(source: String): String = "Transfert de $source"

    // ── Départ ─────────────────────────────────────────────────────────────

    fun preparerDepart(
        articleId: String,
        quantite: Int,
        articles: List<Article>,     // l'état AVANT depuis la vue
        numeroAppareil: String,
        lettrePoste: String?,
        modifiePar: String?,
        maintenant: Long,
        genId: () -> String,
    ): ResultatDepart {
        // Zero or negative quantities are refused before genId is ever called.
        if (quantite <= 0) return ResultatDepart.Refusee(RefusDepart.QUANTITE_INVALIDE)
        // Article supprimé ou inconnu → transfert refusé
        val art = articles.find { it.id == articleId && it.supprimeLe == null }
            ?: return ResultatDepart.Refusee(RefusDepart.ARTICLE_INTROUVABLE)
        // genId is called twice (transfer, then line), so it must return distinct values.
        val idTransfert = genId()
        val qr = QrTransfert.Contenu(
            idTransfert,
            maintenant,
            numeroAppareil,
            lettrePoste?.trim()?.ifEmpty { null },
            art.nom,
            quantite,
            art.prix,
        )
        val sortie = AjustementStock(
            id = genId(), articleId = art.id, ecart = -quantite,
            motif = motifSortant(lettrePoste),
            transfertId = idTransfert,
            modifiePar = modifiePar,
            dateMillis = maintenant, modifieLe = maintenant, creeLe = maintenant,
        )
        // Stock is not compared with quantite: stock 3, quantite 5 gives stock -2.
        return ResultatDepart.Prete(qr, sortie, art.copy(stock = art.stock - quantite))
    }

    // ── Arrivée ────────────────────────────────────────────────────────────

    fun preparerArrivee(
        recu: QrTransfert.Contenu,
        articles: List<Article>,
        ajustementsConnus: List<AjustementStock>,   // tout l'historique, supprimés inclus
        monNumeroAppareil: String,
        modifiePar: String?,
        maintenant: Long,
        genId: () -> String,
    ): ResultatArrivee {
        // S'il contient MON n° de poste, je l'ai émis.
        if (recu.numeroPosteA == monNumeroAppareil) return ResultatArrivee.Refusee(RefusArrivee.SON_PROPRE_TRANSFERT)
        // Only a live incoming line blocks a second entry; once deleted, the same QR can be
        // received again.
        val dejaEntre = ajustementsConnus.any {
            it.supprimeLe == null && it.transfertId == recu.idTransfert && it.ecart > 0
        }
        if (dejaEntre) return ResultatArrivee.Refusee(RefusArrivee.DEJA_RECU)

        // L'article inconnu chez nous est créé avec la quantité reçue ; sinon son stock augmente.
        val cible = Normalisation.normaliser(recu.nomArticle)
        // The QR carries a name, not an article id, so matching is by normalised name against live
        // articles.
        val existant = articles.find { it.supprimeLe == null && Normalisation.normaliser(it.nom) == cible }
        // A new article takes the sender's price, or 0 when prixVente is null.
        val apres = existant?.copy(stock = existant.stock + recu.quantite)
            ?: Article(
                id = genId(), nom = recu.nomArticle, prix = recu.prixVente ?: 0L,
                rayonId = null, stock = recu.quantite,
                creeLe = maintenant, modifieLe = maintenant,
            )
        val entree = AjustementStock(
            id = genId(), articleId = apres.id, ecart = recu.quantite,
            motif = motifEntrant(recu.sourceLisible),
            transfertId = recu.idTransfert,
            modifiePar = modifiePar,
            dateMillis = maintenant, modifieLe = maintenant, creeLe = maintenant,
        )
        // articleCree is true exactly when no live article matched the name.
        return ResultatArrivee.Prete(entree, apres, articleCree = existant == null)
    }

    // ── Relecture : l'accusé déduit ────────────────────────────────────────

    private fun sourceDuMotif(motif: String?): String? {
        val m = motif?.trim().orEmpty()
        // Built from motifEntrant so both stay in step if the wording changes.
        val pref = motifEntrant("")   // "Transfert de "
        return when {
            // The length check leaves a bare "Transfert de" without a source.
            m.startsWith(pref) && m.length > pref.length -> m.removePrefix(pref).trim().ifEmpty { null }
            m.startsWith("$MOTIF_SORTANT · ") -> m.removePrefix("$MOTIF_SORTANT · ").trim().ifEmpty { null }
            else -> null
        }
    }

    /** Regroupe les lignes par transfert et décide. [nomsArticles] : pour libeller les lignes
     *  d'un article purgé de la vue. */
    fun rapprocher(
        ajustements: List<AjustementStock>,
        nomsArticles: Map<String, String>,
        maintenant: Long,
        delaiAlerteMillis: Long = DELAI_ALERTE_MILLIS,
    ): List<TransfertVu> {
        // Deleted lines and lines without a transfertId take no part in the decision.
        val lies = ajustements.filter { it.supprimeLe == null && it.transfertId != null }
        // The filter above guarantees a non-null key here.
        return lies.groupBy { it.transfertId!! }.mapNotNull { (id, lignes) ->
            val depart = lignes.find { it.ecart < 0 }
            val arrivee = lignes.find { it.ecart > 0 }
            // A group whose lines all have ecart 0 has neither side and is dropped.
            val reference = depart ?: arrivee ?: return@mapNotNull null
            val quoi = depart ?: reference
            // The departure date when one is present, otherwise the arrival date.
            val quand = quoi.dateMillis
            val etat = when {
                depart != null && arrivee != null -> EtatTransfert.CONFIRME
                depart == null -> EtatTransfert.SANS_DEPART
                // Departure at 0 with the 6 h delay: at exactly 6 h it is still EN_ROUTE, and one
                // millisecond later it is NON_CONFIRME.
                maintenant - quand > delaiAlerteMillis -> EtatTransfert.NON_CONFIRME
                else -> EtatTransfert.EN_ROUTE
            }
            // The name is empty when the article id is missing from nomsArticles.
            TransfertVu(
                idTransfert = id,
                source = sourceDuMotif(depart?.motif) ?: sourceDuMotif(arrivee?.motif),
                nomArticle = nomsArticles[reference.articleId].orEmpty(),
                quantite = kotlin.math.abs(reference.ecart),
                quandMillis = quand,
                etat = etat,
            )
        }.sortedByDescending { it.quandMillis }
    }
}
