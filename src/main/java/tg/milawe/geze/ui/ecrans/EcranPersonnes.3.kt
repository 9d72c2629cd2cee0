package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.FichePersonne
import tg.milawe.geze.ui.composants.BasculeVuePastille
import tg.milawe.geze.ui.composants.BoutonIcone
import tg.milawe.geze.ui.composants.ChampRecherche
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeColors
import tg.milawe.geze.ui.theme.Marque

/**
 * This emits two children, the title row and then the search field, into the caller's column.
 */
@Composable
private fun ColumnScope.Bandeau(
    recherche: String, onRecherche: (String) -> Unit,
    onRetour: () -> Unit,
    groupe: Boolean, onBascule: (Boolean) -> Unit,
    onAjout: () -> Unit
) {
    Row(
        Modifier.fillMaxWidth().height(52.dp).padding(start = 6.dp, end = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BoutonIcone("Revenir", onRetour) { Ic.retour(it) }
        // The weight pushes the toggle and the add button to the right edge.
        Text(
            "Personnes", Modifier.weight(1f).padding(start = 4.dp),
            color = Marque.ivoire, fontSize = 22.sp, fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Serif
        )
        BasculeVuePastille(groupe, onBascule, true)
        Spacer(Modifier.width(8.dp))
        // A 99 dp corner radius is more than half the 40 dp minimum height, so the ends are fully
        // round.
        Row(
            Modifier.heightIn(min = 40.dp).clip(RoundedCornerShape(99.dp))
                .background(Marque.ivoire)
                .clicNomme("Ajouter une personne") { onAjout() }
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) { Text("+ Personne", color = Marque.encre, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
    }
    ChampRecherche(
        recherche, "Chercher un nom", onRecherche,
        Modifier.padding(horizontal = 14.dp), true
    )
}

/** Le contenu de la liste (en liste ou en cartes de deux). */
private fun LazyListScope.contenuListe(
    list: List<FichePersonne>,
    groupe: Boolean, recherche: String,
    colors: GezeColors, devise: Devise,
    onClic: (FichePersonne) -> Unit,
    date: LocalDate
) {
    item { Spacer(Modifier.height(6.dp)) }
    // A blank or whitespace-only search shows the empty-book hint. Otherwise it says nothing
    // matched. The items calls below add nothing for an empty list.
    if (list.isEmpty()) item {
        Text(
            if (recherche.isBlank())
                "Personne dans le carnet pour l'instant.\n" +
                    "Touchez « + Personne », ou notez une opération avec quelqu'un."
            else "Aucun nom ne correspond.",
            Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 40.dp),
            color = colors.attenue, fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 21.sp
        )
    }
    // chunked(2) never returns an empty chunk, so first() cannot throw. An empty list simply
    // yields no rows.
    if (groupe) {
        // Deux cartes par ligne, la clé suit la première personne de la paire
        items(list.chunked(2), key = { "g-" + it.first().personne.id }) { paire ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Compact cards get no date. Only the single-column list passes it.
                paire.forEach { fp ->
                    CartePersonne(fp, devise, Modifier.weight(1f), compact = true) { onClic(fp) }
                }
                // With an odd count the last pair holds one card. This empty weighted box takes
                // the second half so that card keeps the same width as the others. Example: 5
                // people give 3 rows, and the last row has a card plus this box.
                if (paire.size == 1) Box(Modifier.weight(1f))
            }
        }
    } else items(list, key = { it.personne.id }) { fp ->
        CartePersonne(fp, devise, date = date) { onClic(fp) }
    }
    item { Spacer(Modifier.height(24.dp)) }
}
