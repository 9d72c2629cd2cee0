package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.PortesDuPoste
import tg.milawe.geze.ui.theme.GezeTheme

// Welcome screen for a person at a post: their day and the choice of their code.
@Composable
fun EcranBienvenuePoste(
    prenom: String,
    patron: String,
    boutique: String,
    lettre: String?,
    droits: Set<Droit>,
    surChoisirMonCode: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    val journee = PortesDuPoste.journee(droits)
    // Every door that droits leaves closed, in enum order. When all are open, the list is empty
    // and the line below is not shown.
    val fermees = PortesDuPoste.Porte.entries.filter { it !in PortesDuPoste.ouvertes(droits) }
    Column(Modifier
        .fillMaxSize()
        .background(couleurs.fond)) {
        // A blank shop name falls back to a generic subtitle.
        BandeauPoste("Bienvenue $prenom",
            if (boutique.isBlank()) "Vous rejoignez la boutique" else "Vous rejoignez « $boutique »")
        // An empty day switches the wording so the person knows to ask the patron for rights.
        Text(
            (if (journee.isEmpty()) "$patron ne vous a encore ouvert aucune porte : demandez-lui de cocher vos cases. "
            else "$patron vous a ouvert ces portes. ") +
                "Voici votre journée sur ce téléphone, votre poste${if (lettre != null) " $lettre" else ""}.",
            Modifier
                .fillMaxWidth()
                .padding(start = 22.dp, top = 18.dp, end = 22.dp),
            color = couleurs.attenue,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 21.sp,
        )
        // weight(1f) gives this area all the height left between the intro text and the button, so
        // the button stays at the bottom.
        BoxWithConstraints(Modifier
            .weight(1f)
            .fillMaxWidth()) {
            // The minimum height equal to the box's maxHeight lets CenterVertically center a short
            // day in the free space, while verticalScroll still lets a longer one scroll.
            Column(
                Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .heightIn(min = maxHeight)
                    .padding(horizontal = 22.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            ) {
                SaJournee(journee, droits, prenom, patron)
                if (fermees.isNotEmpty()) {
                    Text(
                        "Chez $patron seulement : ${fermees.joinToString(", ") { it.mot }}.",
                        Modifier.fillMaxWidth(),
                        color = couleurs.attenue,
                        fontSize = 12.5.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp,
                    )
                }
            }
        }
        // navigationBarsPadding keeps the button above the system navigation bar.
        Box(Modifier
            .navigationBarsPadding()
            .padding(start = 18.dp, end = 18.dp, bottom = 18.dp)) {
            BoutonOr("Choisir mon code", true, false, surChoisirMonCode)
        }
    }
}
