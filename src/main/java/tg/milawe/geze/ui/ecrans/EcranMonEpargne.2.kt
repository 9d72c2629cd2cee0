package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.EpargneEtat
import tg.milawe.geze.ui.FicheObjectif
import tg.milawe.geze.ui.composants.SectionEpargne
import tg.milawe.geze.ui.composants.teintesEpargne
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * La carte des objectifs : une ligne par objectif, puis le bouton d'ajout.
 */
@Composable
private fun CarteObjectifs(
    etat: EpargneEtat,
    surNouvel: () -> Unit,
    photos: Map<String, ImageBitmap>,
    surOuvrir: (String) -> Unit,
) {
    etat.fiches.forEach { fiche ->
        LigneObjectif(
            fiche,
            photos[fiche.objectif.photo],
            etat.devise,
            remember(surOuvrir, fiche) { { surOuvrir(fiche.objectif.id) } },
        )
    }
    AjouterObjectif(
        surNouvel,
        Modifier.padding(top = 12.dp),
    )
}

/**
 * La carte « À mettre de côté » : une ligne par objectif, la dernière
 * marquée comme telle.
 */
@Composable
private fun CarteAMettre(
    aMettre: List<FicheObjectif>,
    photos: Map<String, ImageBitmap>,
    etat: EpargneEtat,
    surOuvrir: (String) -> Unit,
) {
    // Only the item at lastIndex gets the last-row flag; a one-item list flags its only row.
    aMettre.forEachIndexed { position, fiche ->
        LigneAMettre(
            fiche,
            photos[fiche.objectif.photo],
            etat,
            position == aMettre.lastIndex,
            remember(surOuvrir, fiche) { { surOuvrir(fiche.objectif.id) } },
        )
    }
}

/**
 * La rangée « Mon épargne » de l'accueil ; rien n'est affiché quand aucun
 * objectif n'est suivi.
 */
@Composable
fun RangeeEpargneAccueil(
    objectifs: List<FicheObjectif>,
    photos: Map<String, ImageBitmap>,
    devise: Devise,
    surOuvrir: (String) -> Unit,
    surNouvel: () -> Unit,
) {
    // Returning before the Column means nothing is drawn at all, not even the "MON ÉPARGNE" header
    // or its padding.
    if (objectifs.isEmpty()) return
    val couleurs = GezeTheme.couleurs
    val epargne = teintesEpargne()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp, bottom = 4.dp),
    ) {
        SectionEpargne(
            "MON ÉPARGNE",
            Modifier
                .padding(horizontal = 16.dp)
                .padding(bottom = 8.dp),
        )
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // Below 520dp of available width the cards stack; from 520dp up they sit side by side.
            if (maxWidth < 520.dp) {
                // Étroit : les deux cartes l'une sous l'autre.
                CarteObjectifs(etatEpargne(objectifs, devise), surNouvel, photos, surOuvrir)
                // When narrow and nothing is scheduled, the second card is omitted entirely,
                // unlike the wide layout, which shows a placeholder.
                if (objectifs.isNotEmpty() && etatEpargne(objectifs, devise)
                        .aMettre.isNotEmpty()
                ) {
                    CarteAMettre(etatEpargne(objectifs, devise).aMettre, photos, etatEpargne(objectifs, devise), surOuvrir)
                }
            } else {
                // Assez large : les deux côte à côte.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The weights split the width left after the 12dp gap 1.2 to 1; at 520dp,
                    // 508dp gives about 277dp and 231dp.
                    Box(modifier = Modifier.weight(1.2f)) {
                        CarteObjectifs(etatEpargne(objectifs, devise), surNouvel, photos, surOuvrir)
                    }
                    Box(modifier = Modifier.weight(1f)) {
                        val etat = etatEpargne(objectifs, devise)
                        // When wide, the right column always holds a card, either the list or this
                        // explanation.
                        if (etat.aMettre.isEmpty()) {
                            // Pas de mise récurrente : un état vide qui dit pourquoi.
                            SurfaceCard(modifier = Modifier.fillMaxWidth()) {
                                ClearCarte(
                                    text = "Aucune mise de côté n'est programmée : un « à créditer » en fin de période n'est pas compté ici.",
                                )
                            }
                        } else {
                            CarteAMettre(etat.aMettre, photos, etat, surOuvrir)
                        }
                    }
                }
            }
        }
    }
}
