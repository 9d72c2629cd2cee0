/*
 * Renders one person per row of the simple list, turning a tap on the row into a call of surFiche
 * with that person's id.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.FichePersonne

/**
 * Une ligne de la liste simple : une fiche par ligne.
 */
@Composable
internal fun LazyItemScope.ListePersonnesLigneContent(
    f: FichePersonne,
    devise: Devise,
    aujourdhui: LocalDate,
    surFiche: (String) -> Unit,
) {
    // The click lambda is remembered per surFiche and f, so recompositions reuse it and rebuild it
    // only when the callback or the fiche changes.
    LignePersonne(f, devise, aujourdhui, remember(surFiche, f) { { surFiche(f.personne.id) } })
}
