/*
 * Shows the detail sheet of one savings objective, found by id in the list that the depot streams
 * as state, and shows the loading screen while that id is absent. Once found, the sheet shows the
 * name and hook, the target and saved amounts, then either a card to replay the celebration when
 * the objective counts as held or the next payment to save, followed by the note. The edit, save
 * and replay actions only hand the objective id back through the callbacks. Deletion is the one
 * write done here, and it runs only after the user confirms in a dialog.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import tg.milawe.geze.ui.LocalDepot
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.composants.BoutonClair
import tg.milawe.geze.ui.composants.BoutonPrincipal
import tg.milawe.geze.ui.composants.CarteDouce
import tg.milawe.geze.ui.composants.IcCalendrier
import tg.milawe.geze.ui.composants.IcCoche
import tg.milawe.geze.ui.theme.LocalGezeColors

/**
 * ÉCRAN — Fiche d'un Objectif.
 *
 * Nom et hook, Cible et Acquis, puis le prochain versement à épargner ou,
 * si l'objectif est tenu, de quoi revoir la fête. La note, et la suppression
 * après confirmation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EcranFicheObjectif(
    objectifId: Long,
    onRetour: () -> Unit,
    onModifier: (Long) -> Unit,
    onEpargner: (Long) -> Unit,
    onRevoir: (Long) -> Unit,
) {
    val depot = LocalDepot.current
    val colors = LocalGezeColors.current

    // Starts from an empty list until the depot's flow first emits, so the first frames usually
    // find no sheet; collection follows the lifecycle and pauses while the screen is stopped.
    val fiches by depot.objectifsEnCours.collectAsStateWithLifecycle(emptyList())

    // Read again on every recomposition, so the date tracks the device clock and time zone
    // whenever the screen redraws; it feeds only the label of the next payment.
    val maintenantInstant = Clock.System.now()
    val fuseau = TimeZone.currentSystemDefault()
    val aujourdhui = maintenantInstant.toLocalDateTime(fuseau).date

    // `remember` has no keys, so this initial lookup runs once; keeping the value current is left
    // to the effect below.
    var fiche by remember { mutableStateOf(fiches.firstOrNull { it.id == objectifId }) }
    // Keyed on both the list and the id, so a new emission or a different id starts a fresh
    // lookup. Because effects run after composition, the new sheet appears one frame after the
    // list changes.
    LaunchedEffect(fiches, objectifId) {
        // Becomes null when the id is missing from the latest list, for example right after
        // deletion, which sends the screen back to the loading state.
        fiche = fiches.firstOrNull { it.id == objectifId }
    }

    when (val f = fiche) {
        // Covers both the wait for the first emission and an id that matches nothing; this screen
        // never shows an error.
        null -> EcranChargement(colors)

        else -> {
            val porte = f
            val objectif = porte.objectif
            val devise = porte.devise
            // May be null; the not-held branch then shows no payment card at all.
            val prochain = porte.prochainVersement

            // Declared inside the non-null branch, so this state is discarded and starts again at
            // false whenever the sheet goes null and comes back.
            var dialogueSuppression by remember { mutableStateOf(false) }
            // This flag alone picks between the celebration card and the next-payment card.
            val tenu = objectifTenu(objectif)

            Column(modifier = Modifier.fillMaxSize().background(colors.fond)) {
                TopAppBar(
                    title = {
                        Text("Fiche objectif", color = colors.encre, fontWeight = FontWeight.Bold)
                    },
                    navigationIcon = {
                        IconButton(onClick = onRetour) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Retour", tint = colors.encre) }
                    },
                    actions = {
                        IconButton(onClick = { onModifier(objectif.id) }) {
                            // Edit does not change anything here; it only passes the id to the
                            // caller's navigation.
                            Icon(Icons.Filled.Edit, "Modifier", tint = colors.encre)
                        }
                        IconButton(onClick = { dialogueSuppression = true }) {
                            // The bin icon only opens the confirmation dialog; nothing is deleted
                            // until the user confirms there.
                            Icon(Icons.Outlined.DeleteOutline, "Supprimer", tint = colors.encre)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.fond),
                )

                // The weight gives this column all the height left below the top bar, so only the
                // content scrolls while the bar stays fixed.
                Column(
                    modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(18.dp),
                ) {
                    Column(
                        modifier =
                            Modifier
                                .padding(horizontal = 16.dp)
                                .padding(bottom = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        // ── Nom + hook ──
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(
                                objectif.nom,
                                color = colors.encre,
                                fontSize = 28.sp,
                                fontWeight = FontWeight.Bold,
                            )
                            // A null, empty or whitespace-only hook draws nothing and leaves no
                            // gap behind.
                            objectif.hook?.takeIf { it.isNotBlank() }?.let { hook ->
                                Text(hook, color = colors.encre2, fontSize = 14.sp)
                            }
                        }

                        // ── Cible / Acquis (2 trous) ──
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // Both boxes get weight 1f, so they share the row evenly, whatever the
                            // length of the formatted amounts.
                            TrouMontant(
                                etiquette = "Cible",
                                montant = formatMontant(objectif.cible, devise),
                                modifier = Modifier.weight(1f),
                            )
                            // Only the saved amount gets the gold border and gold figure, which
                            // sets it apart from the target.
                            TrouMontant(
                                etiquette = "Acquis",
                                montant = formatMontant(objectif.acquis, devise),
                                modificateurBord = Modifier.border(1.5.dp, colors.or, RoundedCornerShape(10.dp)),
                                couleurChiffre = colors.or,
                                modifier = Modifier.weight(1f),
                            )
                        }

                        // Objectif tenu : on propose de revoir la fête ; sinon, le prochain versement à épargner.
                        if (tenu) {
                            CarteDouce {
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    IcCoche(Modifier.size(22.dp), colors.entree)
                                    // The non-breaking spaces keep the French guillemets attached
                                    // to the name, so a line break cannot leave a quotation mark
                                    // on its own. The amount shown is the target, not the saved
                                    // amount.
                                    Text(
                                        "Tu as tenu : ${formatMontant(objectif.cible, devise)} pour «\u00a0${objectif.nom}\u00a0».",
                                        color = colors.encre,
                                        fontSize = 15.sp,
                                        fontWeight = FontWeight.Bold,
                                        lineHeight = 20.sp,
                                    )
                                }
                                // Passes the objective id back so the caller can replay the
                                // celebration; the sheet itself does not change.
                                BoutonClair("Revoir la fête", onClick = { onRevoir(objectif.id) })
                            }
                        } else {
                            // With no next payment there is nothing to save, so this branch
                            // renders nothing.
                            prochain?.let { p ->
                                CarteDouce {
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        // The calendar icon sits centred in a 36 dp circle filled
                                        // with the selection colour.
                                        Box(
                                            Modifier
                                                .size(36.dp)
                                                .clip(CircleShape)
                                                .background(colors.choisi),
                                            contentAlignment = Alignment.Center,
                                        ) {
                                            IcCalendrier(Modifier.size(18.dp), colors.encre)
                                        }
                                        Column {
                                            // The label is built from the whole sheet and today's
                                            // date computed above, then shown in upper case.
                                            Text(
                                                etiquetteDuProchain(porte, aujourdhui).uppercase(),
                                                color = colors.or,
                                                fontSize = 12.sp,
                                                fontWeight = FontWeight.Bold,
                                                letterSpacing = 1.2.sp,
                                            )
                                            // Shows the amount of the next payment only, in the
                                            // objective's currency, not what is left to reach the
                                            // target.
                                            Text(
                                                "${formatMontant(p.montant, devise)} à épargner",
                                                color = colors.encre,
                                                fontSize = 17.sp,
                                                fontWeight = FontWeight.Bold,
                                            )
                                        }
                                    }
                                    // Saving is not recorded here; the id is only passed to the
                                    // caller, which handles the payment entry.
                                    BoutonPrincipal("J'ai épargné", onClick = { onEpargner(objectif.id) })
                                }
                            }
                        }

                        // ── Note ──
                        objectif.note?.takeIf { it.isNotBlank() }?.let { n ->
                            Column(
                                modifier =
                                    Modifier
                                        .fillMaxWidth()
                                        .background(colors.enveloppe, RoundedCornerShape(16.dp))
                                        .padding(16.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // Drawn only when the note has visible text, in the same way as
                                // the hook above.
                                LabelCarnet("Ta note")
                                Text(
                                    n,
                                    color = colors.encre,
                                    fontSize = 15.sp,
                                    fontStyle = FontStyle.Italic,
                                    lineHeight = 22.sp,
                                )
                            }
                        }
                    }
                }
            }

            // The dialog sits outside the layout column, so it overlays the whole screen instead
            // of taking a place in the scroll.
            if (dialogueSuppression) {
                // Tapping outside and "Annuler" both only clear the flag. Confirming clears the
                // flag, asks the depot to delete, then leaves the screen, in that order. If the
                // list emits the deletion before the navigation takes effect, the loading screen
                // may flash for a moment.
                AlertDialog(
                    onDismissRequest = { dialogueSuppression = false },
                    title = {
                        Text("Supprimer «\u00a0${objectif.nom}\u00a0» ?", color = colors.encre, fontWeight = FontWeight.Bold)
                    },
                    text = {
                        Text(
                            "Ce qu'il a épargné sort de ton Épargne avec lui. Tes comptes ne bougent pas.",
                            color = colors.encre2,
                        )
                    },
                    confirmButton = {
                        TextButton(onClick = {
                            dialogueSuppression = false
                            depot.supprimerObjectif(objectif.id)
                            onRetour()
                        }) { Text("Supprimer", color = colors.sortie, fontWeight = FontWeight.Bold) }
                    },
                    dismissButton = {
                        TextButton(onClick = {
                            dialogueSuppression = false
                        }) { Text("Annuler", color = colors.encre2) }
                    },
                    containerColor = colors.fond2,
                    titleContentColor = colors.encre,
                    textContentColor = colors.encre2,
                )
            }
        }
    }
}
