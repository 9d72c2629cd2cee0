/*
 * Records a vehicle's entry into a car park and shows a confirmation once the ticket exists. The
 * entry form state (vehicle type id, plate, trailer plate, colour, client phone number) lives in
 * rememberSaveable variables, so it survives recomposition and configuration changes. The `ticket`
 * parameter picks one of two views: while it is null the screen shows the form, and when it is
 * non-null it shows the confirmation with the paper preview. Validation builds an EntreeParking
 * and passes it to surValider. The Parkings and Ventes helpers supply plate suggestions, visit
 * history, the already-inside check, tariff text and ticket numbers.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.EntreeParking
import tg.milawe.geze.domain.LigneRendue
import tg.milawe.geze.domain.ModeTarif
import tg.milawe.geze.domain.Parkings
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.RefusEntree
import tg.milawe.geze.domain.RefusImpression
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.ui.TicketParkingRendu
import tg.milawe.geze.ui.composants.ApercuPapier
import tg.milawe.geze.ui.composants.BoutonIcone
import tg.milawe.geze.ui.composants.Chip
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.PastilleOk
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import tg.milawe.geze.ui.composants.IlEngin

/** Entrée d'un engin dans le parc : choix de l'engin, plaque, remorque et couleur, puis
 *  impression du ticket. Une fois le ticket rendu, l'écran montre la confirmation et
 *  l'aperçu du papier.
 *
 *  Le tap « Engin suivant » garde l'engin choisi et vide le reste de la saisie. */
@Composable
fun EcranEntreeParking(
    types: List<TypeEngin>,
    devise: Devise,
    /** Faut-il demander la couleur ? */
    couleurDemandee: Boolean,
    /** Encaisser à l'entrée quand le tarif le permet ? */
    encaisserALEntree: Boolean,
    /** Proposer l'envoi du ticket par SMS ? */
    smsPropose: Boolean,
    /** Le ticket qu'on vient d'imprimer. Non nul, l'écran bascule sur « ticket imprimé ». */
    ticket: TicketParkingRendu?,
    /** Les passages (les plaques habituelles se choisissent au tap). */
    passages: List<Passage> = emptyList(),
    /** Une entrée est en cours : le bouton se désactive, pas de double ticket. */
    enCours: Boolean = false,
    /** Refus de la licence : non nul, le ticket ne s'imprime pas. */
    refusLicence: RefusEntree? = null,
    /** Les lignes du papier du ticket, pour l'aperçu à l'écran. */
    apercuPapier: (Passage) -> List<LigneRendue> = { emptyList() },
    /** Le pied du papier du ticket. */
    piedApercu: (Passage) -> List<LigneRendue> = { emptyList() },
    /** Une imprimante est-elle choisie ? */
    imprimanteChoisie: Boolean = false,
    /** Une réimpression est-elle en cours ? */
    impressionEnCours: Boolean = false,
    surValider: (EntreeParking) -> Unit,
    surSms: (numero: String) -> Unit,
    surReimprimer: () -> Unit,
    surSuivant: () -> Unit,
    surRetour: () -> Unit,
) {
    // The theme palette is read once per composition and shared by both views below.
    val c = GezeTheme.couleurs

    // The initial type is the first in `types`, or null when the list is empty. Only the id is
    // saved, so a saved id that no longer exists in `types` is tolerated and resolved further
    // down.
    var engineId by rememberSaveable { mutableStateOf(types.firstOrNull()?.id) }
    // Plate text is kept exactly as typed, with no trimming or upper-casing. Blankness is checked
    // only when deciding whether printing is allowed.
    var plaque by rememberSaveable { mutableStateOf("") }
    // An empty trailer text is sent as no trailer at all; see the plaqueRemorque argument in the
    // validation call.
    var remorque by rememberSaveable { mutableStateOf("") }
    /** La remorque est-elle ajoutée ? */
    var remorqueAjoutee by rememberSaveable { mutableStateOf(false) }
    // Null means no colour is chosen. Only a chip tap sets it, and only "Engin suivant" clears it,
    // so there is no way to deselect a colour on the form.
    var couleur by rememberSaveable { mutableStateOf<String?>(null) }
    /** numéro de téléphone du client, pour le SMS */
    var numero by rememberSaveable { mutableStateOf("") }

    // The saved id is resolved against the current types, falling back to the first type. Example:
    // with types [A, B] and a saved id of a removed type C, A is used. The result is null only
    // when `types` is empty.
    val engin = types.firstOrNull { it.id == engineId } ?: types.firstOrNull()

    // The two content Columns below take weight(1f), so they scroll inside whatever height remains
    // after the bars, the keyboard inset and the header.
    Column(Modifier.fillMaxSize().background(c.fond).systemBarsPadding().imePadding()) {
        // ── En-tête
        Row(
            Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Back calls surRetour directly and leaves the saved form state untouched.
            BoutonIcone("Retour", surRetour) { IcRetour(Modifier.size(18.dp), c.encre) }
            // The title has three cases: no ticket gives "Entrée", a ticket with no print refusal
            // gives "Ticket imprimé", and a ticket whose printing was refused gives "Engin entré",
            // because the entry is recorded but no paper came out.
            Text(
                when {
                    ticket == null -> "Entrée"
                    ticket.refusImpression == null -> "Ticket imprimé"
                    else -> "Engin entré"
                },
                color = c.encre, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif,
                textAlign = TextAlign.Center,
                modifier = Modifier.weight(1f),
            )
            // A fixed-width gap on the right, opposite the back button, keeps the weighted,
            // centre-aligned title from sitting off to one side.
            Spacer(Modifier.width(38.dp))
        }

        // Everything inside this branch describes ticket.passage, the recorded entry, and not the
        // form variables.
        if (ticket != null) {
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
                // ── Écran « ticket imprimé » : la confirmation de l'entrée
                val passage = ticket.passage
                // Counted as cashed only with an operation id and a strictly positive amount,
                // where a null amount counts as 0. Example: an operation id with montant 0 is not
                // cashed and shows "C'est enregistré".
                val encaisse = passage.operationId != null && (passage.montant ?: 0L) > 0L
                // The passage's type is looked up in the current `types`. If it is absent, moto is
                // null and the message below falls through to "À régler à la sortie".
                val moto = types.firstOrNull { it.id == passage.typeEnginId }

                Column(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                        .background(c.entree.copy(alpha = 0.16f))
                        .padding(horizontal = 16.dp, vertical = 18.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The green badge shows whether or not the paper printed; a print refusal is
                    // reported separately further down.
                    PastilleOk(couleur = c.entree, texte = "Entrée enregistrée")
                    Spacer(Modifier.height(10.dp))
                    // Example: a passage with montant 500 gives "Encaissé " followed by
                    // formatMontant(500, devise).
                    Text(
                        if (encaisse) "Encaissé ${formatMontant(passage.montant ?: 0L, devise)}"
                        else "C'est enregistré",
                        color = c.entree, fontSize = 26.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                    )
                    // numéro du ticket et plaque(s)
                    val numeroTexte = Ventes.numeroTexte(passage.numero, passage.prefixe)
                    // The trailer part is appended only when plaqueRemorque is non-null. Example:
                    // TG0056DR with trailer TG9876CD reads "TG0056DR + TG9876CD".
                    Text(
                        "Ticket $numeroTexte · ${passage.plaque}${passage.plaqueRemorque?.let { " + $it" } ?: ""}",
                        color = c.encre, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center, modifier = Modifier.padding(top = 6.dp),
                    )
                    // The order of checks matters: a cashed passage wins over the SANS mode, and
                    // any other case is treated as payment due at exit.
                    Text(
                        when {
                            encaisse -> "C'est dans la caisse. L'engin peut se garer."
                            moto?.mode == ModeTarif.SANS -> "Rien à encaisser. L'engin peut se garer."
                            else -> "À régler à la sortie. L'engin peut se garer."
                        },
                        color = c.attenue, fontSize = 13.sp, textAlign = TextAlign.Center,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
                Spacer(Modifier.height(14.dp))

                // ── Aperçu du papier, recalculé seulement quand le passage change (id, modification)
                val apercu = remember(passage.id, passage.modifieLe) { apercuPapier(passage) }
                // Both preview lists are keyed only on the passage id and modifieLe. A new lambda
                // instance for the same passage does not recompute them, and an edited passage
                // recomputes both together.
                val pied = remember(passage.id, passage.modifieLe) { piedApercu(passage) }
                // The same ticket number text as in the confirmation card is passed again, so the
                // paper preview and the card agree.
                ApercuPapier(apercu, Ventes.numeroTexte(passage.numero, passage.prefixe), pied)
                Spacer(Modifier.height(14.dp))

                // Shown only when printing was refused. Any refusal other than the two named ones
                // gets the "no response" wording.
                ticket.refusImpression?.let { refus ->
                    Text(
                        when (refus) {
                            RefusImpression.AUCUNE_CHOISIE ->
                                "Aucune imprimante choisie : le ticket est à l'écran. Réglages → Imprimante pour le faire sortir."
                            RefusImpression.BLUETOOTH_ETEINT -> "Bluetooth éteint : le ticket n'est pas sorti."
                            else -> "L'imprimante n'a pas répondu : le ticket n'est pas sorti."
                        },
                        color = c.sortie, fontSize = 12.sp, lineHeight = 17.sp,
                        modifier = Modifier.padding(bottom = 10.dp),
                    )
                }

                // ── Envoyer le ticket par SMS au client
                if (smsPropose) {
                    // The whole SMS block is skipped when smsPropose is false, but numero keeps
                    // any value typed earlier.
                    TitrePk("SMS DU TICKET · FACULTATIF")
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Box(
                            Modifier.weight(1f).clip(RoundedCornerShape(12.dp))
                                .background(c.surface).border(1.dp, c.ligne, RoundedCornerShape(12.dp))
                                .padding(horizontal = 14.dp, vertical = 12.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // Phone keyboard type only changes the keyboard shown. The number is
                            // neither validated nor formatted before sending.
                            BasicTextField(
                                value = numero, onValueChange = { numero = it },
                                textStyle = TextStyle(color = c.encre, fontSize = 17.sp, fontFamily = FontFamily.Monospace),
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                                singleLine = true, cursorBrush = SolidColor(c.or),
                                modifier = Modifier.fillMaxWidth(),
                            )
                            // The placeholder is drawn in the same Box over the empty field and
                            // disappears on the first character.
                            if (numero.isEmpty()) Text("Numéro du client", color = c.attenue, fontSize = 15.sp)
                        }
                        // The number is passed as typed, possibly empty, and the field is not
                        // cleared after the call.
                        BoutonSecondairePk("Envoyer") { surSms(numero) }
                    }
                    Spacer(Modifier.height(14.dp))
                }

                // Reprinting is handled by surReimprimer; this screen only forwards the
                // printer-chosen and in-progress flags.
                BoutonImprimer(imprimanteChoisie, impressionEnCours, "Réimprimer le ticket", surReimprimer)
                // Spacing only; "Engin suivant" follows the reprint button.
                Spacer(Modifier.height(10.dp))

                // ── Engin suivant : un tap, on garde l'engin et on repart sur la plaque
                BoutonPrincipalPk("Engin suivant", Modifier.fillMaxWidth()) {
                    // Every form field except engineId is cleared in the same tap, so the next
                    // vehicle starts with the same type already selected. The reset runs before
                    // surSuivant is called.
                    plaque = ""; remorque = ""; remorqueAjoutee = false; couleur = null; numero = ""
                    surSuivant()
                }
                Spacer(Modifier.height(24.dp))
            }
        } else {
            // Form view, composed only while no ticket is present.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
                // ── Saisie du ticket d'entrée

                // ── Quel engin
                TitrePk("QUEL ENGIN ?")
                // chunked(2) builds rows of two tiles. Example: five types give rows of 2, 2 and
                // 1.
                for (ligne in types.chunked(2)) {
                    Row(Modifier.padding(bottom = 10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        for (engChunk in ligne) {
                            // Selection is compared against the resolved engin and not the raw
                            // engineId, so the fallback type shows as selected. A tap stores the
                            // tile's id.
                            TuileEngin(engChunk, engChunk.id == engin?.id, devise, Modifier.weight(1f)) { engineId = engChunk.id }
                        }
                        // A lone tile in the last row gets a weighted spacer beside it, so it
                        // keeps half the width instead of stretching.
                        if (ligne.size == 1) Spacer(Modifier.weight(1f))
                    }
                }
                // With no types, engin stays null, so the print button below stays disabled and
                // the tariff band shows a dash.
                if (types.isEmpty()) {
                    Text("Aucun engin réglé. Réglages → Parking.", color = c.sortie, fontSize = 13.sp)
                }

                // ── Plaque
                TitrePk("PLAQUE · OBLIGATOIRE")
                Box(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                        .background(c.surface).border(1.dp, c.ligne, RoundedCornerShape(12.dp))
                        .padding(horizontal = 14.dp, vertical = 13.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Characters capitalization is only a keyboard hint. Lower-case input typed or
                    // pasted is stored unchanged.
                    BasicTextField(
                        value = plaque, onValueChange = { plaque = it },
                        textStyle = TextStyle(
                            color = c.encre, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace, letterSpacing = 2.sp,
                        ),
                        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                        singleLine = true, cursorBrush = SolidColor(c.or),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // The sample plate is only a visual hint and is never submitted.
                    if (plaque.isEmpty()) Text(
                        "TG0056DR", color = c.attenue, fontSize = 20.sp,
                        fontFamily = FontFamily.Monospace, letterSpacing = 2.sp,
                    )
                }
                // Tapping a suggestion replaces the whole plate text and does not append to it.
                SuggestionsPlaque(passages, plaque) { plaque = it }
                // plaque déjà vue : nombre de visites et dernière venue
                Parkings.habitue(passages, plaque)?.let { h ->
                    Text(
                        "Déjà venu ${h.visites} fois · dernière fois ${quandPk(h.derniereVenue)}",
                        color = c.or, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(start = 2.dp, top = 8.dp),
                    )
                }

                // Déjà dedans : même plaque, même engin, pas deux tickets.
                val dejaDedans = engin?.let { Parkings.dejaDedans(passages, plaque, it.id) }
                // This check needs a resolved engin. A match disables printing through
                // peutImprimer and shows the open ticket's number so it can be closed first.
                dejaDedans?.let { p ->
                    Text(
                        "${p.plaque} est déjà dedans — ticket ${Ventes.numeroTexte(p.numero, p.prefixe)}. " +
                            "Faites-le sortir d'abord.",
                        color = c.sortie, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold,
                        lineHeight = 17.sp, modifier = Modifier.padding(start = 2.dp, top = 8.dp),
                    )
                }

                // ── Remorque : rangée discrète tant qu'on n'ajoute pas de remorque
                if (!remorqueAjoutee && remorque.isEmpty()) {
                    // The link shows only while the trailer is neither added nor filled. Once
                    // remorqueAjoutee is true, clearing the text does not collapse the field again
                    // until "Engin suivant" resets it.
                    Text(
                        "+ Ajouter une remorque", color = c.or, fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(top = 10.dp).clip(RoundedCornerShape(8.dp))
                            .clickable { remorqueAjoutee = true }.padding(horizontal = 2.dp, vertical = 6.dp),
                    )
                } else {
                    // The trailer is optional; leaving it blank still allows printing.
                    TitrePk("PLAQUE DE LA REMORQUE · FACULTATIF")
                    Box(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                            .background(c.surface).border(1.dp, c.ligne, RoundedCornerShape(12.dp))
                            .padding(horizontal = 14.dp, vertical = 13.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // This field mirrors the main plate field, with the same capitalization
                        // hint and no transformation.
                        BasicTextField(
                            value = remorque, onValueChange = { remorque = it },
                            textStyle = TextStyle(
                                color = c.encre, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                                fontFamily = FontFamily.Monospace, letterSpacing = 2.sp,
                            ),
                            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                            singleLine = true, cursorBrush = SolidColor(c.or),
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // The placeholder shows only while the trailer text is empty.
                        if (remorque.isEmpty()) Text(
                            "TG9876CD", color = c.attenue, fontSize = 20.sp,
                            fontFamily = FontFamily.Monospace, letterSpacing = 2.sp,
                        )
                    }
                    // The third argument asks the helper for trailer plates instead of vehicle
                    // plates, and changes the caption under the chips.
                    SuggestionsPlaque(passages, remorque, true) { remorque = it }
                    // The note states the rule that a vehicle and its trailer share one ticket
                    // carrying both plates.
                    Text(
                        "Le camion entre et sort en bloc : un seul ticket, les deux plaques dessus.",
                        color = c.attenue, fontSize = 11.sp, modifier = Modifier.padding(top = 6.dp),
                    )
                }

                // ── Couleur : seulement si elle est demandée
                if (couleurDemandee) {
                    // Colours are split into two rows, the first four names and then the remaining
                    // ones.
                    TitrePk("COULEUR · FACULTATIF")
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
                        // A chip is active when its name equals `couleur`, so at most one chip is
                        // highlighted.
                        for (nom in COULEURS.take(4)) Chip(nom, couleur == nom) { couleur = nom }
                    }
                    Spacer(Modifier.height(7.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
                        // With the seven names in COULEURS, this row holds three chips.
                        for (nom in COULEURS.drop(4)) Chip(nom, couleur == nom) { couleur = nom }
                    }
                }

                // Spacing before the tariff band.
                Spacer(Modifier.height(18.dp))

                // ── Ce qui se paie d'office à l'entrée
                val aEncaisser = engin?.takeIf { encaisserALEntree && it.mode == ModeTarif.PASSAGE }?.prixPassage
                // Null when no type is resolved, and then the right-hand tariff line is omitted.
                // Amounts are formatted in the screen's currency.
                val tarifTexte = engin?.let { Parkings.tarifTexte(it) { m -> formatMontant(m, devise) } }

                // SANS is checked first, then cashing at entry. Example: a PASSAGE type with
                // encaisserALEntree false leaves aEncaisser null, so the title reads "À RÉGLER À
                // LA SORTIE" while the amount line still shows prixPassage.
                val titreBandeau = when {
                    engin?.mode == ModeTarif.SANS -> "SANS ENCAISSEMENT"
                    aEncaisser != null -> "À PAYER MAINTENANT"
                    else -> "À RÉGLER À LA SORTIE"
                }
                // The band is informational only and has no click handling.
                Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(c.monde).padding(14.dp)) {
                    Text(titreBandeau, color = c.carteAttenue, fontSize = 10.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.5.sp)
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text(
                            when {
                                // With no type resolved, a dash replaces the amount.
                                engin == null -> "—"
                                // The SANS amount is zero, formatted with `devise`.
                                engin.mode == ModeTarif.SANS -> formatMontant(0L, devise)
                                // The PASSAGE price is shown whether or not it is cashed at entry;
                                // any other mode reads "selon le temps".
                                engin.mode == ModeTarif.PASSAGE -> formatMontant(engin.prixPassage, devise)
                                else -> "selon le temps"
                            },
                            color = c.carteInk, fontSize = 26.sp, fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.weight(1f),
                        )
                        // The detailed tariff text appears only when a type is resolved.
                        if (tarifTexte != null) Text(tarifTexte, color = c.carteAttenue, fontSize = 12.sp)
                    }
                }
                // Spacing before the print button.
                Spacer(Modifier.height(14.dp))

                // ── Imprimer : un tap qui imprime, avec ou sans encaissement
                val peutImprimer = engin != null && plaque.isNotBlank() && dejaDedans == null
                // Label priority: an entry in progress first, then each licence refusal, then the
                // amount to cash, then plain printing. The button is enabled only when printing is
                // possible, nothing is in progress and there is no refusal.
                BoutonPrincipalPk(
                    when {
                        enCours -> "Un instant…"
                        refusLicence == RefusEntree.ESSAI_TERMINE -> "Essai terminé — voir Réglages"
                        refusLicence == RefusEntree.PLACE_ARRETEE -> "Sauvegarde en ligne arrêtée"
                        refusLicence == RefusEntree.PLACE_RETIREE -> "Ce téléphone a été retiré"
                        refusLicence != null -> "Licence Parking expirée"
                        aEncaisser != null -> "Encaisser ${formatMontant(aEncaisser, devise)} et imprimer"
                        else -> "Imprimer le ticket"
                    },
                    Modifier.fillMaxWidth(),
                    peutImprimer && !enCours && refusLicence == null,
                ) {
                    // engin!! relies on the button being enabled only when peutImprimer holds,
                    // which requires a non-null engin. A blank trailer is sent as null, and the
                    // plate is sent untrimmed.
                    surValider(
                        EntreeParking(
                            typeEnginId = engin!!.id, plaque = plaque, couleur = couleur,
                            plaqueRemorque = remorque.takeIf { it.isNotBlank() },
                        )
                    )
                }
                // The hint follows the same priority as the button: in progress first, then
                // licence refusal.
                Text(
                    when {
                        enCours -> "Le ticket part à l'imprimante — ne retapez pas."
                        refusLicence != null -> "Les sorties restent possibles."
                        else -> "Le client garde le ticket pour ressortir."
                    },
                    color = c.attenue, fontSize = 11.sp, textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                )
                // Bottom space at the end of the scrollable form.
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

/**
 * Seven names. The form shows the first four on one row and the last three on a second row.
 */
private val COULEURS = listOf("Blanche", "Noire", "Grise", "Rouge", "Bleue", "Verte", "Jaune")

/**
 * The tile background is tinted when active; otherwise it uses fond2 in the dark theme and surface
 * in the light one. The price line depends on the mode, and modes other than PASSAGE, JOUR and
 * SANS use the tariff text, or an empty string when that is null.
 */
@Composable
private fun TuileEngin(engin: TypeEngin, actif: Boolean, devise: Devise, modifier: Modifier, surClic: () -> Unit) {
    // This helper reads the palette itself instead of receiving it from the screen.
    val couleurs = GezeTheme.couleurs
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(
                if (actif) couleurs.or.copy(alpha = 0.14f)
                else if (couleurs.sombre) couleurs.fond2 else couleurs.surface
            )
            .border(1.dp, if (actif) couleurs.or else couleurs.ligne, RoundedCornerShape(14.dp))
            .clickable(onClickLabel = engin.nom) { surClic() }
            .padding(horizontal = 8.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon comes from the type's own field and has a fixed size of 40 dp.
        IlEngin(engin.icone, 40.dp)
        Spacer(Modifier.height(6.dp))
        Text(engin.nom, color = couleurs.encre, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
        Text(
            text = when (engin.mode) {
                // Example: a PASSAGE type priced 200 shows formatMontant(200, devise) with no
                // suffix, while JOUR appends " / jour".
                ModeTarif.PASSAGE -> formatMontant(engin.prixPassage, devise)
                ModeTarif.JOUR -> formatMontant(engin.prixJour, devise) + " / jour"
                ModeTarif.SANS -> "sans encaissement"
                else -> Parkings.tarifTexte(engin) { formatMontant(it, devise) }.orEmpty()
            },
            color = couleurs.attenue,
            fontSize = 12.sp,
            maxLines = 1
        )
    }
}

/**
 * When inactive, the button is drawn at 40% opacity and its clickable is disabled, so surClic
 * cannot fire.
 */
@Composable
fun BoutonPrincipalPk(texte: String, modifier: Modifier = Modifier, actif: Boolean = true, surClic: () -> Unit) {
    // The text uses the background colour drawn on the accent fill.
    val couleurs = GezeTheme.couleurs
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(if (actif) couleurs.or else couleurs.or.copy(alpha = 0.4f))
            .clickable(enabled = actif, onClickLabel = texte) { surClic() }
            .padding(horizontal = 10.dp, vertical = 15.dp),
        contentAlignment = Alignment.Center
    ) {
        // The label is centred and may wrap, since no line limit is set.
        Text(texte, color = couleurs.fond, fontSize = 15.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    }
}

/**
 * The suggestion list is recomputed only when passages, the typed text or the trailer flag change.
 * When it is empty, the function returns before emitting anything, so the caption is hidden too.
 */
@Composable
private fun SuggestionsPlaque(
    passages: List<Passage>,
    saisie: String,
    remorque: Boolean = false,
    surChoisir: (String) -> Unit,
) {
    // Keying on the passages list means a new list instance triggers a recomputation even when its
    // contents are equal.
    val suggestions = remember(passages, saisie, remorque) {
        Parkings.plaquesSuggerees(passages, saisie, remorque)
    }
    // This early return happens before the palette is read, so nothing at all is composed when
    // there are no suggestions.
    if (suggestions.isEmpty()) return
    val couleurs = GezeTheme.couleurs
    // The chips scroll horizontally, so a long list stays on a single line.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Chips are never shown as active; a tap only forwards the plate text to surChoisir.
        suggestions.forEach { plaque ->
            Chip(texte = plaque, actif = false) { surChoisir(plaque) }
        }
    }
    // The caption depends on the trailer flag, matching the kind of plates listed.
    Text(
        text = if (remorque) "Remorques déjà vues" else "Déjà venus — touchez pour remplir",
        color = couleurs.attenue, fontSize = 11.sp,
        modifier = Modifier.padding(start = 2.dp, top = 5.dp),
    )
}

/** Bouton secondaire — cadre discret, texte centré. */
@Composable
fun BoutonSecondairePk(texte: String, modifier: Modifier = Modifier, surClic: () -> Unit) {
    // The palette is read here because callers pass only text and a click handler.
    val couleurs = GezeTheme.couleurs
    // Unlike BoutonPrincipalPk, there is no enabled flag, so this button always accepts clicks.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .border(1.dp, couleurs.ligne, RoundedCornerShape(14.dp))
            .clickable(onClickLabel = texte) { surClic() }
            .padding(horizontal = 10.dp, vertical = 15.dp),
        contentAlignment = Alignment.Center,
    ) {
        // SemiBold ink text on no fill keeps it visually below the primary button.
        Text(
            text = texte, color = couleurs.encre, fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center,
        )
    }
}
