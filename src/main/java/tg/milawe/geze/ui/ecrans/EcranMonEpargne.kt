package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.EpargneEtat
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.SectionEpargne
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

@Composable
fun EcranMonEpargne(
    etat: EpargneEtat,
    photos: Map<String, ImageBitmap>,
    surRetour: () -> Unit,
    surNouvel: () -> Unit,
    surOuvrir: (String) -> Unit,
    surMettreDeCote: (epargne: String) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // With no savings entries yet, only the first-entry screen is drawn, and the rest of this
    // function is skipped.
    if (etat.fiches.isEmpty()) {
        PremiereEntree(surRetour, surNouvel)
        return
    }
    // Only ongoing savings that still have a next step are listed to set money aside. If none do,
    // the "À ÉPARGNER" section is left out entirely.
    val aEpargner = etat.enCours.filter { it.situation.prochain != null }

    // Padding for the navigation bar keeps the bottom text clear of the system bar.
    Column(Modifier.fillMaxSize().background(couleurs.fond).navigationBarsPadding()) {
        // En-tête et montant épargné en tout.
        Bandeau(Modifier, 16.dp) {
            EnteteEpargne(
                "Mon épargne",
                TextesEpargne.jourEnLettres(etat.aujourdhui),
                surRetour,
            )
            if (etat.fiches.isNotEmpty()) {
                Column(Modifier.padding(horizontal = 16.dp).padding(top = 6.dp)) {
                    Text("Épargné en tout", color = couleurs.carteAttenue, fontSize = 12.5.sp)
                    // The "tnum" feature gives every digit the same width, so the total keeps its
                    // layout when the amount changes.
                    Text(
                        formatMontant(etat.deCoteEnTout, etat.devise),
                        color = couleurs.carteInk,
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 28.sp,
                        style = TextStyle(fontFeatureSettings = "tnum"),
                    )
                    Text(resumeDesObjectifs(etat), color = couleurs.carteAttenue, fontSize = 12.5.sp, lineHeight = 17.sp)
                }
            }
        }

        // Only this column scrolls. The banner above stays fixed while the goals and savings lists
        // move under it.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            SectionEpargne("MES OBJECTIFS")
            CarteEpargne(Modifier.padding(horizontal = 14.dp).padding(bottom = 12.dp)) {
                etat.contenuObjectifs(surNouvel, photos, surOuvrir)
            }
            if (aEpargner.isNotEmpty()) {
                SectionEpargne("À ÉPARGNER", Modifier.padding(top = 8.dp))
                CarteEpargne(Modifier.padding(horizontal = 14.dp)) {
                    etat.contenuAEpargner(aEpargner, photos, surMettreDeCote)
                }
            }
            // Pied de page : rappel en texte simple.
            Text(
                "Gézé te le rappelle au bon moment, sans jamais de reproche.",
                color = couleurs.attenue, fontSize = 13.sp, lineHeight = 19.sp,
            )
        }
    }
}
