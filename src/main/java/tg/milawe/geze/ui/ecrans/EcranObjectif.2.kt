/*
 * Renders the savings-goal screen as a scrolling column with a header, one body chosen from the
 * goal state, and a closing notice, plus an allocation dialog drawn on top while it is open.
 * EcranObjectif owns the only local state: whether the dialog is open, and a counter that restarts
 * the estimation effect. It passes callbacks and DTOs down to CarteObjectif, which picks its lines
 * from the goal status and the estimation. libelleStatut and fmtProgression are pure helpers for
 * the status badge and the progress text.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.math.BigDecimal
import java.math.RoundingMode
import tg.milawe.geze.ui.composants.Illustration
import tg.milawe.geze.ui.composants.IllustrationStoryset
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeTheme

/** Entrée optionnelle de l'épargne : solde libre (XOF) affecté à l'objectif. */
data class AlloueSaisie(val montant: String)

/**
 * Écran « Objectif d'épargne » : carte de l'objectif actif, estimation,
 * rapport de fin et actions « Allouer » / « Épargner ».
 */
@Composable
fun EcranObjectif(
    objectif: ObjectifEpargneFfiDto?,
    estimation: EstimationObjectifFfiDto?,
    terminee: TransitionObjectifFfiDto?,
    exportDisponible: Boolean,
    rapport: RapportFinObjectifFfiDto?,
    modifier: Modifier = Modifier,
    onAllouer: (AlloueSaisie) -> Unit,
    onCreer: () -> Unit,
    onAlimenter: () -> Unit,
    onEstimer: () -> Unit,
    onEpargner: (AlloueSaisie) -> Unit,
    onExporter: () -> Unit,
    onRapportFiscalite: () -> Unit,
    onResetObjectif: () -> Unit,
    onRetour: () -> Unit,
) {
    /**
     * Set to true only by the "Allouer" header link and reset to false by every confirm or close
     * callback of either dialog.
     */
    var epargneOuverte by remember { mutableStateOf(false) }
    // L'effet d'estimation ne se relance qu'au changement de cette clé.
    var horodatage by remember { mutableStateOf(0L) }
    /**
     * Runs on first composition, when the goal id changes, and each time horodatage is
     * incremented; a status change alone with the same id does not restart it.
     */
    LaunchedEffect(objectif?.id, horodatage) {
        // Estimation demandée seulement pour un objectif actif.
        if (objectif != null && objectif.statut == StatutObjectifDto.ACTIF) onEstimer()
    }
    // Nom du compte principal, repris dans le dialogue de définition du seuil.
    val nomPrincipal = LocalListeComptes.current.firstOrNull { it.estPrincipal }?.nom ?: ""
    // « Allouer » n'apparaît qu'après la création du seuil.
    val seuilCree = objectif != null && objectif.seuilXof > 0
    Column(modifier = modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
        // The trailing lambda fills the header's action slot, so the "Allouer" link appears there
        // only when seuilCree is true.
        EnteteEcran(titre = "Objectif", onRetour = onRetour) {
            if (seuilCree) {
                LienEpargne(
                    "Allouer",
                    surClic = { epargneOuverte = true },
                    modifier = Modifier.padding(end = 4.dp),
                )
            }
        }
        when {
            // Checked first, so a finished transition wins over the active card even when
            // objectif.statut is still ACTIF. The card gets the transition's status and a null
            // estimation, so its badge and lines depend on that status alone.
            terminee != null && objectif != null -> {
                CarteObjectif(
                    objectif = objectif.copy(statut = terminee.statut),
                    estimation = null,
                    rapport = rapport,
                    exportDisponible = exportDisponible,
                    onAlimenter = onAlimenter,
                    onEstimer = onEstimer,
                    onExporter = onExporter,
                    onReset = onResetObjectif,
                    onRapportFiscalite = onRapportFiscalite,
                )
                // The banner reads reussi and statut from the transition, not from the goal.
                EtatObjectifBandeau(
                    reussi = terminee.reussi,
                    statut = terminee.statut,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                )
            }
            // Both a missing goal and an archived one show the empty state. As a result,
            // CarteObjectif only sees ARCHIVE through the branch above, when terminee.statut is
            // ARCHIVE.
            objectif == null || objectif.statut == StatutObjectifDto.ARCHIVE ->
                EtatVideObjectif(seuilCree, nomPrincipal, onCreer)
            else -> {
                // Active or deferred goal: here the estimate callback is wrapped. A tap increments
                // horodatage, which makes the keyed LaunchedEffect above run again, and it also
                // calls onEstimer directly.
                CarteObjectif(
                    objectif = objectif,
                    estimation = estimation,
                    rapport = rapport,
                    exportDisponible = exportDisponible,
                    onAlimenter = onAlimenter,
                    onEstimer = {
                        horodatage++
                        onEstimer()
                    },
                    onExporter = onExporter,
                    onReset = onResetObjectif,
                    onRapportFiscalite = onRapportFiscalite,
                )
            }
        }
        // Shown after every branch, including the empty state.
        BandeauObjectif(
            "Ce seuil s'ouvre, se lit et se réinitialise depuis les comptes libres, comme les autres comptes de croissance. Il n'influence pas vos calculs fiscaux — il vous rappelle où vous avez choisi d'épargner en vue d'un objectif à justifier.",
            Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        )
    }
    /**
     * The dialog is composed outside the Column, so it is not part of the scrolled content.
     */
    if (epargneOuverte && objectif != null) {
        // À l'ouverture, une estimation d'impact précède l'allocation.
        LaunchedEffect(objectif.id) { onEstimer() }
        // With a threshold in place, confirming closes the dialog before handing the entry to
        // onEpargner, so the dialog is gone even if the callback fails.
        if (seuilCree) {
            // Seuil créé : allocation sur le solde courant.
            DialogueAllouerSolde(
                soldeCourant = objectif.soldeCourantXof,
                estimation = estimation,
                onValider = { saisie ->
                    epargneOuverte = false
                    onEpargner(saisie)
                },
                onFermer = { epargneOuverte = false },
            )
        } else {
            // Pas encore de seuil : il faut d'abord le définir sur le principal.
            val nom = nomPrincipal
            // Confirming here goes to onAllouer rather than onEpargner; both dialogs close through
            // the same flag.
            DialogueDefinirAllouer(
                nomPrincipal = nom,
                onDefinir = { saisie ->
                    epargneOuverte = false
                    onAllouer(saisie)
                },
                onFermer = { epargneOuverte = false },
            )
            // Le compte est alimenté dès l'ouverture du dialogue de définition.
            LaunchedEffect(objectif.id) { onAlimenter() }
        }
    }
}

// --- Carte d'objectif (actif) ---

@Composable
private fun CarteObjectif(
    objectif: ObjectifEpargneFfiDto,
    estimation: EstimationObjectifFfiDto?,
    rapport: RapportFinObjectifFfiDto?,
    exportDisponible: Boolean,
    onAlimenter: () -> Unit,
    onEstimer: () -> Unit,
    onExporter: () -> Unit,
    onReset: () -> Unit,
    onRapportFiscalite: () -> Unit,
) {
    val c = GezeTheme.couleurs
    Column(
        modifier = Modifier.padding(16.dp).fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Statut (badge) + intitulé
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The badge can read "EN DIFFÉRÉ" because of the estimation even when the goal's own
            // status is ACTIF.
            BadgeStatut(libelleStatut(objectif.statut, estimation))
            Text(
                objectif.intitule,
                style = MaterialTheme.typography.titleSmall,
                color = c.encre,
            )
        }
        // Progression courant → seuil
        Text("Progression", style = MaterialTheme.typography.labelMedium, color = c.attenue)
        // Progress and threshold are fixed-point amounts with five implied decimals; see
        // fmtProgression.
        Text(
            fmtProgression(objectif.progression, objectif.seuilXof),
            style = MaterialTheme.typography.displaySmall,
            fontWeight = FontWeight.Bold,
            color = c.encre,
        )
        // Seuil en un coup d'œil ; dégradé signalé explicitement en différé.
        val degrade =
            objectif.statut == StatutObjectifDto.EN_DIFFERE ||
                estimation?.statut == StatutObjectifDto.EN_DIFFERE
        LigneInfo(
            "Seuil",
            if (degrade) {
                "${fmtXof(objectif.seuilXof)} · estimation dégradée"
            } else {
                fmtXof(objectif.seuilXof)
            },
        )
        // Note utilisateur, affichée si l'objectif en porte une.
        if (objectif.hasNote) {
            BandeauObjectif(
                noteUtilisateur(objectif),
                Modifier.padding(vertical = 4.dp),
            )
        }
        // Écart courant → épargné, affiché seulement s'il est non nul.
        if (estimation != null && estimation.ecartCourantEpargne != 0L) {
            LigneInfo("Écart courant → épargné", fmtXof(estimation.ecartCourantEpargne))
        }
        // Dernier relevé, affiché sans en estimer le résultat.
        if (estimation?.part2UtpDernierRelevé != null) {
            BandeauObjectif(
                "Dernier relevé : ${estimation.part2UtpDernierRelevé} — résultat en attente, non estimé.",
                Modifier.padding(vertical = 4.dp),
            )
        }
        // Provenance : une ligne seulement si l'estimation en déclare une.
        if (estimation != null && estimation.provenance.isNotEmpty()) {
            // The currency label comes from the principal account only when the posture is
            // PostureEcran.Epanoui. Otherwise it uses the literal fallback, and each amount in the
            // provenance list gets that same label.
            val monnaie = (LocalPosture.current as? PostureEcran.Epanoui)?.principal?.monnaie ?: "€"
            LigneInfo(
                "Provenance",
                estimation.provenance.joinToString(" + ") { "${fmtXof(it.alphaXof)} $monnaie" },
            )
        }
        // Garde-fou déclaratif : la divergence est rendue visible, jamais empêchée.
        if (estimation != null && estimation.divergenceDeclarativeConstatee) {
            // Shown only on the estimation's flag; nothing in this card blocks the other actions
            // when it is set.
            BandeauAttention(
                "Ce seuil a été modifié après consultation de l'objectif (divergence constatée). Vous affirmiez le fixer : c'était possible à titre exceptionnel et est désormais journalisé. (Le garde-fou est déclaratif : il rend la divergence visible, il ne l'empêche pas.)",
                Modifier.padding(vertical = 4.dp),
            )
        }
        // Rappel permanent : les fonds alloués restent dans leur poche d'origine.
        Text(
            "Les fonds alloués à un seuil restent partie intégrante de leur poche d'origine : rien chez vous n'a disparu.",
            style = MaterialTheme.typography.labelSmall,
            color = c.attenue,
        )
        // Rapport de fin, avec le relevé dû seulement s'il existe.
        if (rapport != null) {
            // The relevé line below is added only when the report carries one.
            BandeauObjectif(
                "Département : ${rapport.imputation}. Période : ${rapport.nbJours} jours. " +
                    "Actions : ${rapport.nbActions.repere}. Ligne ${rapport.lignePsCerfa}.",
                Modifier.padding(vertical = 4.dp),
            )
            if (rapport.relevé != null) {
                BandeauObjectif(
                    "Relevé dû : ${fmtXof(rapport.relevé.hebdoXof)} (${rapport.relevé.heures} h).",
                    Modifier.padding(vertical = 4.dp),
                )
            }
        }
        // Export déclenché uniquement par l'utilisateur.
        if (estimation != null) {
            if (exportDisponible) {
                BoutonPrincipalBrun(texte = "Exporter", onClick = onExporter)
            } else {
                // Désactivé avec le motif affiché.
                Text(
                    "Exporter (indisponible — texte de repli) — le transfert du canal backgrounding arrive avec la vérification FIX du canal arrière-plan (PR3) : un transfert non vérifié sous extinction écran ne serait pas honnête.",
                    style = MaterialTheme.typography.labelSmall,
                    color = c.attenue,
                )
            }
        }
        if (objectif.statut == StatutObjectifDto.ARCHIVE) {
            BandeauObjectif(
                "Compte refermé — le tour critique est clos. Vos réglages se gardent dans vos relevés ; une nouvelle ouverture les réactive.",
                Modifier.padding(vertical = 4.dp),
            )
        }
        // Actions de la carte ; le rapport fiscal n'est proposé que pour un objectif actif.
        BoutonSecondaireBrun("Alimenter mon compte", onClick = onAlimenter)
        // Stays visible but disabled for EN_DIFFERE and ARCHIVE.
        BoutonSecondaireBrun(
            texte = "Voir l'estimation d'impact",
            enabled = objectif.statut == StatutObjectifDto.ACTIF,
            onClick = onEstimer,
        )
        // The fiscal report link is hidden outright for non-active goals, rather than disabled
        // like the estimate button.
        if (objectif.statut == StatutObjectifDto.ACTIF) {
            LienEpargne(
                "Demander le rapport fiscal",
                surClic = onRapportFiscalite,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // Un objectif archivé ne se réinitialise pas : lecture seule.
        if (objectif.statut != StatutObjectifDto.ARCHIVE) {
            // Hidden for ARCHIVE, which in this screen only happens in the finished-transition
            // view.
            LienEpargne("Réinitialiser le seuil", surClic = onReset)
        }
    }
}

/**
 * Deferred status, from either the goal or its estimation, is checked before ARCHIVE, so an
 * archived goal whose estimation is deferred is labelled "EN DIFFÉRÉ". Anything else, ACTIF
 * included, gets the in-progress label.
 */
private fun libelleStatut(
    statut: StatutObjectifDto,
    estimation: EstimationObjectifFfiDto?,
): String = when {
    statut == StatutObjectifDto.EN_DIFFERE || estimation?.statut == StatutObjectifDto.EN_DIFFERE ->
        "EN DIFFÉRÉ"
    statut == StatutObjectifDto.ARCHIVE -> "ARCHIVÉ"
    else -> "ÉPARGNE EN COURS"
}

/** « progression / seuil », montants à 5 décimales ramenés à 2 au plus. */
private fun fmtProgression(progression: Long, seuil: Long): String {
    // valueOf(unscaled, 5) reads the Long as hundred-thousandths. 1250000 becomes 12.50000, then
    // 12.50 at two places, then "12.5" after stripping. HALF_EVEN sends a tie to the even digit:
    // 12500 becomes 0.12500, which rounds to 0.12.
    val p = BigDecimal.valueOf(progression, 5)
        .setScale(2, RoundingMode.HALF_EVEN)
        .stripTrailingZeros()
        .toPlainString()
    // The same steps apply to the threshold. toPlainString keeps whole values readable after
    // stripping: 5000000 becomes "50", not exponent notation, and zero becomes "0".
    val s = BigDecimal.valueOf(seuil, 5)
        .setScale(2, RoundingMode.HALF_EVEN)
        .stripTrailingZeros()
        .toPlainString()
    // The result always has the form "progress / threshold", with no currency suffix.
    return "$p / $s"
}
