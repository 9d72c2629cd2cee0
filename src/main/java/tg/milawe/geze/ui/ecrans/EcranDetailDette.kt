/*
 * Shows one debt as a screen with three pages: a summary sheet, a repayment form and a correction
 * form, switched by a local page value in EcranDetailDette. The sheet stacks a dark summary card,
 * the repayment and reminder actions, the linked sale, the list of movements and, where allowed,
 * the waiver and delete controls, each confirmed inline through Confirmation. Both forms keep
 * their inputs in local state seeded from DetailDetteEtat and hand the result to the caller's
 * callbacks. The screen stores nothing itself: after a callback runs it only goes back to the
 * sheet. Permission flags and the mask flag in the state decide which controls and amounts appear.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.SensDette
import tg.milawe.geze.ui.DetailDetteEtat
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import tg.milawe.geze.ui.composants.IcCrayon
import tg.milawe.geze.domain.Devise
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.LigneDette
import tg.milawe.geze.ui.composants.BoutonClair
import tg.milawe.geze.ui.composants.BoutonPrincipal
import tg.milawe.geze.ui.composants.IcBulle
import tg.milawe.geze.ui.composants.TitrePartie
import tg.milawe.geze.ui.theme.GezeColors
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.ui.ResumeVente
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.composants.EncartVente
import tg.milawe.geze.ui.composants.clicNomme
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.width
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.RoleDette
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.ui.fentesPour
import tg.milawe.geze.ui.jourMois
import tg.milawe.geze.ui.versDateLocale
import tg.milawe.geze.ui.composants.MasqueFentes
import tg.milawe.geze.ui.composants.masquerAuxLecteurs
import tg.milawe.geze.ui.theme.GezeTheme
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.systemBarsPadding
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.domain.moinsJours
import tg.milawe.geze.ui.DettesEtat
import tg.milawe.geze.ui.VueDettes
import tg.milawe.geze.ui.libelleDateCourt
import tg.milawe.geze.ui.libelleJourEnLettres
import tg.milawe.geze.ui.composants.BasDePage
import tg.milawe.geze.ui.composants.ChampSaisie
import tg.milawe.geze.ui.composants.DialogueDate
import tg.milawe.geze.ui.composants.EnteteRetour
import tg.milawe.geze.ui.composants.ListeDeroulante
import tg.milawe.geze.ui.composants.OptionDeroulante
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.plus
import tg.milawe.geze.domain.plusJours
import tg.milawe.geze.ui.composants.GrandSelecteur
import tg.milawe.geze.ui.composants.Interrupteur
import androidx.compose.ui.text.font.FontFamily
import tg.milawe.geze.ui.composants.BadgeCompte
import tg.milawe.geze.ui.composants.Badge
import tg.milawe.geze.ui.composants.BarreProgression
import tg.milawe.geze.ui.libelleDate
import tg.milawe.geze.ui.theme.Marque

/**
  * Fiche d'une dette, en pages.
  * [retourArriere] reçoit si une sous-page est ouverte, et de quoi revenir à la fiche.
  */
@Composable
fun EcranDetailDette(
    detail: DetailDetteEtat,
    personnes: List<Personne>,
    relance: String?,
    surRetour: () -> Unit,
    surRembourser: (Long, LocalDate) -> Unit,
    surModifierDette: (Long, SensDette, String?, String?, LocalDate?, Set<Int>) -> Unit,
    surRelancer: (String) -> Unit,
    surVoirVente: (String) -> Unit,
    peutGracier: Boolean,
    surGracier: () -> Unit,
    surSupprimer: () -> Unit,
    refusRemboursement: String? = null,
    peutDater: Boolean = true,
    peutModifier: Boolean = true,
    peutSupprimer: Boolean = true,
    peutVoirLeTicket: (String) -> Boolean = { true },
    retourArriere: @Composable (amener: Boolean, surRetour: () -> Unit) -> Unit = { _, _ -> },
) {
    // Starts on the sheet every time the composable enters composition; because this uses plain
    // remember, an open sub-page is not restored after the activity is recreated.
    var page by remember { mutableStateOf(PageDette.FICHE) }
    // Called on every recomposition so the host always knows whether a sub-page is open (amener is
    // true on REMBOURSEMENT or CORRIGER) and gets a callback that returns to the sheet, for
    // example to handle the system back gesture instead of leaving the screen.
    retourArriere(page != PageDette.FICHE, { page = PageDette.FICHE })
    // Exactly one page is drawn at a time; each sub-page gets a close callback that only resets
    // the page, so the form's local inputs are dropped when it leaves composition.
    when (page) {
        // The sheet never edits the page value directly: its two action callbacks switch to the
        // repayment or correction page.
        PageDette.FICHE -> FicheDette(
            etat = detail,
            relance = relance,
            surRetour = surRetour,
            surRelancer = surRelancer,
            surVoirVente = surVoirVente,
            peutGracier = peutGracier,
            surGracier = surGracier,
            surSupprimer = surSupprimer,
            refusRemboursement = refusRemboursement,
            peutModifier = peutModifier,
            peutSupprimer = peutSupprimer,
            peutVoirLeTicket = peutVoirLeTicket,
            surEnregistrerRemboursement = { page = PageDette.REMBOURSEMENT },
            surModifier = { page = PageDette.CORRIGER },
        )
        // peutDater is passed only here; when it is false the repayment form hides its date picker
        // and always submits today's date.
        PageDette.REMBOURSEMENT -> PageRemboursement(
            detail,
            peutDater,
            { page = PageDette.FICHE },
            { montant, date ->
                surRembourser(montant, date)
                // The outer callback runs first, with the amount and date as typed, and only then
                // does the screen go back to the sheet; if the callback throws, the page stays on
                // the form.
                page = PageDette.FICHE
            },
        )
        // The correction form reuses the list of known people to fill its person picker.
        PageDette.CORRIGER -> PageCorriger(
            detail,
            personnes,
            { page = PageDette.FICHE },
            { montant, sens, motif, partiesReconstituees, date, rappels ->
                surModifierDette(montant, sens, motif, partiesReconstituees, date, rappels)
                // The six values are forwarded unchanged in the order PageCorriger emits them:
                // amount, direction, person id, reason, due date and reminder set; the lambda's
                // own parameter names do not change that order.
                page = PageDette.FICHE
            },
        )
    }
}

/** Une page du détail, pour revenir en arrière dans la fiche sans quitter l'écran. */
private enum class PageDette { FICHE, REMBOURSEMENT, CORRIGER }

/**
 * Builds the summary page: a back header, an optional pencil that opens the correction page, and a
 * scrolling list filled by ficheDetteContenu. The two confirmation flags are owned here and handed
 * down so the waiver and delete sections can toggle them while the list reuses items.
 */
@Composable
private fun FicheDette(
    etat: DetailDetteEtat,
    relance: String?,
    surRetour: () -> Unit,
    surRelancer: (String) -> Unit,
    surVoirVente: (String) -> Unit,
    peutGracier: Boolean,
    surGracier: () -> Unit,
    surSupprimer: () -> Unit,
    refusRemboursement: String?,
    peutModifier: Boolean,
    peutSupprimer: Boolean,
    peutVoirLeTicket: (String) -> Boolean,
    surEnregistrerRemboursement: () -> Unit,
    surModifier: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // etat.ligne carries the computed figures (remaining amount, settled flag, overpayment) used
    // by every section below.
    val dette = etat.ligne
    // rememberSaveable keeps an open confirmation (gracier, supprimer) across recreation, unlike
    // the page held above.
    val confirmerGracier = rememberSaveable { mutableStateOf(false) }
    // One flag per confirmation, so opening the delete prompt does not close or open the waiver
    // prompt.
    val confirmerSupprimer = rememberSaveable { mutableStateOf(false) }
    // systemBarsPadding keeps the header and list clear of the status and navigation bars.
    Column(Modifier.fillMaxSize().background(couleurs.surface).systemBarsPadding()) {
        EnteteRetour("Détail de la dette", surRetour) {
            // The pencil shows only when editing is allowed.
            if (peutModifier) {
                // A 44 dp circular touch target around a 20 dp icon; clicNomme gives it the spoken
                // label "Corriger la dette".
                Box(
                    Modifier.size(44.dp).clip(CircleShape).clicNomme("Corriger la dette") { surModifier() },
                    contentAlignment = Alignment.Center,
                ) { IcCrayon(Modifier.size(20.dp), couleurs.encre2) }
            }
        }
        // weight(1f) lets the list take all height left under the header and scroll on its own.
        LazyColumn(
            Modifier.weight(1f).padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // peutSupprimer gates the delete section, refusRemboursement disables the repayment
            // button, peutGracier enables the waiver button, and the direction check decides the
            // wording of each movement line.
            ficheDetteContenu(
                dette = dette,
                etat = etat,
                afficherAction = peutSupprimer,
                message = refusRemboursement,
                onEnregistrer = surEnregistrerRemboursement,
                colors = couleurs,
                libelleRelance = relance,
                onRelancer = surRelancer,
                onVoirVente = surVoirVente,
                peutVoirLeTicket = peutVoirLeTicket,
                onMeDoit = dette.dette.sens == SensDette.ON_ME_DOIT,
                relancable = peutGracier,
                onPayer = surGracier,
                etatRestant = confirmerGracier,
                onFermer = surSupprimer,
                etatAction = confirmerSupprimer,
            )
        }
    }
}

/** Un nombre aligné, pour que total/versé/reste se lisent d'un coup d'œil. */
@Composable
private fun LigneTotal(libelle: String, montant: Long, devise: Devise) {
    // SpaceBetween pushes the label to the left edge and the formatted amount to the right edge of
    // the row.
    Row(
        Modifier.fillMaxWidth().padding(vertical = 1.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(libelle, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(formatMontant(montant, devise), color = MaterialTheme.colorScheme.onSurface)
    }
}

/**
 * The OpenType "tnum" feature asks the font for tabular figures, so digits take equal width and
 * amounts line up from one row to the next.
 */
private val CHIFFRES_TAB = TextStyle(fontFeatureSettings = "tnum")

// Lays out the sections of a debt's detail sheet.
private fun LazyListScope.ficheDetteContenu(
    dette: LigneDette,
    etat: DetailDetteEtat,
    afficherAction: Boolean,
    message: String?,
    onEnregistrer: () -> Unit,
    colors: GezeColors,
    libelleRelance: String?,
    onRelancer: (String) -> Unit,
    onVoirVente: (String) -> Unit,
    peutVoirLeTicket: (String) -> Boolean,
    onMeDoit: Boolean,
    relancable: Boolean,
    onPayer: () -> Unit,
    etatRestant: MutableState<Boolean>,
    onFermer: () -> Unit,
    etatAction: MutableState<Boolean>,
) {
    // Cartes foncées
    item {
        Spacer(Modifier.height(0.dp))
        // The summary card is always the first item, settled or not.
        CarteFonceeDette(etat)
    }

    // CTA Enregistrer + Relancer
    if (!dette.soldee) {
        // Repayment and reminder actions exist only while the debt is not settled.
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // A non-null message both disables the button and is printed under it, so the user
                // sees why repayment is refused.
                BoutonPrincipal(
                    texte = "Enregistrer un remboursement",
                    actif = message == null,
                    surClic = onEnregistrer,
                )
                if (message != null) {
                    Text(
                        message,
                        modifier = Modifier.fillMaxWidth(),
                        color = colors.attenue,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                    )
                }
                // The reminder button appears only when the caller supplies a label, and that same
                // string is passed back on click.
                if (libelleRelance != null) {
                    BoutonClair("Relancer", icone = { IcBulle(Modifier.size(18.dp), colors.encre) }) {
                        onRelancer(libelleRelance)
                    }
                }
            }
        }
    }

    // Vente liée
    etat.vente?.let { vente -> item { CarteVente(vente, etat, peutVoirLeTicket, onVoirVente) } }

    // Historique
    item {
        // Movements are drawn inside one item, in the order the state lists them, rather than as
        // one lazy item each.
        Column {
            TitrePartie("MOUVEMENTS")
            // onMeDoit and the state are passed so each row can phrase itself from the debt's
            // direction and the person's name.
            etat.mouvements.forEach { op -> LigneMouvement(op, onMeDoit = onMeDoit, etat = etat) }
        }
    }

    // Restant à régler
    etat.vente?.let { vente ->
        if (dette.restant > 0) {
            // The waiver section needs both a linked sale and a positive remaining amount; a debt
            // with no sale never shows it, whatever peutGracier says.
            item { ResteDette(dette, etat, relancable, colors, vente, onPayer, etatRestant) }
        }
    }

    // Fiche de confirmation contextuelle
    if (afficherAction) {
        // Shown only when the caller allows deletion; the shared flag decides whether the link or
        // its confirmation is displayed.
        item { suppressionDette(colors, onFermer, etatAction) }
    }

    // Extra space after the last item so the final section does not sit against the bottom of the
    // list.
    item { Spacer(Modifier.height(8.dp)) }
}

// La carte de la vente n'est cliquable que si la vente peut être ouverte.
@Composable
private fun LazyItemScope.CarteVente(
    vente: ResumeVente,
    etat: DetailDetteEtat,
    peutOuvrir: (String) -> Boolean,
    onOuvrir: (String) -> Unit,
) {
    // When the sale cannot be opened the click handler is null, which EncartVente receives instead
    // of a lambda.
    EncartVente(
        vente,
        etat.devise,
        if (peutOuvrir(vente.venteId)) {
            { onOuvrir(vente.venteId) }
        } else {
            null
        },
    )
}

/**
 * Offers to waive what is left of a debt tied to a sale. The button is disabled with a hint when
 * waiving is not allowed; tapping it flips the shared flag and the same slot shows a confirmation
 * that names the amount and the sale.
 */
@Composable
private fun LazyItemScope.ResteDette(
    dette: LigneDette,
    etat: DetailDetteEtat,
    gracierRemise: Boolean,
    colors: GezeColors,
    resume: ResumeVente,
    onSoldee: () -> Unit,
    gracierEtat: MutableState<Boolean>,
) {
    // The amount is formatted once and reused in both the button text and the confirmation
    // message.
    val montant = formatMontant(dette.restant, etat.devise)
    // Delegating to the MutableState owned by FicheDette means this flag survives recreation
    // through rememberSaveable there.
    var gracier by gracierEtat
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (!gracier) {
            BoutonClair(
                texte = "Gracier le reste · $montant",
                actif = gracierRemise,
                surClic = { gracier = true },
            )
            // The hint only explains the disabled state; it is not shown when waiving is allowed.
            if (!gracierRemise) {
                Text(
                    text = "Il faut la case « Faire une remise ».",
                    fontSize = 12.sp,
                    color = colors.attenue,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                )
            }
        } else {
            // Confirming closes the prompt before calling onSoldee, so the button comes back even
            // if the debt is still shown with a remainder afterwards; cancelling only closes the
            // prompt.
            Confirmation(
                message = "Les $montant restants deviennent une remise sur la " +
                    "${Ventes.libelle(resume.numero, resume.prefixe)}. " +
                    "La dette est soldée, la caisse ne bouge pas.",
                etiquetteAction = "Gracier",
                bouton = colors.encre,
                texteBouton = colors.boutonTexte,
                alerte = colors.fond2,
                texteAlerte = colors.encre,
                onOui = { gracier = false; onSoldee() },
                onNon = { gracier = false },
            )
        }
    }
}

/**
 * Shows a red delete link that turns into a confirmation in place. The flag lives in FicheDette,
 * so the prompt stays open across recreation.
 */
@Composable
private fun LazyItemScope.suppressionDette(
    colors: GezeColors,
    onSupprimee: () -> Unit,
    confirmerEtat: MutableState<Boolean>,
) {
    var confirmer by confirmerEtat
    if (!confirmer) {
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The text itself is the touch target: clipped to rounded corners, labelled for
            // accessibility and given at least 44 dp of height.
            Text(
                text = "Supprimer cette dette",
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                color = colors.sortie,
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .clicNomme(
                        libelle = "Supprimer cette dette",
                        surClic = { confirmer = true },
                    )
                    .heightIn(min = 44.dp)
                    .padding(horizontal = 12.dp, vertical = 12.dp),
            )
        }
    } else {
        // Unlike the waiver prompt, confirming here does not reset the flag; it calls onSupprimee
        // directly and leaves what happens next to the caller.
        Confirmation(
            message = "Supprimer la dette et tous ses mouvements ?",
            etiquetteAction = "Supprimer",
            bouton = Color(0xFF8E4230),
            texteBouton = Color(0xFFFFFDF6),
            alerte = colors.sortie.copy(alpha = 0.10f),
            texteAlerte = colors.sortie,
            onOui = onSupprimee,
            onNon = { confirmer = false },
        )
    }
}

/** Ligne d'un mouvement : date, libellé contextuel, montant, séparateur en bas. [onMeDoit] règle le vocabulaire. */
@Composable
private fun LigneMouvement(operation: Operation, onMeDoit: Boolean, etat: DetailDetteEtat) {
    // Draws one movement: short date, a phrase built from role and direction, the signed amount or
    // slits when masked, and a 1 dp divider under the row.
    val c = GezeTheme.couleurs
    // Only ENTREE counts as incoming; every other type gets the minus sign and the ink color.
    val entree = operation.type == TypeOperation.ENTREE
    val libelle = when {
        operation.roleDette == RoleDette.CREATION && onMeDoit ->
            etat.ligne.personneNom?.let { "Prêt à $it" } ?: "Prêt accordé"
        operation.roleDette == RoleDette.CREATION ->
            etat.ligne.personneNom?.let { "$it m'a prêté" } ?: "Emprunt reçu"
        onMeDoit -> etat.ligne.personneNom?.let { "$it a rendu" } ?: "Remboursement"
        else -> etat.ligne.personneNom?.let { "Rendu à $it" } ?: "Remboursement"
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 56 dp width keeps the dates in one column so labels start at the same x on every
        // row.
        Text(
            jourMois(operation.dateMillis.versDateLocale()), fontSize = 12.5.sp, color = c.attenue,
            modifier = Modifier.width(56.dp),
        )
        // weight(1f) gives the label the space left between the date and the amount.
        Text(
            libelle, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold, color = c.encre,
            modifier = Modifier.weight(1f),
        )
        // When the state is masked, the amount is replaced by a row of slits whose count comes
        // from fentesPour, and masquerAuxLecteurs hides that shape from screen readers.
        if (etat.masque) MasqueFentes(
            c.attenue, hauteur = 13.dp, nombre = fentesPour(operation.montant, etat.devise),
            modifier = Modifier.masquerAuxLecteurs(true),
        )
        else Text(
            "${if (entree) "+" else "−"}${formatMontant(operation.montant, etat.devise)}",
            fontSize = 14.5.sp, fontWeight = FontWeight.Bold, color = if (entree) c.entree else c.encre,
            style = CHIFFRES_TAB,
        )
    }
    // The divider is drawn after every row, including the last one.
    Box(Modifier.fillMaxWidth().height(1.dp).background(c.ligne))
}

/**
 * Question à deux réponses affichée en ligne dans une carte arrondie : « Annuler » à gauche,
 * la confirmation à droite, dans les couleurs fournies par l'appelant.
 */
@Composable private fun Confirmation(
    message: String, etiquetteAction: String, bouton: Color, texteBouton: Color,
    alerte: Color, texteAlerte: Color, onNon: () -> Unit, onOui: () -> Unit,
) {
    // Cancel uses the theme's border and ink colors, while the action button and panel take the
    // colors the caller passes, so one prompt can look neutral or alarming.
    val couleurs = GezeTheme.couleurs
    // The whole prompt is one rounded panel filled with the alert color, with the message above
    // the two buttons.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(alerte).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start,
    ) {
        Text(message, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold, color = texteAlerte, lineHeight = 19.sp)
        // Both buttons take weight(1f), so they split the width evenly and each keeps a 44 dp
        // minimum height.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Annuler discret (cadre, couleur d'encre moyenne)
            Box(
                Modifier.weight(1f).heightIn(min = 44.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .border(1.5.dp, couleurs.ligne, RoundedCornerShape(12.dp))
                    .clickable(onClick = onNon),
                contentAlignment = Alignment.Center,
            ) { Text("Annuler", fontSize = 14.sp, fontWeight = FontWeight.Bold, color = couleurs.encre2) }
            // Confirmer (couleur fournie par l'appelant)
            Box(
                Modifier.weight(1f).heightIn(min = 44.dp)
                    .clip(RoundedCornerShape(12.dp)).background(bouton)
                    .clickable(onClick = onOui),
                contentAlignment = Alignment.Center,
            ) { Text(etiquetteAction, fontSize = 14.sp, fontWeight = FontWeight.Bold, color = texteBouton) }
        }
    }
}

/**
 * Collects a repayment amount and date and hands them to surValider. The amount starts at the
 * remaining balance, accepts digits only, and may exceed the balance with a warning. The date
 * defaults to today and can be set to yesterday or picked from a calendar that stops at today.
 */
@Composable
private fun PageRemboursement(
    etat: DetailDetteEtat,
    peutDater: Boolean,
    surFermer: () -> Unit,
    surValider: (Long, LocalDate) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    val ligne = etat.ligne
    // The debt's direction drives every wording on this page: the field label, the date label and
    // the color of the remaining amount.
    val onMeDoit = ligne.dette.sens == SensDette.ON_ME_DOIT
    val personne = ligne.personneNom
    // Pré-rempli avec le reste à régler.
    var montantSaisi by remember { mutableStateOf(ligne.restant.toString()) }
    // Empty or unparsable input counts as 0, which disables the save button. The filter below
    // keeps at most 9 digits, so the value stays far inside Long.
    val montantNum = montantSaisi.toLongOrNull() ?: 0L
    // Today is read once and remembered, so the options, the calendar limit and the day checks all
    // use the same day while the page is open.
    val aujourdHui = remember { aujourdHui() }
    var dateSaisie by remember { mutableStateOf(aujourdHui) }
    var dateOuverte by remember { mutableStateOf(false) }
    // The dialog is shown as long as the flag is set; both confirming and dismissing clear it, and
    // confirming also stores the date.
    if (dateOuverte) {
        DialogueDate(
            titre = "DATE DU VERSEMENT",
            dateInitiale = dateSaisie,
            max = aujourdHui,
            surValider = {
                dateSaisie = it
                dateOuverte = false
            },
            surFermer = { dateOuverte = false },
        )
    }
    // The dropdown choice is derived from the date, not stored. A date picked in the calendar that
    // happens to equal yesterday therefore shows as HIER, and any older date shows as AUTRE.
    val jour =
        when (dateSaisie) {
            aujourdHui -> JourRemboursement.AUJOURDHUI
            moinsJours(aujourdHui, 1) -> JourRemboursement.HIER
            else -> JourRemboursement.AUTRE
        }
    val resteMontant = ligne.restant
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(couleurs.surface)
                .systemBarsPadding()
                .imePadding(),
    ) {
        EnteteRetour(titre = "Remboursement", surRetour = surFermer)
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(start = 20.dp, top = 6.dp, end = 20.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(couleurs.fond2)
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
                    Text(VueDettes.nom(ligne), color = couleurs.encre, fontSize = 15.5.sp, fontWeight = FontWeight.Bold)
                    Text(
                        "${if (onMeDoit) "On me doit" else "Je dois"} · ${regleDette(ligne, DettesEtat(devise = etat.devise))}",
                        color = couleurs.attenue,
                        fontSize = 12.5.sp,
                    )
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text("reste", color = couleurs.attenue, fontSize = 11.5.sp)
                    Text(
                        formatMontant(ligne.restant, etat.devise),
                        color = if (onMeDoit) couleurs.entree else couleurs.sortie,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        style = CHIFFRES_TAB,
                    )
                }
            }
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Montant pré-rempli = le reste ; il suffit de le modifier si le
                // remboursement est partiel.
                ChampSaisie(
                    etiquette =
                        when {
                            onMeDoit && personne == null -> "Ce qui est rendu"
                            onMeDoit -> "Ce que $personne rend"
                            personne == null -> "Ce que je rends"
                            else -> "Ce que je rends à $personne"
                        },
                    valeur = montantSaisi,
                    surChange = { saisie -> montantSaisi = saisie.filter { it.isDigit() }.take(9) },
                    suffixe = etat.devise.symbole,
                    aide =
                        "Le reste à régler est proposé : " +
                            "${formatMontant(ligne.restant, etat.devise)}. Changez-le s'il ne rend qu'une partie.",
                    erreur = montantNum > resteMontant,
                )
                // With a remainder of 5000, typing 7000 shows the warning about 2000 above the
                // remainder, but the button stays active, so overpaying can still be saved.
                if (montantNum > resteMontant) {
                    Text(
                        "C'est ${formatMontant(montantNum - resteMontant, etat.devise)} de plus que le reste à régler. " +
                            "Vous pouvez quand même l'enregistrer : l'excédent sera noté comme trop-perçu.",
                        color = couleurs.sortie,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 18.sp,
                    )
                } else if (montantNum > 0) {
                    Text(
                        if (montantNum >= ligne.restant) {
                            "La dette sera soldée."
                        } else {
                            "Il restera ${formatMontant(ligne.restant - montantNum, etat.devise)}."
                        },
                        color = couleurs.entree,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 18.sp,
                    )
                }
            }
            // Without peutDater the dropdown is hidden and dateSaisie stays at today.
            if (peutDater) {
                ListeDeroulante(
                    etiquette = if (onMeDoit) "Reçu le" else "Rendu le",
                    options =
                        listOf(
                            OptionDeroulante(
                                JourRemboursement.AUJOURDHUI,
                                "Aujourd'hui",
                                libelleJourEnLettres(aujourdHui),
                            ),
                            OptionDeroulante(
                                JourRemboursement.HIER,
                                "Hier",
                                libelleJourEnLettres(moinsJours(aujourdHui, 1)),
                            ),
                            OptionDeroulante(
                                JourRemboursement.AUTRE,
                                if (jour == JourRemboursement.AUTRE) "Le ${libelleDateCourt(dateSaisie)}" else "Une autre date",
                                if (jour == JourRemboursement.AUTRE) libelleJourEnLettres(dateSaisie) else "le calendrier s'ouvre",
                            ),
                        ),
                    choisie = jour,
                    surChoisir = {
                        when (it) {
                            // Today and yesterday set the date at once; AUTRE only opens the
                            // calendar, and the date changes only if the dialog is confirmed.
                            JourRemboursement.AUJOURDHUI -> dateSaisie = aujourdHui
                            JourRemboursement.HIER -> dateSaisie = moinsJours(aujourdHui, 1)
                            JourRemboursement.AUTRE -> dateOuverte = true
                        }
                    },
                )
            }
        }
        BasDePage {
            // Active for any amount above 0, including one above the remainder; the typed amount
            // and the chosen date are passed unchanged.
            BoutonPrincipal("Enregistrer le remboursement", actif = montantNum > 0) {
                surValider(montantNum, dateSaisie)
            }
        }
    }
}

/**
 * The three choices offered for a repayment date; the current one is always recomputed from the
 * date itself.
 */
private enum class JourRemboursement { AUJOURDHUI, HIER, AUTRE }

/** Page de correction d'une dette existante. */
@Composable
private fun PageCorriger(
    etat: DetailDetteEtat,
    personnes: List<Personne>,
    onAnnuler: () -> Unit,
    onEnregistrer: (montant: Long, sens: SensDette, personneId: String?, motif: String?, echeance: LocalDate?, rappels: Set<Int>) -> Unit
) {
    // Each field below is seeded once from the existing debt and then edited locally; nothing is
    // sent until the save button is tapped.
    val couleurs = GezeTheme.couleurs
    val d = etat.ligne.dette
    var montant by remember { mutableStateOf(d.montantInitial.toString()) }
    var sens by remember { mutableStateOf(d.sens) }
    var personneId by remember { mutableStateOf(d.personneId) }
    // A missing reason becomes an empty field; on save a blank field is sent back as null.
    var motif by remember { mutableStateOf(d.motif ?: "") }
    // L'échéance déjà choisie, en date calendaire.
    var echeance by remember { mutableStateOf(d.echeanceMillis?.versDateLocale()) }
    // The reminder set is kept as given and only changed by the due-date choices and the toggle
    // below.
    var rappels by remember { mutableStateOf(d.rappels) }
    var chooserDate by remember { mutableStateOf(false) }

    // Same rule as the repayment form: empty input is 0 and disables saving.
    val montantVal = montant.toLongOrNull() ?: 0L
    val aujourdhui = remember { aujourdHui() }
    // The three shortcut dates are recomputed on each recomposition from the remembered today; the
    // month shortcut uses calendar months rather than a fixed count of days.
    val raccourcis = mapOf(
        Echeance.SEMAINE to aujourdhui.plusJours(7),
        Echeance.DEUX_SEMAINES to aujourdhui.plusJours(14),
        Echeance.MOIS to aujourdhui.plus(1, DateTimeUnit.MONTH)
    )
    // The dropdown value is derived from the due date: no date gives AUCUNE, a date equal to a
    // shortcut (today plus 7 days gives SEMAINE) gives that shortcut, and any other date gives
    // DATE.
    val typeEcheance = echeance?.let { ech -> raccourcis.entries.firstOrNull { it.value == ech }?.key ?: Echeance.DATE } ?: Echeance.AUCUNE

    // This calendar has no upper bound, unlike the repayment one, so a due date can be set in the
    // future.
    if (chooserDate) {
        DialogueDate(
            titre = "DATE DE REMBOURSEMENT",
            dateInitiale = echeance,
            surValider = { echeance = it; chooserDate = false },
            surFermer = { chooserDate = false }
        )
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(couleurs.surface)
            .systemBarsPadding()
            .imePadding()
    ) {
        EnteteRetour("Corriger la dette", surRetour = onAnnuler)
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState())
                .padding(start = 20.dp, top = 6.dp, end = 20.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            ChampSaisie(
                "Montant de départ", montant,
                { montant = it.filter(Char::isDigit).take(9) },
                suffixe = etat.devise.symbole, numerique = true
            )
            GrandSelecteur(
                boutons = listOf(SensDette.ON_ME_DOIT to "On me doit", SensDette.JE_DOIS to "Je dois"),
                choisi = sens, surChoisir = { sens = it }
            )
            // Correspondant : « Aucune » (dette sans personne) + les correspondants connus.
            val optionsPersonnes = listOf(OptionDeroulante(null as String?, "Aucune", "une dette sans personne"))
            // Each known person becomes an option keyed by id, listed after "Aucune" in the order
            // given.
            val couverturesPersonnes = personnes.map { OptionDeroulante<String?>(it.id, it.nom, "dans votre carnet") }
            val toutesPersonnes = optionsPersonnes + couverturesPersonnes
            ListeDeroulante(toutesPersonnes, personneId, { personneId = it }, etiquette = "Personne")
            ChampSaisie(
                "Motif (optionnel)", motif, { motif = it.take(60) },
                exemple = "Ex : prêt, avance…"
            )
            // Échéance : raccourcis « dans 1 semaine / 2 semaines / 1 mois » ou date précise.
            val optionsEcheance = listOf(
                OptionDeroulante(Echeance.AUCUNE, "Pas d'échéance", "rien ne sera rappelé"),
                OptionDeroulante(Echeance.SEMAINE, "Dans une semaine", libelleJourEnLettres(raccourcis.getValue(Echeance.SEMAINE))),
                OptionDeroulante(Echeance.DEUX_SEMAINES, "Dans deux semaines", libelleJourEnLettres(raccourcis.getValue(Echeance.DEUX_SEMAINES))),
                OptionDeroulante(Echeance.MOIS, "Dans un mois", libelleJourEnLettres(raccourcis.getValue(Echeance.MOIS))),
                OptionDeroulante(
                    Echeance.DATE,
                    if (typeEcheance == Echeance.DATE && echeance != null) "Le ${libelleDateCourt(echeance!!)}" else "Une date précise",
                    if (typeEcheance == Echeance.DATE && echeance != null) libelleJourEnLettres(echeance!!) else "le calendrier s'ouvre"
                )
            )
            ListeDeroulante(optionsEcheance, typeEcheance, { choix ->
                when (choix) {
                    // Removing the due date also clears every reminder, so a debt without a due
                    // date is never sent with reminders.
                    Echeance.AUCUNE -> { echeance = null; rappels = emptySet() }
                    // A shortcut sets its date and turns on the reminder set {1} only when no
                    // reminder exists yet, so an existing set is kept.
                    Echeance.SEMAINE, Echeance.DEUX_SEMAINES, Echeance.MOIS -> {
                        echeance = raccourcis[choix]
                        if (rappels.isEmpty()) rappels = setOf(1)
                    }
                    // The calendar opens, starting from the current due date if any. The date the dialog
                    // confirms may still show as a shortcut if it matches one.
                    Echeance.DATE -> chooserDate = true
                }
            }, etiquette = "Échéance")
            // Interrupteur « la veille », pour cette dette seulement.
            if (echeance != null) {
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
                        .border(1.5.dp, couleurs.ligne, RoundedCornerShape(16.dp))
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(
                            "Me le rappeler la veille",
                            color = couleurs.encre, fontSize = 15.sp, fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            "Pour cette dette seulement.",
                            color = couleurs.attenue, fontSize = 12.5.sp
                        )
                    }
                    // Turning it on keeps any current reminders or sets {1} when there are none;
                    // turning it off empties the set.
                    Interrupteur(
                        actif = rappels.isNotEmpty(),
                        surBasculer = { coche -> rappels = if (coche) rappels.ifEmpty { setOf(1) } else emptySet() },
                        libelle = "Me le rappeler la veille"
                    )
                }
            }
        }

        BasDePage {
            // Sends the amount, direction, person id, reason (null when blank), due date and
            // reminders in one call; saving is disabled while the amount is 0.
            BoutonPrincipal(
                texte = "Enregistrer les corrections",
                actif = montantVal > 0L,
                surClic = { onEnregistrer(montantVal, sens, personneId, motif.ifBlank { null }, echeance, rappels) }
            )
        }
    }
}

/**
 * Applique l'échéance choisie sur la page de correction : [Echeance.AUCUNE] efface la date et les
 * rappels, [Echeance.DATE] ouvre le sélecteur de date, les autres choix prennent leur date calculée.
 */
private fun choisirEcheance(
    dates: Map<Echeance, LocalDate>,
    echeance: MutableState<LocalDate?>,
    rappels: MutableState<Set<Int>>,
    selecteurDateOuvert: MutableState<Boolean>,
    choix: Echeance,
) {
    when (choix) {
        Echeance.AUCUNE -> {
            echeance.value = null
            rappels.value = emptySet()
        }
        Echeance.DATE -> selecteurDateOuvert.value = true
        else -> echeance.value = dates.getValue(choix)
    }
}

/** Transmet la correction saisie ; une note vide est envoyée comme `null`. */
private fun validerCorrection(
    surValider: (Long, SensDette, String, String?, LocalDate?, Set<Int>) -> Unit,
    id: Long,
    sens: MutableState<SensDette>,
    montant: MutableState<String>,
    note: MutableState<String>,
    echeance: MutableState<LocalDate?>,
    rappels: MutableState<Set<Int>>,
) {
    surValider(
        id,
        sens.value,
        montant.value,
        note.value.ifBlank { null },
        echeance.value,
        rappels.value,
    )
}

/** La carte sombre résumant la dette : sens, personne, reste à régler, progression et échéance. */
@Composable
private fun CarteFonceeDette(etat: DetailDetteEtat) {
    // Draws the dark summary card at the top of the sheet: direction and account badge, name with
    // a late badge, the remaining amount or a settled mark, overpayment, progress, due date,
    // origin date and reason.
    val c = GezeTheme.couleurs
    val ligne = etat.ligne
    // True when the debt is owed to me; this picks the wording and whether the progress bar uses
    // the card's incoming or outgoing color.
    val estDuMoi = ligne.dette.sens == SensDette.ON_ME_DOIT

    val ivoire = Marque.Ivoire
    val forme = RoundedCornerShape(22.dp)
    // The card stays dark in both themes: the dark theme uses its own fill plus a thin border, the
    // light theme uses the brand ink color.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(forme)
            .background(if (c.sombre) Color(0xFF2E281F) else Marque.Encre)
            .then(
                if (c.sombre) Modifier.border(1.dp, Color(0x59D8B45E), forme) else Modifier
            )
            .padding(horizontal = 18.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = if (estDuMoi) "On me doit" else "Je dois",
                color = ivoire.copy(alpha = 0.7f),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.2.sp,
            )
            // The account badge appears only when the debt has an account name.
            ligne.compteNom?.let { compte ->
                BadgeCompte(
                    compte,
                    couleurFond = c.carteAttenue,
                    couleurTexte = c.carteLigne,
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = VueDettes.nom(ligne),
                color = ivoire,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Serif,
            )
            if (ligne.enRetard) {
                Badge("EN RETARD", couleur = ALERTE_TERRE, plein = true)
            }
        }
        // En défaut, le montant affiché est ce qu'il reste à régler ; le
        // trop-perçu d'une dette soldée est signalé à part.
        Text(
            text = if (ligne.soldee) "SOLDÉE" else "RESTE À RÉGLER",
            modifier = Modifier.padding(top = 6.dp),
            color = Color(0xFFD8B45E),
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.6.sp,
        )
        // Settled first, then masked: a settled debt shows the word even when amounts are masked,
        // and the mask is applied only to the remaining amount.
        if (ligne.soldee) {
            // Une dette soldée n'affiche plus de montant.
            Text(
                text = "Soldée",
                color = ivoire,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Serif,
            )
        } else if (etat.masque) {
            MasqueFentes(
                couleur = ivoire,
                hauteur = 26.dp,
                nombre = fentesPour(ligne.restant, etat.devise),
                modifier = Modifier.masquerAuxLecteurs(true),
            )
        } else {
            Text(
                text = formatMontant(ligne.restant, etat.devise),
                color = ivoire,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Serif,
                lineHeight = 36.sp,
                style = CHIFFRES_TAB,
            )
        }
        // The overpayment line needs a settled debt, a positive surplus and an unmasked state, and
        // it is phrased as received or given back depending on the direction.
        if (ligne.soldee && ligne.tropPercu > 0 && !etat.masque) {
            // Ce qui a été payé au-delà du montant dû.
            Text(
                text = (if (estDuMoi) "Reçu " else "Rendu ") +
                    "${formatMontant(ligne.tropPercu, etat.devise)} de trop",
                color = c.carteSortie,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }

        // The progress bar stays visible when masked, since it shows a proportion and no amount.
        BarreProgression(
            part = partDette(ligne),
            couleur = if (estDuMoi) c.carteEntree else c.carteSortie,
            fond = ivoire.copy(alpha = 0.14f),
            modifier = Modifier.padding(top = 4.dp),
        )

        if (!etat.masque) {
            // Le détail des réglages et l'avancement en pourcentage ; l'état
            // passé à regleDette ne reprend que la devise.
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                Text(
                    text = regleDette(ligne, DettesEtat(devise = etat.devise)),
                    modifier = Modifier.weight(1f),
                    color = ivoire.copy(alpha = 0.8f),
                    fontSize = 12.5.sp,
                )
                // The fraction from partDette is scaled by 100 and truncated by toInt, so a part
                // of 0.666 prints as 66 %.
                Text(
                    text = "${(partDette(ligne) * 100).toInt()} %",
                    color = ivoire.copy(alpha = 0.8f),
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        // L'échéance est celle de la dette.
        val echeance = ligne.dette.echeanceMillis
        // A missing due date wins over the late flag; a late debt with a date gets the "passée"
        // wording.
        val libelleEcheance = when {
            echeance == null -> "Sans échéance"
            ligne.enRetard -> "Échéance passée : ${libelleDate(echeance)}"
            else -> "Échéance : ${libelleDate(echeance)}"
        }
        // The start date is introduced as "Depuis le" when the debt comes from a sale, otherwise
        // as lent or borrowed according to the direction.
        Text(
            text = "$libelleEcheance · " +
                (if (etat.vente != null) "Depuis le "
                else if (estDuMoi) "Prêtée le " else "Empruntée le ") +
                libelleDate(ligne.dette.dateMillis),
            modifier = Modifier.padding(top = 4.dp),
            color = ivoire.copy(alpha = 0.8f),
            fontSize = 13.sp,
            lineHeight = 18.sp,
        )
        // The reason is hidden when blank or when it only repeats the person's name already shown
        // above.
        val motif = ligne.dette.motif
            ?.takeIf { it.isNotBlank() && it != ligne.personneNom }
        if (motif != null) {
            Text(
                text = motif,
                color = ivoire.copy(alpha = 0.65f),
                fontSize = 13.sp,
            )
        }
    }
}
