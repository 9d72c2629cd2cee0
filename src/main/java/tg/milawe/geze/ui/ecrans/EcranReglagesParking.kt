/*
 * Edits a parking's settings. The name goes straight to the caller through surNom. Engine types
 * are listed as rows, and one at a time can be opened in EditionType: an existing type in place,
 * or a new one below the list. Saving or deleting reports to the caller and closes the form. The
 * collect-at-entry switch, the colour and SMS switches and the day rule are kept in local state
 * seeded from the parameters. Every change sends all four together through surEnregistrer. tarifDe
 * turns a type's prices into a summary line, and ChampPrix converts whole currency units typed by
 * the user into minor units.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.ModeTarif
import tg.milawe.geze.domain.RegleJour
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.nouvelId
import tg.milawe.geze.ui.composants.BoutonClair
import tg.milawe.geze.ui.composants.BoutonPrincipal
import tg.milawe.geze.ui.composants.ChampSaisie
import tg.milawe.geze.ui.composants.Chip
import tg.milawe.geze.ui.composants.EnteteRetour
import tg.milawe.geze.ui.composants.IlEngin
import tg.milawe.geze.ui.composants.Interrupteur
import tg.milawe.geze.ui.composants.TitrePartie
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

/** Les clés d'icône d'engin que [IlEngin] sait dessiner. */
private val ICONES_ENGIN = listOf("moto", "voiture", "tricycle", "camion")

/**
 * Les réglages du parking : son nom, ses types d'engins et leurs tarifs, l'encaissement à
 * l'entrée, la règle du jour, la couleur demandée et le SMS proposé.
 *
 * Chaque bascule écrit aussitôt l'ensemble des quatre réglages par [surEnregistrer].
 */
@Composable
fun EcranReglagesParking(
    nom: String,
    surNom: (String) -> Unit,
    types: List<TypeEngin>,
    devise: Devise,
    encaisserALEntree: Boolean,
    regleJour: RegleJour,
    couleurDemandee: Boolean,
    smsPropose: Boolean,
    surEcrireType: (TypeEngin) -> Unit,
    surSupprimerType: (String) -> Unit,
    surEnregistrer: (couleur: Boolean, regle: RegleJour, encaisser: Boolean, sms: Boolean) -> Unit,
    surRetour: () -> Unit,
) {
    val c = GezeTheme.couleurs
    // Keyed on the incoming value: when the caller passes a new value the local copy resets to it,
    // otherwise the local copy answers the switch at once without waiting for the caller.
    var encaisser by remember(encaisserALEntree) { mutableStateOf(encaisserALEntree) }
    var regle by remember(regleJour) { mutableStateOf(regleJour) }
    var couleur by remember(couleurDemandee) { mutableStateOf(couleurDemandee) }
    var sms by remember(smsPropose) { mutableStateOf(smsPropose) }
    // Le type ouvert à l'édition, neuf ou existant ; null quand aucun.
    var enEdition by remember { mutableStateOf<TypeEngin?>(null) }

    // The lambda reads the four state variables when it is called, so each handler below sets its
    // own variable first; calling ecrire before the assignment would save the previous value.
    val ecrire = { surEnregistrer(couleur, regle, encaisser, sms) }

    // imePadding lifts the form above the keyboard while a name or price is being typed.
    Column(Modifier.fillMaxSize().background(c.fond).systemBarsPadding().imePadding()) {
        EnteteRetour("Réglages du parking", surRetour)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            ChampSaisie("Nom du parking", nom, surNom, exemple = "Parking du marché")

            TitrePartie("TYPES D'ENGINS")
            // The row whose id matches the type being edited is replaced by the form; all the
            // others stay as summary rows.
            types.forEach { type ->
                if (enEdition?.id == type.id) {
                    // The form starts from enEdition, the draft, rather than from the list's type.
                    // Deleting sends only the id and closes the form; saving sends the edited copy
                    // and closes it.
                    EditionType(enEdition!!, devise, { enEdition = null }, { surSupprimerType(type.id); enEdition = null }) {
                        surEcrireType(it); enEdition = null
                    }
                } else {
                    // Tapping a row replaces enEdition, which also closes any other open form,
                    // including a new type not yet saved, whose input is discarded.
                    Row(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                            .border(1.dp, c.ligne, RoundedCornerShape(14.dp))
                            .clicNomme("Modifier ${type.nom}") { enEdition = type }
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        IlEngin(type.icone, 28.dp)
                        Column(Modifier.weight(1f)) {
                            Text(type.nom, color = c.encre, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                            Text(tarifDe(type, devise), color = c.attenue, fontSize = 13.sp)
                        }
                    }
                }
            }
            // A draft counts as new when its id is not in the list; once the caller adds it, the
            // loop above would find it, but enEdition is cleared on saving anyway.
            val neuf = enEdition?.takeIf { e -> types.none { it.id == e.id } }
            if (neuf != null) {
                // A new type gets no delete button, since surSupprimer is null.
                EditionType(neuf, devise, { enEdition = null }, null) { surEcrireType(it); enEdition = null }
            } else if (enEdition == null) {
                BoutonClair("Ajouter un type d'engin") {
                    // The new type defaults to a per-passage motorbike, with ordre = types.size to
                    // place it after the existing ones, and the same timestamp for creation and
                    // change.
                    val maintenant = System.currentTimeMillis()
                    enEdition = TypeEngin(
                        id = nouvelId(), nom = "", icone = "moto", mode = ModeTarif.PASSAGE,
                        ordre = types.size, creeLe = maintenant, modifieLe = maintenant,
                    )
                }
            }

            TitrePartie("À L'ENTRÉE")
            // Each switch updates its local value and then saves all four settings together.
            LigneReglage("Encaisser à l'entrée", encaisser) { encaisser = it; ecrire() }
            LigneReglage("Demander la couleur de l'engin", couleur) { couleur = it; ecrire() }
            LigneReglage("Proposer le ticket par SMS", sms) { sms = it; ecrire() }

            TitrePartie("LE JOUR SE COMPTE")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per RegleJour value; the selected one is the value equal to the local
                // rule.
                RegleJour.entries.forEach { r ->
                    Chip(r.nom, regle == r) { regle = r; ecrire() }
                }
            }
        }
    }
}

/** Le tarif d'un type, en clair. */
private fun tarifDe(type: TypeEngin, devise: Devise): String = when (type.mode) {
    // Only the prices for the type's own mode are shown; HEURE joins the first-hour price and the
    // next-hours price into one line.
    ModeTarif.PASSAGE -> "${formatMontant(type.prixPassage, devise)} le passage"
    ModeTarif.HEURE -> "${formatMontant(type.premiereHeure, devise)} la 1re heure, " +
        "${formatMontant(type.heureSuivante, devise)} les suivantes"
    ModeTarif.JOUR -> "${formatMontant(type.prixJour, devise)} le jour"
    // With no tariff, the line is just the mode's own name.
    ModeTarif.SANS -> ModeTarif.SANS.nom
}

@Composable
private fun LigneReglage(libelle: String, actif: Boolean, surBasculer: (Boolean) -> Unit) {
    // The label takes all the width left by the switch, which is given the same label.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(libelle, Modifier.weight(1f), color = GezeTheme.couleurs.encre2, fontSize = 15.sp)
        Interrupteur(actif, libelle, surBasculer)
    }
}

/** Le formulaire d'un type d'engin ; [surSupprimer] est null pour un type neuf. */
@Composable
private fun EditionType(
    depart: TypeEngin,
    devise: Devise,
    surAnnuler: () -> Unit,
    surSupprimer: (() -> Unit)?,
    surEcrire: (TypeEngin) -> Unit,
) {
    val c = GezeTheme.couleurs
    // Keyed on depart.id: the draft survives recompositions while the same type is open and is
    // rebuilt when another type is opened. Nothing reaches the caller before "Enregistrer".
    var type by remember(depart.id) { mutableStateOf(depart) }
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
            .border(1.5.dp, c.or, RoundedCornerShape(16.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Every field edits a copy of the draft, so the caller's TypeEngin is never changed before
        // saving.
        ChampSaisie("Nom", type.nom, { type = type.copy(nom = it) }, exemple = "Moto")
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // One chip per icon key that IlEngin can draw; the selected one matches the draft's
            // icone.
            ICONES_ENGIN.forEach { cle ->
                Chip(cle, type.icone == cle, icone = { IlEngin(cle, 18.dp) }) { type = type.copy(icone = cle) }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Changing the mode changes only `mode`, so prices typed for another mode stay in the
            // draft and are saved with it.
            ModeTarif.entries.forEach { m -> Chip(m.nom, type.mode == m) { type = type.copy(mode = m) } }
        }
        // The price fields shown depend on the mode: one for PASSAGE or JOUR, two for HEURE.
        when (type.mode) {
            ModeTarif.PASSAGE -> ChampPrix("Prix du passage", type.prixPassage, devise) { type = type.copy(prixPassage = it) }
            ModeTarif.HEURE -> {
                ChampPrix("Première heure", type.premiereHeure, devise) { type = type.copy(premiereHeure = it) }
                ChampPrix("Heure suivante", type.heureSuivante, devise) { type = type.copy(heureSuivante = it) }
            }
            ModeTarif.JOUR -> ChampPrix("Prix du jour", type.prixJour, devise) { type = type.copy(prixJour = it) }
            // No price to enter for a type without a tariff.
            ModeTarif.SANS -> Unit
        }
        // Saving is disabled while the name is blank, and the name is trimmed before it is sent.
        BoutonPrincipal("Enregistrer", actif = type.nom.isNotBlank()) { surEcrire(type.copy(nom = type.nom.trim())) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            BoutonClair("Annuler", Modifier.weight(1f), surClic = surAnnuler)
            // Delete is offered only when the caller passed a handler, which means only for an
            // existing type.
            if (surSupprimer != null) BoutonClair("Supprimer", Modifier.weight(1f), surClic = surSupprimer)
        }
    }
}

/**
 * Un prix saisi en unités de la devise (chiffres seuls), rendu en plus petite unité :
 * ×100 pour une devise à deux décimales.
 */
@Composable
private fun ChampPrix(etiquette: String, valeur: Long, devise: Devise, surValeur: (Long) -> Unit) {
    // facteur is 10 raised to the currency's number of decimals: 2 decimals give 100, 0 decimals
    // give 1.
    var facteur = 1L
    repeat(devise.decimales) { facteur *= 10 }
    // The field starts from whole units, dropping any fraction: 12550 with 2 decimals shows "125",
    // and zero shows an empty field. The remembered text has no key, so it is not reset if valeur
    // changes from outside while the field is shown.
    var saisie by remember { mutableStateOf(if (valeur == 0L) "" else (valeur / facteur).toString()) }
    ChampSaisie(
        etiquette, saisie,
        { brut ->
            saisie = brut.filter { it.isDigit() }.take(9)
            surValeur((saisie.toLongOrNull() ?: 0L) * facteur)
        },
        suffixe = devise.symbole, numerique = true,
    )
}
