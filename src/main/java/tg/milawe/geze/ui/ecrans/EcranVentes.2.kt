package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PictureAsPdf
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.Sms
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.CouleurRecu
import tg.milawe.geze.domain.EnvoiWhatsApp
import tg.milawe.geze.domain.RecuPdf
import tg.milawe.geze.domain.RefusAnnulation
import tg.milawe.geze.ui.ApercuTicket
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Bottom sheet for an appointment ticket, with its preview, format and colour choice, printing and
 * sharing. Every action goes through a caller callback, and only the open state of the two
 * follow-up sheets is kept here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeuilleTicket(
    apercu: ApercuTicket,
    choix: RecuPdf.ChoixRecu = RecuPdf.ChoixRecu.TEXTE_58,
    surChoix: (RecuPdf.ChoixRecu) -> Unit = {},
    apercuDesign: (Int) -> ImageBitmap? = { null },
    couleur: CouleurRecu = CouleurRecu.NOIR,
    surCouleur: ((CouleurRecu) -> Unit)? = null,
    surPartager: (String) -> Unit,
    surWhatsApp: (String, String) -> Unit,
    surSms: (String, String) -> Unit,
    surAnnuler: () -> RefusAnnulation?,
    peutAnnuler: Boolean = true,
    surRendre: (() -> Unit)? = null,
    imprimanteChoisie: Boolean = false,
    impressionEnCours: Boolean = false,
    surImprimer: () -> Unit = {},
    surImprimerAilleurs: () -> Unit = {},
    surRecu: (RecuPdf.FormatRecu, Boolean) -> Unit = { _, _ -> },
    surWhatsAppRecu: ((String, Boolean) -> Unit)? = null,
    envoiWhatsApp: EnvoiWhatsApp.Format? = null,
    surRetenirEnvoiWhatsApp: (EnvoiWhatsApp.Format) -> Unit = {},
    apercuLogo: ImageBitmap? = null,
    cleApercu: Any? = null,
    surFermer: () -> Unit,
) {
    // Plain remember keeps these flags across recompositions but resets them when this leaves
    // composition or the activity is recreated.
    var recuPdfOuvert by remember { mutableStateOf(false) }
    var nomFichierWhatsApp by remember { mutableStateOf<String?>(null) }
    val couleurs = GezeTheme.couleurs
    // Opens fully expanded, with no half-open resting state.
    val feuille = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Swiping down or tapping outside calls surFermer. The sheet stays on screen until the caller
    // stops composing it.
    ModalBottomSheet(onDismissRequest = surFermer, sheetState = feuille, containerColor = couleurs.surface) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 22.dp, vertical = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text("Ticket de rendez-vous", color = couleurs.textePrincipal, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
            ApercuTicketBloc(apercu)
            // Choix du format de ticket et de sa couleur.
            ChoixRecuBandeau(
                choix = choix,
                surChoix = surChoix,
                couleur = couleur,
                surCouleur = surCouleur,
                couleurs = couleurs,
                cleApercu = cleApercu,
                miniature = apercuDesign,
                logo = apercuLogo,
            )
            ActionsCommerciales(peutAnnuler, surRendre, surAnnuler, couleurs, modifier = Modifier.fillMaxWidth())
            // Cas normal du rendez-vous : imprimer directement via l'imprimante choisie.
            Button(
                onClick = surImprimer,
                enabled = imprimanteChoisie && !impressionEnCours,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = couleurs.accent, disabledContainerColor = couleurs.surfaceHaute),
            ) { Text(if (imprimanteChoisie) "Imprimer le ticket" else "Choisissez une imprimante", fontWeight = FontWeight.ExtraBold, color = if (imprimanteChoisie) Color.Black else couleurs.texteSecondaire) }
            // Repli : imprimer sur une autre imprimante
            if (recuImprimable(choix.design)) {
                // This has no enabled condition, so the fallback stays usable while a print is
                // running or when no printer is chosen.
                TextButton(onClick = surImprimerAilleurs) { Text("Imprimer sur une autre imprimante…", color = couleurs.texteSecondaire) }
            }
            // Partage du ticket rapide : WhatsApp et SMS.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                TextButton(onClick = { surWhatsApp(apercu.whatsAppUrl, apercu.whatsAppEmission) }) {
                    Icon(Icons.Outlined.Share, null, modifier = Modifier.size(16.dp))
                    Text("  WhatsApp", fontWeight = FontWeight.ExtraBold)
                }
                // The SMS action reuses the WhatsApp emission text as its second argument.
                TextButton(onClick = { surSms(apercu.smsEntreprise, apercu.whatsAppEmission) }) {
                    Icon(Icons.Outlined.Sms, null, modifier = Modifier.size(16.dp))
                    Text("  SMS", fontWeight = FontWeight.ExtraBold)
                }
            }
            TextButton(onClick = { recuPdfOuvert = true }) {
                Icon(Icons.Outlined.PictureAsPdf, null, modifier = Modifier.size(16.dp))
                Text("  Ticket complet (PDF : A4, A5, A6, A7)", fontWeight = FontWeight.ExtraBold, color = couleurs.texteSecondaire)
            }
            // Shares the plain ticket text, whatever format or colour is selected.
            TextButton(onClick = { surPartager(apercu.recuTexte) }) {
                Icon(Icons.Outlined.Share, null, modifier = Modifier.size(16.dp))
                Text("  Autre (partage, fichier)", fontWeight = FontWeight.ExtraBold, color = couleurs.texteSecondaire)
            }
            Spacer(Modifier.height(20.dp))
        }
    }
    // This is composed outside the sheet content, so the PDF choice opens as a separate sheet. It
    // shows only when the current format has a design. The chosen black-and-white flag goes to
    // surRecu with that design, and the sheet then closes.
    if (recuPdfOuvert) {
        choix.design?.let { format ->
            FeuilleRecuPdf(
                titre = choix.libelle,
                surChoix = { noirEtBlanc ->
                    surRecu(format, noirEtBlanc); recuPdfOuvert = false
                },
                surFermer = { recuPdfOuvert = false },
            )
        }
    }
    // Envoi WhatsApp : choix entre image et PDF, retenu pour les prochains envois.
    nomFichierWhatsApp?.let { ref ->
        surWhatsAppRecu?.let { partageWhatsApp ->
            val designTicket = EnvoiWhatsApp.dessinPour(choix)
            // This needs both a pending file name and surWhatsAppRecu. The choice is stored
            // through surRetenirEnvoiWhatsApp before the share runs, where true means image and
            // false means PDF. first throws NoSuchElementException when no ChoixRecu carries the
            // design returned by dessinPour.
            FeuilleRecuPdf(
                // Libellé du choix dont le dessin correspond à celui de l'envoi WhatsApp.
                titre = RecuPdf.ChoixRecu.entries.first { it.design == designTicket }.libelle,
                libelle = "Sur WhatsApp, en…",
                sousTitre = "Retenu pour les prochains envois",
                surChoix = { image ->
                    surRetenirEnvoiWhatsApp(
                        if (image) EnvoiWhatsApp.Format.IMAGE else EnvoiWhatsApp.Format.PDF,
                    )
                    partageWhatsApp(ref, image)
                    nomFichierWhatsApp = null
                },
                surFermer = { nomFichierWhatsApp = null },
            )
        }
    }
}
