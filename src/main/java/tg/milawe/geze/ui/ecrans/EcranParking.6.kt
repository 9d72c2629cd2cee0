/*
 * Renders the sheet for one parking passage: a scrolling upper part with the ticket heading, the
 * passage insert, optional caller content and a paper preview, above a fixed column of action
 * buttons. The caller passes in the print blocks and every callback. A null optional callback
 * hides its button. The exit and SMS buttons run their own action and then onSortie. Whether
 * sortieMillis is set decides between the receipt and the ticket reprint, and whether the preview
 * highlights the number. The only local state is a deletion flag, remembered per passage id.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.ResumePassage
import tg.milawe.geze.ui.composants.ApercuPapier
import tg.milawe.geze.ui.composants.EncartPassage
import tg.milawe.geze.ui.composants.IcCorbeille
import tg.milawe.geze.ui.composants.TonAlerte
import tg.milawe.geze.ui.composants.hauteurEcranDp
import tg.milawe.geze.ui.theme.GezeColors

// Contenu de la feuille d'un passage au parking : le ticket, l'aperçu du papier
// et les boutons d'action.
@Composable
private fun FeuillePassage(
    passage: ResumePassage,
    colors: GezeColors,
    devise: Devise,
    contenuApresEncart: (@Composable () -> Unit)? = null,
    lignes: List<BlocImpression>,
    lignesSecondaires: List<BlocImpression>,
    imprimable: Boolean,
    reimprimable: Boolean,
    onImprimer: () -> Unit,
    onReimprimer: () -> Unit,
    onFaireSortir: (() -> Unit)?,
    contenuApresSortie: (@Composable () -> Unit)? = null,
    onEnvoyerSms: (() -> Unit)?,
    onSupprimer: (() -> Unit)?,
    onSortie: () -> Unit,
) {
    // Passe à vrai quand la suppression du ticket est demandée.
    var confirmationSuppression by remember(passage.id) { mutableStateOf(false) }

    // Hauteur plafonnée à 92 % de l'écran.
    Column(
        modifier = Modifier
            .heightIn(max = (hauteurEcranDp() * 0.92f).dp)
            .padding(bottom = 28.dp),
    ) {
        // Zone défilable : en-tête du ticket, encart et aperçu du papier.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .padding(horizontal = 20.dp)
                .verticalScroll(rememberScrollState()),
        ) {
            // The heading uses numeroTexte as given, with no formatting here.
            Text(
                "Ticket ${passage.numeroTexte}",
                color = colors.encre,
                fontSize = 19.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Serif,
                modifier = Modifier.padding(bottom = 10.dp),
            )

            EncartPassage(passage, devise)
            // Optional caller content is placed right after the insert, so it scrolls with the
            // ticket and not with the buttons.
            contenuApresEncart?.invoke()

            // With no print blocks, the preview and its note are skipped, along with the 14 dp gap
            // above them.
            if (lignes.isNotEmpty()) {
                Spacer(Modifier.height(14.dp))
                // idOrange receives the ticket number only while the passage has no sortieMillis.
                // Once an exit time is recorded, it becomes null.
                ApercuPapier(
                    lignes,
                    idOrange = passage.numeroTexte.takeIf { passage.sortieMillis == null },
                    lignesSecondaires = lignesSecondaires,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    "Aperçu du papier : ça sortira en noir sur blanc, comme ici.",
                    color = colors.attenue, fontSize = 11.sp,
                )
            }

            // This bottom gap stays even when there is no preview, which separates the heading
            // from the buttons.
            Spacer(Modifier.height(14.dp))
        }

        // Zone fixe : les boutons restent sous la zone défilable.
        Column(modifier = Modifier.padding(horizontal = 20.dp)) {
            // A recorded exit time switches the button to printing the receipt. Otherwise it
            // reprints the entry ticket. The imprimable and reimprimable flags are passed the same
            // way in both cases.
            if (passage.sortieMillis != null) {
                BoutonImprimer(imprimable, reimprimable, "Imprimer le reçu", onClick = { onImprimer() })
            } else {
                BoutonImprimer(imprimable, reimprimable, "Réimprimer le ticket", onClick = { onReimprimer() })
            }
            // The button appears only when an exit action is supplied. A click runs that action
            // first and then onSortie.
            onFaireSortir?.let {
                Spacer(Modifier.height(10.dp))
                BoutonPrincipalPk(
                    "Faire sortir",
                    Modifier.fillMaxWidth(),
                    onClick = { it(); onSortie() },
                )
            }

            // Caller content placed here sits between the exit button and the SMS button, in the
            // fixed zone.
            contenuApresSortie?.invoke()

            // This works like the exit button: the SMS action runs, then onSortie.
            onEnvoyerSms?.let {
                Spacer(Modifier.height(10.dp))
                BoutonSecondairePk(
                    "Envoyer par SMS", Modifier.fillMaxWidth(),
                    onClick = { it(); onSortie() },
                )
            }

            // Suppression d'un ticket : le clic demande d'abord confirmation.
            onSupprimer?.let {
                // The larger 18 dp gap sets the destructive action apart from the others.
                Spacer(Modifier.height(18.dp))
                // The whole rounded row is the click target, with an accessibility label. A click
                // only sets confirmationSuppression to true, and does not call onSupprimer.
                Row(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                        .background(TonAlerte.ALARME.clair)
                        .clickable(
                            onClickLabel = "Supprimer ce ticket",
                            onClick = { confirmationSuppression = true },
                        )
                        .padding(vertical = 15.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon and text are white on the alarm tone's light background.
                    IcCorbeille(Modifier.size(17.dp), Color.White)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "Supprimer ce ticket",
                        color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
