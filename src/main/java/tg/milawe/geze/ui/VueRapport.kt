/*
 * Turns a TableauRapport (typed columns by rows of cells) into a short list of summary figures
 * and, for the category, account and custom report types, into cards. enBref first asks total,
 * which answers only for those card types and yields Entré, Sorti and Net; any other type falls
 * back to column totals. cartes picks one builder per type. Every builder finds columns by title
 * through col and reads cells through valeur and texte, which give 0 or "" when the title is
 * absent or the row is too short.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.CelluleRapport
import tg.milawe.geze.domain.ColonneRapport
import tg.milawe.geze.domain.GenreRangee
import tg.milawe.geze.domain.NatureColonne
import tg.milawe.geze.domain.TableauRapport
import tg.milawe.geze.domain.TypeRapport

/**
 * Mise en vue des résultats d'un rapport.
 *
 * Le rapport arrive sous la forme standard [TableauRapport] (colonnes typées ×
 * rangées de cellules). Cet objet ne fait que le relire pour produire un bref de totaux
 * et des cartes.
 */
object VueRapport {

    /** Les types de rapport homogènes, affichés en cartes. */
    private val EN_CARTES = setOf(
        TypeRapport.CATEGORIES, TypeRapport.COMPTES, TypeRapport.PERSONNALISE,
    )

    /** Vrai quand le rapport s'affiche en cartes. */
    fun enCartes(tab: TableauRapport): Boolean = tab.type in EN_CARTES

    /** Le bref : depuis la ligne TOTAL si elle existe, sinon depuis les totaux de colonnes. */
    fun enBref(tab: TableauRapport): List<ChiffreBref> {
        // Types homogènes : Entré / Sorti / Net.
        total(tab)?.let { tot ->
            return listOf(
                ChiffreBref("Entré", tot.entre, true, TonBref.ENTREE),
                ChiffreBref("Sorti", tot.sorti, true, TonBref.SORTIE),
                ChiffreBref("Net", tot.net, true, TonBref.NET),
            )
        }
        // Sinon : les totaux de colonnes, les 3 derniers montants puis les nombres, 3 au plus.
        val tous = (
            tab.colonnes.indices
                .filter { tab.totaux.getOrNull(it) != null }
                .filter { tab.colonnes[it].nature == NatureColonne.MONTANT }
                .takeLast(3) +
                tab.colonnes.indices
                    .filter { tab.totaux.getOrNull(it) != null }
                    .filter { tab.colonnes[it].nature == NatureColonne.NOMBRE }
            ).take(3)
        // Montant columns that have a total come first, with only the last three kept, then Nombre
        // columns are added, and three items are taken overall. Example: Montant totals at 1, 2, 4
        // and 5 and a Nombre at 6 give [2, 4, 5, 6], then [2, 4, 5]. A count therefore shows only
        // when fewer than three amounts have totals. Both filters drop null totals, which is why
        // the !! below holds.
        return tous.map { i ->
            val col = tab.colonnes[i]
            // Only a column titled exactly "Reste dû" gets the DU tone. Amount formatting is
            // requested only for Montant columns.
            ChiffreBref(
                col.titre,
                tab.totaux[i]!!,
                col.nature == NatureColonne.MONTANT,
                if (col.titre == "Reste dû") TonBref.DU else TonBref.NEUTRE,
            )
        }
    }

    /** Les cartes selon le type de rapport. */
    fun cartes(tab: TableauRapport, icones: Map<String, String>): List<CarteRapport> = when (tab.type) {
        // The three branches match EN_CARTES. Any other type yields no cards, in line with
        // enCartes.
        TypeRapport.CATEGORIES -> categories(tab, icones)
        TypeRapport.COMPTES -> comptes(tab)
        TypeRapport.PERSONNALISE -> detail(tab)
        else -> emptyList()
    }

    /** La ligne TOTAL explicite (types homogènes seulement) : 3 chiffres, ou null. */
    fun total(tab: TableauRapport): TotalRapport? {
        // Returning null for non-card types sends enBref to its column-totals path.
        if (!enCartes(tab)) return null
        // PERSONNALISÉ : Montant signé, les positifs en entrée, les négatifs en sortie.
        if (tab.type == TypeRapport.PERSONNALISE) {
            // A missing Montant column gives index -1, so every value reads as 0. Example: amounts
            // 500, -200 and -50 give entre 500 and sorti 250.
            val col = col(tab, "Montant")
            val cellules = tab.rangees.map { valeur(it, col) }
            val entre = cellules.filter { it > 0 }.sum()
            val sorti = -cellules.filter { it < 0 }.sum()
            val nombre = tab.rangees.size
            // Net is the table's own total for Montant when one exists. Otherwise it is entre -
            // sorti, which is 250 in the example above.
            return TotalRapport(
                if (nombre == 1) "TOTAL · 1 opération sur la période" else "TOTAL · les $nombre opérations de la période",
                entre,
                sorti,
                tab.totaux.getOrNull(col) ?: (entre - sorti),
            )
        }
        val eCol = col(tab, "Entré"); val sCol = col(tab, "Sorti"); val nCol = col(tab, "Net")
        // For accounts, only SECTION rows count as units. For categories, every row counts.
        val nUnites = if (tab.type == TypeRapport.COMPTES) {
            tab.rangees.indices.count { tab.genreDe(it) == GenreRangee.SECTION }
        } else {
            tab.rangees.size
        }
        val genre = if (tab.type == TypeRapport.COMPTES) "compte" else "catégorie"
        // The plural "s" is added only above 1, so 0 reads "0 compte". A missing column or total
        // gives 0.
        return TotalRapport(
            "TOTAL · $nUnites $genre${if (nUnites > 1) "s" else ""}",
            tab.totaux.getOrNull(eCol) ?: 0L,
            tab.totaux.getOrNull(sCol) ?: 0L,
            tab.totaux.getOrNull(nCol) ?: 0L,
        )
    }

    // ---- Un bloc par type ----

    private fun categories(tab: TableauRapport, icones: Map<String, String>): List<CarteRapport> {
        val cat = col(tab, "Catégorie"); val eCol = col(tab, "Entré"); val sCol = col(tab, "Sorti")
        val nCol = col(tab, "Net"); val nbCol = col(tab, "Opérations")
        return tab.rangees.map { r ->
            val e = valeur(r, eCol); val s = valeur(r, sCol)
            // Example: e=1200 and s=0 give " · rentrée". When both are non-zero, or both are zero,
            // there is no badge.
            val badge = when {
                e > 0 && s == 0L -> " · rentrée"
                s > 0 && e == 0L -> " · dépense"
                else -> ""
            }
            // The icon is looked up by the category text. A name with no entry gives null.
            CarteRapport(
                titre = texte(r, cat),
                sous = "${operations(valeur(r, nbCol).toInt())}$badge",
                entre = e,
                sorti = s,
                net = valeur(r, nCol),
                icone = icones[texte(r, cat)],
            )
        }
    }

    private fun comptes(tab: TableauRapport): List<CarteRapport> {
        val eCol = col(tab, "Entré"); val sCol = col(tab, "Sorti"); val nCol = col(tab, "Net")
        val designCol = col(tab, "Désignation")
        // This state carries across rows and is reset at each SECTION row. It relies on each
        // section row coming before its normal and sub-total rows.
        var section = ""; var nbOps = 0
        var coutEstime: Long? = null; var resteAPercevoir: Long? = null
        val cartes = mutableListOf<CarteRapport>()
        tab.rangees.forEachIndexed { i, r ->
            when (tab.genreDe(i)) {
                GenreRangee.SECTION -> {
                    section = texte(r, 0)
                    nbOps = 0
                    // These values are found by cell prefix, not by column. They stay null when
                    // the section row has no such cell.
                    coutEstime = r.firstOrNull { it.prefixe == "Coût estimé" }?.valeur
                    resteAPercevoir = r.firstOrNull { it.prefixe == "Reste à percevoir" }?.valeur
                }
                GenreRangee.NORMALE -> nbOps++
                GenreRangee.SOUS_TOTAL -> {
                    // A sub-total that directly follows its section has no counted rows, so its
                    // own Désignation text is used instead.
                    val description = if (nbOps == 0) texte(r, designCol) else operations(nbOps)
                    // Only SOUS_TOTAL rows emit cards. A section without a sub-total row therefore
                    // produces no card.
                    cartes += CarteRapport(
                        titre = section,
                        sous = description,
                        entre = valeur(r, eCol),
                        sorti = valeur(r, sCol),
                        net = valeur(r, nCol),
                        coutEstime = coutEstime,
                        resteAPercevoir = resteAPercevoir,
                    )
                }
            }
        }
        return cartes
    }

    private fun detail(tab: TableauRapport): List<CarteRapport> {
        val dateCol = col(tab, "Date"); val design = col(tab, "Désignation"); val montant = col(tab, "Montant")
        // These are the remaining TEXTE columns, shown as extra details.
        val textes = tab.colonnes.indices.filter { it != dateCol && it != design && it != montant && tab.colonnes[it].nature == NatureColonne.TEXTE }
        return tab.rangees.map { r ->
            val m = valeur(r, montant)
            val infos = textes.map { texte(r, it) }.filter(String::isNotBlank)
            // When the designation is blank, the first non-blank extra text becomes the title and
            // is dropped from the details so it is not repeated. With no text at all, the title is
            // "Opération".
            val titre = texte(r, design).ifBlank { infos.firstOrNull() ?: "Opération" }
            val detail = if (texte(r, design).isBlank()) infos.drop(1) else infos
            CarteRapport(
                titre = titre,
                sous = detail.joinToString(" · "),
                // Montant signé : positif → entré, négatif → sorti.
                entre = maxOf(m, 0L), sorti = maxOf(-m, 0L), net = m,
                date = texte(r, dateCol),
            )
        }
    }

    /**
     * 0 and 1 read in the singular, for example "0 opération". From 2 up, the word takes an "s".
     */
    private fun operations(n: Int): String = "$n opération${if (n > 1) "s" else ""}"

    /**
     * Returns -1 when no title matches. valeur and texte treat a negative index as an empty cell.
     */
    private fun col(tab: TableauRapport, titre: String): Int =
        tab.colonnes.indexOfFirst { it.titre == titre }

    /** Valeur numérique d'une cellule, par indice de colonne. */
    private fun valeur(cellules: List<CelluleRapport>, index: Int): Long =
        if (index < 0) 0L else cellules.getOrNull(index)?.valeur ?: 0L

    /**
     * This is the text counterpart of valeur. A negative index or a short row yields "".
     */
    private fun texte(cellules: List<CelluleRapport>, index: Int): String =
        if (index < 0) "" else cellules.getOrNull(index)?.texte ?: ""
}
