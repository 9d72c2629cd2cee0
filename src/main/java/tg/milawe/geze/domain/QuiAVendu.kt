package tg.milawe.geze.domain

/**
 * Le relevé des ventes organisé par vendeur, et les articles vendus par
 * personne.
 *
 * On RÉUTILISE les agrégats de [ReleveVentes] et [VentesParArticle].
 */
object QuiAVendu {

    /** Toutes les lignes du relevé, organisées PAR PERSONNE. */
    fun lignes(releve: List<VenteDuReleve>, moi: String?): List<VendeurDeLaPeriode> {
        // Sellers with no sales are dropped here, so they get neither a row nor a colour.
        val agregats = ReleveVentes.parVendeur(releve).filter { it.nbVentes > 0 }
        // Le préfixe de vente le plus récent de chaque personne (calé sur
        // creeLe, pas sur l'ordre d'arrivée).
        val prefixeParPersonne = releve
            .filter { !it.annulee && !it.vendeur.isNullOrBlank() }
            .groupBy { it.vendeur!!.trim() }
            .mapValues { (_, ventes) -> ventes.maxBy { it.creeLe }.prefixe }
        // Keys are trimmed names built from the same aggregates, so getValue below always finds
        // its key.
        val teintes = teintes(
            personnes = agregats.associate { it.nom.trim() to prefixeParPersonne[it.nom.trim()] },
            moi = moi,
        )
        return agregats
            .map {
                val nom = it.nom.trim()
                VendeurDeLaPeriode(
                    nom = nom,
                    estMoi = estMoi(nom, moi),
                    vendu = it.total,
                    nbTickets = it.nbVentes,
                    credit = it.credit,
                    part = it.partDesVentes,
                    teinte = teintes.getValue(nom),
                )
            }
            // Moi d'abord, puis ceux qui ont le plus vendu, puis le nom.
            .sortedWith(compareByDescending<VendeurDeLaPeriode> { it.estMoi }
                .thenByDescending { it.vendu }
                .thenBy { it.nom })
    }

    /** La SUITE des teintes d'équipe, dans l'ordre des lettres B, C, D. */
    private val SUITE = listOf(
        TeinteEquipe.VERT, TeinteEquipe.TERRE, TeinteEquipe.VIOLET,
    )

    /**
     * À chaque personne sa teinte. Tu es toujours BLEU. Les autres reçoivent
     * la teinte de la SUITE qui répond à la première lettre de leur préfixe —
     * B vert, C terre, D violet — le premier dans l'ordre des noms prenant la
     * lettre. Ceux qui restent prennent la première teinte libre de la suite,
     * puis GRIS une fois la suite épuisée.
     */
    fun teintes(
        personnes: Map<String, String?>,
        moi: String?,
    ): Map<String, TeinteEquipe> {
        val teintes = mutableMapOf<String, TeinteEquipe>()
        val autres = personnes.keys
            .filter { !estMoi(it, moi) }
            .sorted() // le premier nom dans cet ordre prend la lettre
        // Matching names always get BLEU and take no letter of the sequence, whatever their
        // prefix.
        personnes.keys.filter { estMoi(it, moi) }.forEach { teintes[it] = TeinteEquipe.BLEU }
        val rangs = mutableSetOf<TeinteEquipe>() // teintes de la suite déjà prises

        autres.forEach { nom ->
            val prefixe = personnes[nom] ?: return@forEach // pas de préfixe : teinte attribuée au repli
            val lettre = prefixe.trim().firstOrNull() ?: return@forEach // préfixe vide : teinte attribuée au repli
            // Index from 'B': B→0 VERT, C→1 TERRE, D→2 VIOLET. A gives -1 and E gives 3, both
            // outside, so null. A lowercase c also gives TERRE.
            val teinte = SUITE.getOrNull(lettre.uppercaseChar().code - 'B'.code) ?: return@forEach // lettre hors suite : teinte attribuée au repli
            // A later name with the same letter is left without a colour and goes to the fallback.
            if (teinte !in rangs) { // le premier prend la lettre
                teintes[nom] = teinte
                rangs += teinte
            }
        }
        // Repli : la première teinte libre de la suite, sinon GRIS.
        autres.filter { it !in teintes }.forEach { nom ->
            val rang = SUITE.firstOrNull { it !in rangs }
            // Marking the colour as taken keeps two fallback names apart. Once all three are
            // taken, every remaining name gets GRIS.
            if (rang != null) rangs += rang
            teintes[nom] = rang ?: TeinteEquipe.GRIS
        }
        return teintes
    }

    /**
     * Les articles VENDUS, pour une personne donnée (ou tous si [personne]
     * est null), par composition avec [VentesParArticle] : triés par quantité
     * décroissante, puis par désignation normalisée.
     *
     * [ventes] sont filtrées à celles dont le vendeur, d'après [vendeurs], est
     * la personne.
     */
    fun articles(
        ventes: List<Vente>,
        lignesParVente: Map<String, List<LigneVente>>,
        vendeurs: Map<String, String>,
        personne: String?,
    ): List<ArticleVendu> {
        // A sale whose id is absent from vendeurs is excluded whenever a person is given.
        val perimetre = if (personne == null) ventes
        else ventes.filter { vendeurs[it.id]?.trim() == personne.trim() }
        return VentesParArticle.sur(perimetre, lignesParVente, emptyList())
            .articles
            .sortedWith(compareByDescending<ArticleVendu> { it.quantite }
                .thenBy { Normalisation.normaliser(it.designation) })
    }

    /**
     * With moi null, nobody counts as me.
     */
    private fun estMoi(nom: String, moi: String?): Boolean =
        moi != null && nom.trim() == moi.trim()
}
