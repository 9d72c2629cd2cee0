package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.BrouillonObjectif
import tg.milawe.geze.ui.composants.BoutonClair
import tg.milawe.geze.ui.composants.ChampSaisie
import tg.milawe.geze.ui.composants.TitrePartie
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.separerMilliers
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Lets the user give an amount per period instead of a target date.
 */
@Composable
private fun BlocEnvers(
    objectif: BrouillonObjectif,
    devise: Devise,
    surModifier: ((BrouillonObjectif) -> BrouillonObjectif) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // The explanation's open state is kept out of the draft and survives recreation through
    // `rememberSaveable`.
    var explique by rememberSaveable { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        TitrePartie("OU À L'ENVERS") {
            BoutonInfo("Expliquer « à l'envers »", explique) { explique = !explique }
        }
        if (explique) {
            Bulle(
                gras("D'habitude, tu choisis la date et Gézé calcule combien épargner."),
                gras("**À l'envers**, c'est toi qui dis combien tu peux épargner à chaque fois — et Gézé trouve la date où tu y seras."),
            )
        }

        if (!objectif.planALEnvers) {
            // Un bouton fait entrer dans le mode à l'envers.
            BoutonClair("Je dis combien je peux épargner") {
                // `surModifier` takes a transform rather than a new draft, so each edit is applied
                // to whatever draft the caller holds instead of the `objectif` captured here.
                surModifier { it.copy(planALEnvers = true) }
            }
        } else {
            ChampSaisie(
                etiquette = "Je peux épargner, ${court(objectif.rythme)} :",
                valeur = if (objectif.envers == 0L) "" else objectif.envers.toString(),
                surValeur = { v ->
                    surModifier {
                        it.copy(envers = chiffres(v))
                    }
                },
                devise = devise.symbole,
                numerique = true,
                transformation = separerMilliers,
            )
            // Issue secondaire : retour au parcours « je dis une date ».
            Box(
                modifier = Modifier
                    .heightIn(min = 44.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .clicNomme("Revenir à ma date") {
                        // Only the flag is reset; `envers` keeps its value, so switching back to
                        // this mode shows the amount entered before.
                        surModifier { it.copy(planALEnvers = false) }
                    }
                    .padding(horizontal = 4.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                Text(
                    "Revenir à ma date",
                    color = couleurs.encre2,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
