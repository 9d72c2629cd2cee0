package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.FichePersonne

/**
 * Une ligne de la liste groupée : les fiches d'une paire côte à côte, à largeur égale.
 */
@Composable
internal fun LazyItemScope.ListePersonnesRowContent(
    paire: List<FichePersonne>,
    devise: Devise,
    surFiche: (String) -> Unit,
) {
    // Each tile takes weight 1, so the width left after the 8 dp gap is split evenly.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for (f in paire) {
            // The click lambda is remembered by surFiche and f, so each tile keeps the same
            // instance across recompositions until either changes.
            TuilePersonne(
                f,
                devise,
                Modifier.weight(1f),
                remember(surFiche, f) { { surFiche(f.personne.id) } },
            )
        }
        // Une fiche seule garde la même largeur que dans une paire complète
        if (paire.size == 1) {
            Spacer(Modifier.weight(1f))
        }
    }
}
