package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.EnvoiWhatsApp
import tg.milawe.geze.ui.ApercuTicket
import tg.milawe.geze.ui.theme.GezeTheme

private fun feuilleTicketEnvoyer(
    surEnvoyerImage: ((client: String, enImage: Boolean) -> Unit)?,
    surEnvoyer: (client: String, messageWhatsApp: String) -> Unit,
    client: String,
    ticket: ApercuTicket,
    formatPdf: EnvoiWhatsApp.Format?,
    ecranImage: MutableState<String>,
) {
    // Order matters: with no file callback the text message goes out even when a format is set,
    // and only a null format falls back to showing the ticket.
    when {
        // Pas d'envoi en fichier → message WhatsApp texte.
        surEnvoyerImage == null -> surEnvoyer(client, ticket.texte)

        // Rendu indisponible : on montre le ticket au lieu d'échouer en silence.
        formatPdf == null -> feuilleTicketSaisir(ecranImage, client)

        // Image ou PDF.
        else -> surEnvoyerImage(client, formatPdf == EnvoiWhatsApp.Format.IMAGE)
    }
}

/**
 * Same screen as the send fallback when no format is available.
 */
private fun feuilleTicketAfficher(
    client: String,
    ecranImage: MutableState<String>,
) = feuilleTicketSaisir(ecranImage, client)

/**
 * The SMS variant passes ticket.sms, not ticket.texte, to the callback.
 */
private fun feuilleTicketSms(
    surEnvoyerSms: (client: String, messageWhatsApp: String) -> Unit,
    client: String,
    ticket: ApercuTicket,
) = surEnvoyerSms(client, ticket.sms)

private fun feuilleTicketTexte(
    surPartagerTexte: (texte: String) -> Unit,
    ticket: ApercuTicket,
) {
    surPartagerTexte(ticket.texte)
}

private fun feuilleTicketCopier(
    surCopierTexte: (texte: String) -> Unit,
    ticket: ApercuTicket,
) {
    surCopierTexte(ticket.texte)
}

/**
 * Feuille d'envoi du reçu : le choix entre une image et un PDF.
 * [surEnvoyer] reçoit `true` pour l'image, `false` pour le PDF.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FeuilleRecuPdf(
    libelle: String,
    surEnvoyer: (enImage: Boolean) -> Unit,
    surFermer: () -> Unit,
    titre: String = "Envoyer le reçu",
    note: String = "relu au-dessus",
) {
    val C = GezeTheme.couleurs
    // Skipping the partial state opens the sheet fully in one step, so both choices are visible at
    // once.
    val etat = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Dismissing calls surFermer without ever calling surEnvoyer.
    ModalBottomSheet(
        onDismissRequest = surFermer,
        sheetState = etat,
        containerColor = C.surface,
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .padding(bottom = 28.dp),
        ) {
            Text(
                titre,
                color = C.encre,
                fontSize = 19.sp,
                fontFamily = FontFamily.Serif,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 2.dp),
            )
            Text(
                "$libelle · $note",
                color = C.attenue,
                fontSize = 11.5.sp,
                modifier = Modifier.padding(bottom = 10.dp),
            )
            LigneRecu(
                "Image",
                "S'affiche directement dans la discussion WhatsApp.",
                { surEnvoyer(true) },
            )
            LigneRecu(
                "PDF",
                "Pour imprimer et pour garder — il s'ouvre d'un tap.",
                { surEnvoyer(false) },
            )
        }
    }
}
