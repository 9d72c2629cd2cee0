/*
 * Draws the online backup screen as a fixed header with a back button above a scrolling column: an
 * illustration, a connection status line, the last send time and the space's deadline when paired,
 * an optional end-of-space card, and then the remote tracking block. Everything shown is read from
 * the EtatSuivi passed in, and the only state the screen keeps itself is the scroll position.
 * Apart from surRetour, which the header uses, every callback is passed unchanged to
 * BlocSuiviDistance. CarteFin only renders a CarteFinCloud that CloudEspace.carteFin has already
 * built.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.datetime.TimeZone

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.CarnetEnLigne
import tg.milawe.geze.domain.CarteFinCloud
import tg.milawe.geze.domain.CloudEspace
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.ui.libelleDateHeure
import tg.milawe.geze.ui.EtatSuivi
import tg.milawe.geze.ui.composants.BlocSuiviDistance
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.BandeSection
import tg.milawe.geze.ui.composants.BoutonIcone
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.IlSauvegardeEnLigne
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Écran de la sauvegarde en ligne : en-tête avec retour, état du branchement, carte de fin de
 * l'espace en ligne s'il y en a une, puis le bloc de suivi à distance.
 */
@Composable
fun EcranSauvegardeEnLigne(
    suivi: EtatSuivi,
    activite: Activite,
    googleConnecte: Boolean,
    surAppairer: (String, String) -> Unit,
    surRejoindre: (String, String) -> Unit,
    surDemanderBranchement: (String, String) -> Unit,
    surVenirAuxNouvelles: () -> Unit,
    surScanner: ((String) -> Unit) -> Unit,
    surEnvoyer: () -> Unit,
    surToutRenvoyer: () -> Unit,
    surRestaurer: () -> Unit,
    surDebrancher: () -> Unit,
    surPersonnelAussi: (Boolean) -> Unit,
    surArreterQuandMeme: () -> Unit,
    surActiverSansCode: () -> Unit = {},
    surPrevenirLePatron: () -> Unit = {},
    surRetour: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    Column(
        Modifier
            .fillMaxSize()
            .background(couleurs.fond)
            .navigationBarsPadding(),
    ) {
        // The header is a sibling of the scrolling column, not a child of it, so it stays in place
        // while the content below scrolls.
        Bandeau {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BoutonIcone("Revenir", surRetour, bordure = couleurs.carteLigne) { m ->
                    IcRetour(m, couleurs.carteInk)
                }
                Spacer(Modifier.width(8.dp))
                Text(
                    "Sauvegarde en ligne",
                    color = couleurs.carteInk,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Serif,
                )
            }
        }
        // rememberScrollState keeps the scroll offset across recompositions of this screen.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
        ) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 18.dp, bottom = 14.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                IlSauvegardeEnLigne(Modifier.width(210.dp).height(140.dp))
                Spacer(Modifier.height(10.dp))
                Text(
                    when {
                        suivi.debranchementEnAttente -> "Arrêt en attente"
                        // The comparison with true makes a null cloud count as not stopped, so a
                        // paired screen without cloud data falls through to "Branchée".
                        suivi.apparie && suivi.cloud?.arrete(maintenant()) == true -> "Arrêtée"
                        suivi.apparie -> {
                            // L'identifiant de la boutique ne s'affiche pas quand c'est une clé tirée.
                            val cible = suivi.boutiqueId?.takeUnless(CarnetEnLigne::cleTiree)
                            "Branchée" + (cible?.let { " · $it" }.orEmpty())
                        }
                        else -> "Pas encore branchée"
                    },
                    color = if (suivi.apparie) {
                        couleurs.encre
                    } else {
                        couleurs.attenue
                    },
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Medium,
                )
                // The last-send line and the deadline line appear only once paired.
                if (suivi.apparie) {
                    Spacer(Modifier.height(4.dp))
                    val derniereReussite = suivi.derniereReussite
                    // A null derniereReussite selects the fallback sentence instead of a formatted
                    // date.
                    Text(
                        derniereReussite?.let { "Dernier envoi : ${libelleDateHeure(it)}" }
                            ?: "Rien n'est encore monté depuis ce téléphone.",
                        color = couleurs.attenue,
                        fontSize = 12.5.sp,
                    )
                    // Échéance de l'espace en ligne, avec une majuscule initiale.
                    suivi.cloud?.let { cloud ->
                        CloudEspace.jusquau(cloud, maintenant(), TimeZone.currentSystemDefault())
                            ?.let {
                                // The spacer and the deadline text are emitted only when jusquau
                                // returns a non-null label, so no empty gap is left otherwise.
                                Spacer(Modifier.height(2.dp))
                                // Only the first character is upper-cased and the rest of the
                                // label is kept as it is, so the label can start a line while
                                // jusquau's wording stays unchanged.
                                Text(
                                    it.replaceFirstChar(Char::uppercaseChar),
                                    color = couleurs.attenue,
                                    fontSize = 12.5.sp,
                                )
                            }
                    }
                }
            }
            // The card appears only when cloud is non-null and carteFin returns a non-null card.
            // It uses the activity recorded at pairing when there is one, and the current activite
            // otherwise.
            suivi.cloud
                ?.let {
                    // maintenant() and the system time zone are read again on each recomposition,
                    // so the card can change as time passes whenever the screen redraws.
                    CloudEspace.carteFin(
                        it,
                        suivi.activiteAppairage ?: activite,
                        maintenant(),
                        TimeZone.currentSystemDefault(),
                    )
                }
                ?.let { CarteFin(it) }
            BandeSection()
            // This block receives the same suivi and activite, so its content stays consistent
            // with the status lines above it.
            BlocSuiviDistance(
                suivi = suivi,
                activite = activite,
                googleConnecte = googleConnecte,
                surAppairer = surAppairer,
                surRejoindre = surRejoindre,
                surDemanderBranchement = surDemanderBranchement,
                surVenirAuxNouvelles = surVenirAuxNouvelles,
                surScanner = surScanner,
                surEnvoyer = surEnvoyer,
                surToutRenvoyer = surToutRenvoyer,
                surRestaurer = surRestaurer,
                surDebrancher = surDebrancher,
                surPersonnelAussi = surPersonnelAussi,
                surArreterQuandMeme = surArreterQuandMeme,
                surActiverSansCode = surActiverSansCode,
                surPrevenirLePatron = surPrevenirLePatron,
            )
            // This bottom space lets the last element scroll clear of the navigation bar padding.
            Spacer(Modifier.height(30.dp))
        }
    }
}

/**
 * Carte de fin de l'espace en ligne : titre, sous-titre éventuel, intitulé de section et liste
 * de points.
 */
@Composable
private fun CarteFin(cloud: CarteFinCloud) {
    val couleurs = GezeTheme.couleurs
    // Clipping comes before the background so the fill follows the rounded corners. The border
    // reuses the same 16 dp shape, and the last padding insets the content inside that border.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(couleurs.surface)
            .border(1.dp, couleurs.ligne, RoundedCornerShape(16.dp))
            .padding(16.dp),
    ) {
        Text(
            cloud.titre,
            color = couleurs.encre,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        // When sousTitre is blank, its spacer is skipped too, so the title is followed directly by
        // the 12 dp gap.
        if (cloud.sousTitre.isNotBlank()) {
            Spacer(Modifier.height(2.dp))
            Text(cloud.sousTitre, color = couleurs.attenue, fontSize = 13.sp)
        }
        Spacer(Modifier.height(12.dp))
        // The section label sits above the points in a small, spaced-out bold style.
        Text(
            cloud.section,
            color = couleurs.attenue,
            fontSize = 10.5.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp,
        )
        // An empty points list leaves the card ending at the section label, with no rows.
        cloud.points.forEach { point ->
            Spacer(Modifier.height(8.dp))
            // Top alignment keeps the bullet level with the first line when a point wraps onto
            // several lines.
            Row(verticalAlignment = Alignment.Top) {
                // The fixed 14 dp width gives every point the same left edge whatever the glyph's
                // own width.
                Text(
                    "·",
                    color = couleurs.or,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.width(14.dp),
                )
                Text(
                    point,
                    color = couleurs.encre,
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                )
            }
        }
    }
}
