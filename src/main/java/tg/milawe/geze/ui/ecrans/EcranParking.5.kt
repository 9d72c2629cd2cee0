package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.LigneRendue
import tg.milawe.geze.ui.ResumePassage
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Small, letter-spaced, muted section heading with fixed padding, meant to sit above groups on the
 * parking screen.
 */
@Composable
fun TitrePk(texte: String) {
    Text(
        texte,
        modifier = Modifier.padding(start = 4.dp, top = 18.dp, bottom = 6.dp),
        color = GezeTheme.couleurs.attenue,
        fontSize = 10.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 1.5.sp,
    )
}

/** Feuille du ticket du véhicule sélectionné, avec confirmation avant suppression. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeuillePassage(
    resume: ResumePassage,
    devise: Devise,
    surReimprimer: () -> Unit,
    surRecu: () -> Unit,
    surSms: (() -> Unit)? = null,
    imprimanteChoisie: Boolean = false,
    impressionEnCours: Boolean = false,
    lignes: List<LigneRendue> = emptyList(),
    piedApresQr: List<LigneRendue> = emptyList(),
    surSortir: (() -> Unit)? = null,
    calcul: (@Composable () -> Unit)? = null,
    actions: (@Composable () -> Unit)? = null,
    surSupprimer: (() -> Unit)? = null,
    surFermer: () -> Unit,
) {
    // Remembered for the lifetime of this sheet. It decides whether the delete confirmation dialog
    // is shown.
    val pkConfirmeSuppr = remember { mutableStateOf(false) }
    val couleurs = GezeTheme.couleurs
    // The sheet opens fully expanded, with no half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = surFermer,
        sheetState = sheetState,
        containerColor = couleurs.surface,
    ) {
    Column(Modifier.padding(start = 20.dp, end = 20.dp, bottom = 28.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                resume.ticket,
                modifier = Modifier.weight(1f),
                color = couleurs.texte,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
            )
            // A null amount is displayed as 0. Only a strictly positive amount is drawn in yellow.
            Text(
                fmtEntier(resume.montant ?: 0) + " " + devise.symbole,
                color = if ((resume.montant ?: 0) > 0) couleurs.jaune else couleurs.attenue,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.size(2.dp))
        // With no exit time this reads "plate · arrival · en cours". With one it reads "plate ·
        // arrival → exit".
        Text(
            "${resume.plaque} · ${resume.arrivee}" + if (resume.sortie != null) " → ${resume.sortie}" else " · en cours",
            color = couleurs.texteSecondaire,
            fontSize = 15.sp,
        )

        // The ticket preview and its spacer are drawn only when there are rendered lines.
        if (lignes.isNotEmpty()) {
            Spacer(Modifier.size(14.dp))
            TicketApercu(resume, lignes, devise, piedApresQr)
        }
        // The optional calculation block is inserted with no spacing of its own. The actions block
        // below gets a 14 dp gap only when it is present.
        calcul?.invoke()

        actions?.let {
            Spacer(Modifier.size(14.dp))
            it()
        }

        Spacer(Modifier.size(18.dp))
        // Both branches call surRecu. An unpaid ticket gets the green "Encaisser" button. A paid
        // one gets the print button instead.
        if (!resume.encaisse) {
            Button(
                onClick = surRecu,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = couleurs.vert, contentColor = Color.White),
            ) {
                Icon(Icons.Filled.Payments, contentDescription = null, tint = Color.White)
                Spacer(Modifier.size(10.dp))
                Text("Encaisser", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            }
        } else {
            Button(
                onClick = surRecu,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = couleurs.surfaceElevee, contentColor = couleurs.texte),
            ) {
                Icon(Icons.Filled.Print, contentDescription = null, tint = couleurs.or)
                Spacer(Modifier.size(10.dp))
                // An ongoing print takes priority over the printer choice. With no printer chosen,
                // the label falls back to "Voir le ticket".
                val lib = when {
                    impressionEnCours -> "Impression en cours…"
                    imprimanteChoisie -> "Réimprimer"
                    else -> "Voir le ticket"
                }
                Text(lib, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        Spacer(Modifier.size(10.dp))
        // Always shown, whether the ticket is paid or not. It calls surReimprimer.
        OutlinedButton(
            onClick = surReimprimer,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(12.dp),
            border = BorderStroke(1.dp, couleurs.bordure),
            colors = ButtonDefaults.outlinedButtonColors(containerColor = Color.Transparent, contentColor = couleurs.texte),
        ) {
            Icon(Icons.Filled.Visibility, contentDescription = null, tint = couleurs.or)
            Spacer(Modifier.size(10.dp))
            Text("Vérifier le ticket (aperçu)", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }

        // Shown only when a departure callback is supplied. It does not depend on resume.sortie.
        if (surSortir != null) {
            Spacer(Modifier.size(10.dp))
            OutlinedButton(
                onClick = surSortir,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                border = BorderStroke(1.dp, couleurs.bleu),
                colors = ButtonDefaults.outlinedButtonColors(containerColor = Color.Transparent, contentColor = couleurs.texte),
            ) {
                Icon(Icons.Filled.ExitToApp, contentDescription = null, tint = couleurs.bleu)
                Spacer(Modifier.size(10.dp))
                Text("Confirmer le départ / Libérer le pk", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
        }

        // The SMS reminder is offered only while the vehicle has no exit time and a callback is
        // supplied.
        if (resume.sortie == null && surSms != null) {
            Spacer(Modifier.size(10.dp))
            OutlinedButton(
                onClick = surSms,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                border = BorderStroke(1.dp, couleurs.bordure),
                colors = ButtonDefaults.outlinedButtonColors(containerColor = Color.Transparent, contentColor = couleurs.texte),
            ) {
                Icon(Icons.Filled.Sms, contentDescription = null, tint = couleurs.or)
                Spacer(Modifier.size(10.dp))
                Text("Rappel par SMS", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
        }

        // This button only raises the confirmation flag. Nothing is deleted until the dialog is
        // confirmed. It appears only when a delete callback is supplied.
        if (surSupprimer != null) {
            Spacer(Modifier.size(10.dp))
            OutlinedButton(
                onClick = { pkConfirmeSuppr.value = true },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                border = BorderStroke(1.dp, couleurs.danger),
                colors = ButtonDefaults.outlinedButtonColors(containerColor = Color.Transparent, contentColor = couleurs.texte),
            ) {
                Icon(Icons.Filled.Delete, contentDescription = null, tint = couleurs.danger)
                Spacer(Modifier.size(10.dp))
                Text("Supprimer ce ticket (passage erroné)", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
    }

    // The dialog is composed outside the ModalBottomSheet content, so it opens over the sheet
    // without closing it. It stays up for as long as the flag is true.
    if (pkConfirmeSuppr.value) {
        // Montant déjà encaissé, signalé seulement s'il est positif
        val montantDu = resume.montant?.takeIf { it > 0 && resume.encaisse }
        // Confirming resets the flag first, then runs the deletion, then closes the sheet through
        // surFermer, so the ticket is not left on screen. Cancelling or dismissing only clears the
        // flag.
        AlertDialog(
            onDismissRequest = { pkConfirmeSuppr.value = false },
            confirmButton = {
                TextButton(onClick = { pkConfirmeSuppr.value = false; surSupprimer?.invoke(); surFermer() }) {
                    Text("Supprimer", color = GezeTheme.couleurs.danger, fontWeight = FontWeight.SemiBold)
                }
            },
            dismissButton = {
                TextButton(onClick = { pkConfirmeSuppr.value = false }) { Text("Annuler", color = couleurs.or) }
            },
            icon = {
                Icon(Icons.Filled.Delete, contentDescription = null, tint = GezeTheme.couleurs.danger)
            },
            title = {
                Text(
                    "Supprimer le ticket ${resume.ticket} ?",
                    color = GezeTheme.couleurs.texte,
                    fontWeight = FontWeight.SemiBold,
                )
            },
            text = {
                Column {
                    Text(
                        "Le ticket ${resume.ticket} (${resume.plaque}) sera supprimé définitivement. C’est " +
                            "utilisé quand un passage a été enregistré par erreur (double scan). Le pk redevient " +
                            "libre.",
                        color = GezeTheme.couleurs.texteSecondaire,
                    )
                    // The regularisation warning appears only for a positive amount that is
                    // already cashed. An unpaid ticket, or one with a zero or null amount, gets
                    // the plain text alone.
                    if (montantDu != null) {
                        Spacer(Modifier.size(8.dp))
                        Text(
                            "Encaissement déjà enregistré : ${fmtEntier(montantDu)} ${devise.symbole}. Annuler le " +
                                "ticket n’efface pas automatiquement la recette — à régulariser si besoin (remise ou " +
                                "avoir).",
                            color = GezeTheme.couleurs.attenue,
                            fontSize = 12.sp,
                        )
                    }
                }
            },
            containerColor = couleurs.surface,
        )
    }
}
