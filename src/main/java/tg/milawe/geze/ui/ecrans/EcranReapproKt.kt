/*
 * Builds the reappro screen's lazy list from a basket held in a MutableState list of LigneReappro,
 * which every edit replaces with a new list rather than mutating. Catalogue taps append lines, and
 * line edits rewrite the one entry whose articleId matches. The remise text and its on/off flag
 * live in two separate MutableStates that the remise field writes back to. A small helper hands
 * the final lines and remise to a callback, and a shared composable draws the section titles.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.FicheArticle
import tg.milawe.geze.domain.LigneReappro
import tg.milawe.geze.ui.theme.GezeColors
import tg.milawe.geze.ui.theme.GezeTheme

// Lazy list sections of the reappro screen: basket lines, remise field,
// catalogue entries and the empty-catalogue message.
private fun LazyListScope.sectionsReappro(
    lignes: List<LigneReappro>,
    articlesFiltres: List<FicheArticle>,
    articlesParId: Map<String, FicheArticle>,
    devise: Devise,
    panier: MutableState<List<LigneReappro>>,
    remiseMontant: Long,
    remiseTexte: MutableState<String>,
    remiseActive: MutableState<Boolean>,
    catalogue: List<FicheArticle>,
    couleurs: GezeColors,
) {
    if (lignes.isNotEmpty()) {
        item("titre-panier") { TitreSection("Panier") }
        // The "l-" and "c-" prefixes keep keys unique even though an article appears in both the
        // basket and the catalogue, since lazy lists reject duplicate keys. The name falls back to
        // the raw articleId when the article is missing from articlesParId.
        items(lignes, key = { "l-" + it.articleId }) { ligne ->
            LigneDuReappro(
                articlesParId[ligne.articleId]?.nom ?: ligne.articleId, ligne, devise,
                { q -> panier.value = panier.value.map { if (it.articleId == ligne.articleId) it.copy(quantite = q) else it } },
                { p -> panier.value = panier.value.map { if (it.articleId == ligne.articleId) it.copy(prixUnitaire = p) else it } },
            )
        }
        // The remise field sits inside the non-empty branch, so an empty basket shows no remise at
        // all.
        item("remise") {
            ChampRemise(
                remiseTexte.value,
                devise,
                remiseActive.value,
                // The amount is only passed when the remise is active and positive
                if (remiseActive.value && remiseMontant > 0L) remiseMontant else null,
                remember { { actif: Boolean -> remiseActive.value = actif } },
                remember { { texte: String -> remiseTexte.value = texte } },
            )
        }
    }
    item("titre-catalogue") { TitreSection("Catalogue") }
    // dejaPris is recomputed from the basket for each item. The click handler also checks it, so a
    // basket holds at most one line per articleId, which the map-based edits above depend on.
    items(articlesFiltres, key = { "c-" + it.articleId }) { article ->
        val dejaPris = panier.value.any { it.articleId == article.articleId }
        LigneCatalogueReappro(article, dejaPris, devise) {
            // Un article pris une fois entre au panier à une unité, à son prix d'achat.
            if (!dejaPris) panier.value = panier.value + LigneReappro(article.articleId, 1, article.prixAchat ?: 0L)
        }
    }
    // This distinguishes an empty catalogue from a search filter that matched nothing.
    if (articlesFiltres.isEmpty()) {
        item("vide") {
            Text(
                if (catalogue.isEmpty())
                    "Aucun article au catalogue. Ajoutez-en depuis Articles, et vous pourrez les r\u00e9approvisionner ici."
                else
                    "Aucun article ne correspond.",
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 20.dp),
                color = couleurs.attenue,
                fontSize = 13.sp,
                lineHeight = 19.sp,
            )
        }
    }
}

private fun validerReappro(
    onValider: (List<LigneReappro>, Long) -> Unit,
    lignes: List<LigneReappro>,
    remise: Long,
) {
    // The lines and the remise amount go to the callback as they are, with no filtering or totals.
    onValider(lignes, remise)
}

@Composable
internal fun TitreSection(texte: String) {
    val couleurs = GezeTheme.couleurs
    // Locale.ROOT makes the uppercasing independent of the device language, which matters for
    // locale-specific rules such as Turkish dotted i.
    Text(
        texte.uppercase(Locale.ROOT),
        modifier = Modifier.padding(start = 4.dp, top = 12.dp, bottom = 6.dp),
        color = couleurs.attenue,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.sp,
    )
}
