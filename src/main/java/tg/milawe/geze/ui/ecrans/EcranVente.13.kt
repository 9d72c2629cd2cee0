package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Echeances
import tg.milawe.geze.domain.RefusVente
import tg.milawe.geze.ui.DraftVente
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.libelleDateCourt
import tg.milawe.geze.ui.theme.GezeColors

// ─────────────────────────────────────────────────────────────────────────────
// Encaisser (contenu de la feuille).
// Paiement partiel possible (« Reste … à crédit ») ; crédit => client OBLIGATOIRE.
// L'échéance se choisit parmi les propositions d'`Echeances` ou « Autre date… ».
// ─────────────────────────────────────────────────────────────────────────────

@Composable
private fun ColumnScope.FeuilleEncaisserContenu(
    vente: DraftVente,
    colors: GezeColors,
    monnaie: Long,
    devise: Devise,
    reste: Long,
    date: LocalDate,
    onChange: (DraftVente) -> Unit,
    creditAutorise: Boolean,
    refus: RefusVente?,
    enregistrement: Boolean,
    onValider: () -> Unit,
    requester: FocusRequester,
    onSaisie: (String) -> Unit,
    encaisse: Long,
    onChoisirClient: () -> Unit,
    onEcheance: (LocalDate) -> Unit,
    autreDateOuverte: MutableState<Boolean>,
) {
    // imePadding comes after verticalScroll, so the keyboard height is added inside the scrolled
    // content and the last rows can be scrolled above the keyboard.
    Column(
        Modifier
            .padding(horizontal = 20.dp)
            .padding(bottom = 28.dp)
            .verticalScroll(rememberScrollState())
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            if (vente.credit) "Vente à crédit" else "Encaisser",
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Serif,
            color = colors.encre,
            modifier = Modifier.padding(bottom = 12.dp),
        )

        // Saisie du versement
        Text(if (vente.credit) "IL PAIE MAINTENANT" else "MONTANT REÇU",
            color = colors.attenue, fontSize = 9.sp, letterSpacing = 1.sp)
        Spacer(Modifier.height(4.dp))
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                .background(colors.fond)
                .border(1.dp, colors.ligne, RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp, vertical = 13.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // The value is rebuilt on every recomposition with the selection pinned after the
                // last character, so the cursor always sits at the end and cannot be moved into
                // the middle. Only the text reaches onSaisie; any selection the user makes is
                // dropped.
                BasicTextField(
                    value = TextFieldValue(vente.encaisseChiffres,
                        TextRange(vente.encaisseChiffres.length)),
                    onValueChange = { onSaisie(it.text) },
                    modifier = Modifier.fillMaxWidth().focusRequester(requester),
                    textStyle = TextStyle(
                        color = colors.encre,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.ExtraBold,
                        fontFeatureSettings = "tnum",
                    ),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    cursorBrush = SolidColor(colors.or),
                )
                // The placeholder is drawn in the same Box, over the empty field, at the same size
                // and weight so that it lines up with the first typed digit.
                if (vente.encaisseChiffres.isEmpty()) {
                    Text("0", color = colors.attenue.copy(alpha = 0.6f), fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
            Text(devise.symbole, color = colors.attenue, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(6.dp))
        // Récap + reste / monnaie
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "${formatMontant(encaisse, devise)} sur ${formatMontant(vente.total, devise)}",
                color = colors.attenue, fontSize = 12.sp, modifier = Modifier.weight(1f),
                style = TextStyle(fontFeatureSettings = "tnum"),
            )
            // A remainder above zero means the sale is partly on credit. The client and due-date
            // section below is shown under the same condition.
            if (reste > 0) {
                Text(
                    "RESTE ${formatMontant(reste, devise)} À CRÉDIT",
                    color = colors.sortie, fontSize = 9.sp, fontWeight = FontWeight.Bold,
                    letterSpacing = 0.5.sp,
                    style = TextStyle(fontFeatureSettings = "tnum"),
                    modifier = Modifier
                        .border(1.dp, colors.sortie, androidx.compose.foundation.shape.RoundedCornerShape(99.dp))
                        .padding(horizontal = 7.dp, vertical = 3.dp),
                )
            }
        }
        // Change is shown only when it is positive; reste and monnaie come from the caller and are
        // only displayed here.
        if (monnaie > 0) {
            Text("Monnaie à rendre : ${formatMontant(monnaie, devise)}",
                color = colors.or, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                style = TextStyle(fontFeatureSettings = "tnum"),
                modifier = Modifier.padding(top = 4.dp))
        }

        // Crédit : client + échéance dans la feuille.
        if (reste > 0) {
            Text("CLIENT — OBLIGATOIRE POUR UN CRÉDIT",
                color = colors.attenue, fontSize = 9.sp, letterSpacing = 1.sp,
                modifier = Modifier.padding(top = 14.dp, bottom = 6.dp))
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Chip(
                    label = (vente.clientNom ?: "Choisir") + " ▾",
                    selected = vente.clientId != null,
                    icon = {},
                    onClick = onChoisirClient,
                )
            }
            Text("IL PAIE QUAND ?",
                color = colors.attenue, fontSize = 9.sp, letterSpacing = 1.sp,
                modifier = Modifier.padding(top = 14.dp, bottom = 6.dp))
            // Propositions + « Autre date… »
            val propositions = remember(date) { Echeances.propositions(date) }
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Propositions are remembered per date and recomputed only when it changes. A chip
                // is selected when the chosen due date equals its day exactly.
                propositions.forEach { (nom, jour) ->
                    ChipDate(nom, selected = vente.echeance == jour, autre = false,
                        onClick = { onEcheance(jour) })
                }
                // « Autre date… » est sélectionnée quand l'échéance ne fait pas partie des propositions
                val autreActif = vente.echeance != null &&
                    propositions.none { it.second == vente.echeance }
                // The `!!` cannot throw here because autreActif is true only when echeance is
                // non-null.
                val autreLabel = if (autreActif) vente.echeance!!.libelleDateCourt() else "Autre date…"
                // This chip only opens the date picker; the chosen date then comes back through
                // vente.echeance and shows as this chip's label.
                ChipDate(autreLabel, selected = autreActif, autre = true,
                    onClick = { autreDateOuverte.value = true })
            }
            // Rappel la veille au matin
            if (vente.echeance != null) {
                // The reminder option appears only once a due date exists, and each tap flips it
                // through a copy of the draft.
                CaseACocher(checked = vente.rappelVeille,
                    titre = "Me rappeler la veille",
                    description = "Une notification la veille à 8 h — puis la relance en un tap.",
                    modifier = Modifier.padding(top = 10.dp),
                    onClick = { onChange(vente.copy(rappelVeille = !vente.rappelVeille)) })
            }
        }

        // Garde-fous = texte d'aide à l'action désactivée.
        val creditSansClient = reste > 0 && vente.clientId == null
        // When credit is not allowed, any unpaid remainder blocks validation, whether or not a
        // client is chosen.
        val creditSansSuivi = reste > 0 && !creditAutorise
        val creditBloque = creditSansClient || creditSansSuivi
        // The button stays disabled while enregistrement is true, so a second tap cannot submit
        // the same sale twice.
        val actif = refus == null && !creditBloque && !enregistrement
        Box(
            Modifier.fillMaxWidth().padding(top = 18.dp).height(54.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(if (actif) (if (colors.sombre) colors.or else colors.encre) else colors.fond)
                .border(1.dp, if (actif) Color.Transparent else colors.ligne, RoundedCornerShape(16.dp))
                .clickable(enabled = actif) { onValider() },
            contentAlignment = Alignment.Center,
        ) {
            // Order matters: saving hides every other reason, then licence refusals, then the
            // credit guards. creditSansSuivi comes before creditSansClient because picking a
            // client would not unblock a sale where credit is not allowed, so asking for the full
            // amount is the useful hint.
            val bouton = when {
                enregistrement -> "Enregistrement…"
                refus == RefusVente.ESSAI_TERMINE -> "Essai terminé — voir Réglages"
                refus == RefusVente.PLACE_ARRETEE -> "Sauvegarde en ligne arrêtée"
                refus == RefusVente.PLACE_RETIREE -> "Ce téléphone a été retiré"
                refus != null -> "Licence Boutique expirée"
                creditSansSuivi -> "Encaissez le total"
                creditSansClient -> "Choisir un client"
                // This branch is reached only when a client is chosen and credit is allowed, since
                // otherwise one of the guards above matched first.
                reste > 0 -> "Valider — " + vente.clientNom + " doit " + formatMontant(reste, devise)
                else -> "Valider"
            }
            // The label can carry a client name and an amount, so it is kept to one line and cut
            // with an ellipsis.
            Text(
                bouton,
                color = if (actif) (if (colors.sombre) colors.fond else Color.White) else colors.attenue,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold,
                style = TextStyle(fontFeatureSettings = "tnum"),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
