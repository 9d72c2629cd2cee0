/*
 * Builds the local backup screen in Compose: a fixed header with a back button and title, then a
 * scrolling body with an illustration, the time of the last successful backup and the
 * BlocMonFichier block. The screen keeps no state of its own. It only reads SauvegardeAutoEtat,
 * and it passes every action callback through unchanged, either to the back button or to
 * BlocMonFichier, so the caller owns all backup logic.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.RythmeSauvegarde
import tg.milawe.geze.ui.libelleDateHeure
import tg.milawe.geze.ui.SauvegardeAutoEtat
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.BlocMonFichier
import tg.milawe.geze.ui.composants.BoutonIcone
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.IlSauvegarde
import tg.milawe.geze.ui.composants.BandeSection
import tg.milawe.geze.ui.theme.GezeTheme

/** Sauvegarde locale : contenu défilant sous un Bandeau avec bouton de retour. */
@Composable
fun EcranSauvegarde(
    patron: Boolean,
    sauvegardeAuto: SauvegardeAutoEtat,
    suiviApparie: Boolean,
    surPartagerSauvegarde: () -> Unit, surEnregistrerSauvegarde: () -> Unit,
    surRestaurer: () -> Unit,
    surRythmeSauvegarde: (RythmeSauvegarde) -> Unit,
    surChoisirDossierSauvegarde: () -> Unit,
    surSauvegarderDansLeDossier: () -> Unit,
    surRetour: () -> Unit,
) {
    // Theme colours are read once here and shared by the header, the status text and the
    // background.
    val couleurs = GezeTheme.couleurs
    // Navigation bar padding on this outer column keeps both the header and the scrolling body
    // clear of the system navigation bar.
    Column(
        modifier = Modifier.fillMaxSize()
            .background(couleurs.fond)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        // The header sits outside the scrolling column, so it stays in place while the content
        // below it scrolls.
        Bandeau {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A tap calls surRetour directly. The screen does no navigation itself.
                BoutonIcone("Revenir", surRetour, fond = couleurs.carteLigne) { m -> IcRetour(m, couleurs.carteInk) }
                Spacer(Modifier.width(8.dp))
                Text(
                    "Sauvegarde locale",
                    color = couleurs.carteInk,
                    fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif
                )
            }
        }
        // The scroll state comes from rememberScrollState, so the scroll position survives
        // recomposition of this screen.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 18.dp, bottom = 14.dp),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The illustration has a fixed size of 210 by 140 dp and is centred by the parent
                // column.
                IlSauvegarde(Modifier.width(210.dp).height(140.dp))
                Spacer(Modifier.height(10.dp))
                // A null derniereReussie shows "Jamais sauvegardé" in the sortie colour. Otherwise
                // the time is formatted by libelleDateHeure and shown in encre. The text and the
                // colour both test the same field, so any change to one condition must also be
                // made to the other.
                Text(
                    sauvegardeAuto.derniereReussie?.let { "Dernière sauvegarde : ${libelleDateHeure(it)}" }
                        ?: "Jamais sauvegardé",
                    color = if (sauvegardeAuto.derniereReussie == null) couleurs.sortie else couleurs.encre,
                    fontSize = 14.5.sp, fontWeight = FontWeight.Medium
                )
            }
            BandeSection()
            // Every parameter except surRetour is handed on unchanged.
            BlocMonFichier(
                patron = patron,
                sauvegardeAuto = sauvegardeAuto, suiviApparie = suiviApparie,
            surPartagerSauvegarde = surPartagerSauvegarde, surEnregistrerSauvegarde = surEnregistrerSauvegarde,
                surRestaurer = surRestaurer,
                surRythmeSauvegarde = surRythmeSauvegarde, surChoisirDossierSauvegarde = surChoisirDossierSauvegarde,
                surSauvegarderDansLeDossier = surSauvegarderDansLeDossier,
            )
            // The final spacer leaves 30 dp of space below the last block at the end of the
            // scroll.
            Spacer(Modifier.height(30.dp))
        }
    }
}
