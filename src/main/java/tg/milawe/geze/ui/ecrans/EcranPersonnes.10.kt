package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import tg.milawe.geze.domain.Clients
import tg.milawe.geze.domain.FichePersonne
import tg.milawe.geze.ui.composants.BasDePage
import tg.milawe.geze.ui.composants.Bouton
import tg.milawe.geze.ui.composants.BoutonClair
import tg.milawe.geze.ui.composants.ChampSaisie
import tg.milawe.geze.ui.composants.EnteteRetour
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Shared by creation and editing. sauf is the id of the person being edited, or null when
 * creating. A match with that same id is not treated as a duplicate, so saving an unchanged name
 * still works.
 */
@Composable
private fun FormulairePersonne(
    titre: String,
    nomDepart: String,
    telDepart: String,
    fiches: List<FichePersonne>,
    sauf: String?,
    /** Choix dans le répertoire du téléphone : renvoie un nom + un numéro. */
    surChoisirContact: (((nom: String, tel: String) -> Unit) -> Unit)?,
    surFermer: () -> Unit,
    surEnregistrer: (nom: String, tel: String) -> Unit,
) {
    val c = GezeTheme.couleurs
    // remember has no key, so a later change to nomDepart or telDepart does not reset what has
    // been typed.
    var nom by remember { mutableStateOf(nomDepart) }
    var tel by remember { mutableStateOf(telDepart) }

    // Garde-fou anti-homonyme : un même nom affiché deux fois coupe
    // l'historique en deux.
    val doublon = Clients.existant(fiches.map { it.personne }, nom)
        ?.takeIf { it.id != sauf }
    // Operation count of the existing homonym, or 0 when there is none or it has no fiche. With 3
    // the notice shows "(3 opérations)", with 1 "(1 opération)", and with 0 no parenthesis.
    val nbDéjà = doublon?.let { d -> fiches.find { it.personne.id == d.id }?.nbOperations ?: 0 } ?: 0

    // imePadding lifts the bottom button above the keyboard.
    Column(
        Modifier
            .fillMaxSize()
            .background(c.surface)
            .systemBarsPadding()
            .imePadding(),
    ) {
        EnteteRetour(titre = titre, surRetour = surFermer)

        // weight(1f) gives the scrolling fields the leftover height, so BasDePage stays pinned at
        // the bottom.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            ChampSaisie(
                etiquette = "Son nom",
                valeur = nom,
                surChangement = { nom = it.take(60) },
                aide = "« Maman », « Yao », « Kossi le mécanicien »…",
            )
            // Si le nom existe déjà, on le dit tout de suite.
            if (doublon != null) {
                val s = if (nbDéjà > 1) "s" else ""
                Text(
                    "« ${doublon.nom} » est déjà dans ton carnet" +
                        (if (nbDéjà > 0) " ($nbDéjà opération$s)" else "") + ". " +
                        "Un même nom deux fois couperait son historique en deux.",
                    color = c.sortie, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold, lineHeight = 19.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(c.sortie.copy(alpha = 0.1f))
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                )
            }
            // Keeps only digits, '+' and spaces, capped at 20 characters. For example "+228-90.12"
            // becomes "+2289012". The contact picker applies the same rule and must stay in step
            // with it.
            ChampSaisie(
                etiquette = "Son numéro (si tu veux)",
                valeur = tel,
                surChangement = { t -> tel = t.filter { it.isDigit() || it == '+' || it == ' ' }.take(20) },
                clavierTelephone = true,
                aide = "Pour l'appeler, ou lui envoyer un reçu ou une relance. Gézé n'envoie rien tout seul.",
            )

            // Raccourci vers le répertoire du téléphone : nom + numéro d'un coup.
            if (surChoisirContact != null) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Box(Modifier.weight(1f).height(1.dp).background(c.ligne))
                    Text("ou", color = c.attenue, fontSize = 13.sp)
                    Box(Modifier.weight(1f).height(1.dp).background(c.ligne))
                }
                BoutonClair(
                    texte = "Prendre dans mes contacts",
                    surClic = {
                        surChoisirContact { n, t ->
                            // On remplit, on ne tranche pas : l'utilisateur peut
                            // corriger le nom ou le numéro avant d'enregistrer.
                            nom = n.take(60)
                            // Same filter and cap as manual entry, so a picked number cannot
                            // bypass them.
                            tel = t.filter { it.isDigit() || it == '+' || it == ' ' }.take(20)
                        }
                    },
                )
                Text(
                    "Le téléphone ouvre ses contacts ; tu en choisis un. Gézé ne lit rien d'autre.",
                    color = c.attenue, fontSize = 12.5.sp, textAlign = TextAlign.Center,
                    lineHeight = 17.sp, modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        BasDePage {
            // Saving is blocked while the name is blank or matches another person. The label
            // switches to the editing wording whenever sauf is set.
            Bouton(
                texte = if (sauf == null) "Enregistrer" else "Enregistrer les changements",
                actif = nom.isNotBlank() && doublon == null,
                surClic = { surEnregistrer(nom, tel) },
            )
        }
    }
}
