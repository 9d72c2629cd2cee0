package tg.milawe.geze.domain

import kotlin.math.roundToInt
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.daysUntil
import kotlinx.datetime.plus

/**
 * L'état du rayon : le stock d'aujourd'hui rapporté aux ventes de la période.
 * Fonction pure, testable.
 */
object Etageres {
    /** En dessous de ce nombre de jours de stock, l'article est bientôt court. */
    const val JOURS_COURT = 3

    /** Au-delà, le détail par jour devient illisible : on monte en semaines. */
    const val JOURS_MAX_GRAPHIQUE = 31

    /** @param nbJours longueur de la période, en jours. */
    fun sur(
        ventes: List<Vente>,
        lignesParVente: Map<String, List<LigneVente>>,
        articles: List<Article>,
        nbJours: Int,
    ): BilanEtageres {
        // Floors the period at one day so the sales rate below never divides by zero.
        val jours = nbJours.coerceAtLeast(1)
        val vendu = VentesParArticle.sur(ventes, lignesParVente, articles)
        val parDesignation = vendu.articles.associateBy { Normalisation.normaliser(it.designation) }

        // Deux articles de même nom : seul le premier reçoit les ventes de ce nom,
        // pour ne pas compter deux fois la même quantité.
        val vus = HashSet<String>()
        val suivis = articles.filter { it.supprimeLe == null }.map { a ->
            val cle = Normalisation.normaliser(a.nom)
            // add returns false for a name already seen, so a duplicate catalogue article shows
            // zero sales.
            val ventil = if (vus.add(cle)) parDesignation[cle] else null
            ligne(a.nom, a, ventil?.quantite ?: 0, ventil?.nbTickets ?: 0, ventil?.chiffre ?: 0, jours)
        }

        // Ce qui s'est vendu sans figurer au catalogue courant : pas de stock,
        // on dit juste combien.
        val horsCatalogue = vendu.articles
            .filter { Normalisation.normaliser(it.designation) !in vus }
            .map { ligne(it.designation, null, it.quantite, it.nbTickets, it.chiffre, jours) }

        val articlesVendus = (suivis + horsCatalogue).sortedByDescending { it.quantite }
        val articlesCatalogue = suivis
        val unitesCatalogue = articlesCatalogue.sumOf { it.quantite }
        val enRayon = articlesCatalogue.sumOf { it.stock ?: 0 }

        return BilanEtageres(
            articlesVendus,
            articlesVendus.sumOf { it.quantite },
            articlesVendus.sumOf { it.chiffre },
            vendu.remises,
            vendu.total,
            enRayon,
            articlesCatalogue.sumOf { it.vaut ?: 0L },
            articlesCatalogue.size,
            articlesVendus.count { it.quantite > 0 },
            articlesCatalogue.count { it.quantite == 0 },
            articlesCatalogue.count { it.etat == EtatEtagere.EPUISE },
            articlesCatalogue.count { it.etat == EtatEtagere.BIENTOT_COURT },
            // Part du catalogue vidée sur la période : vendu / (vendu + encore en rayon).
            (unitesCatalogue + enRayon).takeIf { it > 0 }?.let { unitesCatalogue.toDouble() / it },
        )
    }

    private fun ligne(
        designation: String, a: Article?, vendus: Int, tickets: Int, chiffre: Long, jours: Int,
    ): ArticleEtagere {
        if (a == null) {
            return ArticleEtagere(
                designation, null, vendus, tickets,
                chiffre, null, null,
                vendus.toDouble() / jours,
                null, EtatEtagere.HORS_CATALOGUE,
            )
        }
        // Negative stock is treated as empty, so it counts as sold out and adds no value.
        val stock = a.stock.coerceAtLeast(0)
        val rythme = vendus.toDouble() / jours
        // This shadows the period length and gives days of stock left, e.g. 12 in stock with 30
        // sold over 10 days is 12 / 3.0 = 4.0 days.
        val jours = if (stock == 0 || rythme <= 0.0) null else stock / rythme
        val etat = when {
            stock == 0 -> EtatEtagere.EPUISE
            vendus <= 0 -> EtatEtagere.DORT
            // Rounds to whole days, never below 1: 2.4 days gives 2 and is short, while 2.6 gives
            // 3 and is not.
            maxOf(1, jours!!.roundToInt()) < JOURS_COURT -> EtatEtagere.BIENTOT_COURT
            else -> EtatEtagere.CA_VA
        }
        return ArticleEtagere(
            designation, a, vendus, tickets,
            chiffre, stock, stock * a.prix,
            rythme, jours, etat,
        )
    }

    /**
     * Les ventes d'un article jour par jour, ou semaine par semaine quand la
     * période dépasse [JOURS_MAX_GRAPHIQUE] jours.
     */
    fun serie(
        ventes: List<Vente>,
        lignesParVente: Map<String, List<LigneVente>>,
        designation: String,
        debut: LocalDate,
        fin: LocalDate,
        jourDe: (Long) -> LocalDate,
    ): List<PointVendu> {
        if (fin < debut) return emptyList()
        val cle = Normalisation.normaliser(designation)
        val nbJours = debut.daysUntil(fin) + 1
        // Trop de jours pour autant de points : on monte en semaines plutôt que
        // d'entasser un graphique illisible.
        val largeur = if (nbJours > JOURS_MAX_GRAPHIQUE) 7 else 1
        // Rounds up, so 45 days in weeks make (45 + 6) / 7 = 7 points, the last one covering only
        // 3 days.
        val par = IntArray((nbJours + largeur - 1) / largeur)
        for (v in ventes) {
            val jour = jourDe(v.creeLe)
            if (jour < debut || jour > fin) continue
            val quantite = (lignesParVente[v.id] ?: emptyList())
                .filter { Normalisation.normaliser(it.designation) == cle }
                .sumOf { it.quantite }
            // The day is already checked to be within the period, so the index stays inside the
            // array.
            if (quantite != 0) par[debut.daysUntil(jour) / largeur] += quantite
        }
        // Each point is dated on the first day of its bucket.
        return par.mapIndexed { i, q -> PointVendu(debut.plus(DatePeriod(days = i * largeur)), q) }
    }
}
