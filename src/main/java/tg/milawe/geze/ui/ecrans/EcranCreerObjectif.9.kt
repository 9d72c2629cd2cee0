package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Epargne
import tg.milawe.geze.domain.Rythme
import tg.milawe.geze.ui.BrouillonObjectif
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.composants.IcCloche
import tg.milawe.geze.ui.composants.ListeDeroulante
import tg.milawe.geze.ui.composants.OptionDeroulante
import tg.milawe.geze.ui.composants.Interrupteur
import tg.milawe.geze.ui.composants.TitrePartie
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Indexed by DayOfWeek.ordinal, so the order must stay Monday to Sunday and keep exactly seven
 * entries.
 */
private val JOURS = listOf("lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi", "dimanche")

@Composable
private fun BlocRappel(
    objectif: BrouillonObjectif,
    aujourdhui: LocalDate,
    surModifier: ((BrouillonObjectif) -> BrouillonObjectif) -> Unit,
) {
    val c = GezeTheme.couleurs
    // With no day chosen, today's weekday is shown and preselected, but it is not written into the
    // draft until the user picks one.
    val jourCourant = objectif.rappelJour ?: aujourdhui.dayOfWeek
    // The same text fills both the "Quand ?" box and the notification preview. The when has no
    // else, so a new Rythme will not compile until it gets a label here.
    val quand = when (objectif.rythme) {
        Rythme.SEMAINE -> "Chaque ${JOURS[jourCourant.ordinal]}"
        Rythme.JOUR -> "Chaque jour"
        Rythme.QUINZAINE -> "Le 1er et le 15 du mois"
        // This uses today's date, not a stored day. Day 1 reads "Le 1er de chaque mois", and day
        // 15 reads "Le 15 de chaque mois".
        Rythme.MOIS -> "Le ${if (aujourdhui.day == 1) "1er" else aujourdhui.day} de chaque mois"
    }

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        TitrePartie(label = "LE RAPPEL") {
            Interrupteur(
                actif = objectif.rappel,
                etiquette = "Me le rappeler",
                surChangement = { actif -> surModifier { it.copy(rappel = actif) } },
            )
        }
        // Turning the reminder off only hides the pickers. rappelJour and rappelHeure stay in the
        // draft and come back when it is turned on again.
        if (!objectif.rappel) {
            Text("Pas de rappel : tu notes quand tu veux.", color = c.attenue, fontSize = 13.5.sp)
        } else {
            // Both children take weight 1f, so they split the row in equal halves. Top alignment
            // keeps their labels level.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                if (objectif.rythme == Rythme.SEMAINE) {
                    ListeDeroulante(
                        placeholder = "Quel jour ?",
                        options = DayOfWeek.entries.map {
                            OptionDeroulante(it, "Le ${JOURS[it.ordinal]}")
                        },
                        selection = jourCourant,
                        surSelection = { jour -> surModifier { it.copy(rappelJour = jour) } },
                        modifier = Modifier.weight(1f),
                    )
                } else {
                    // Le jour découle du rythme : il est affiché, pas choisi.
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("Quand ?", color = c.encre2, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 56.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .background(c.fond2)
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                            contentAlignment = Alignment.CenterStart,
                        ) {
                            Text(
                                quand,
                                color = c.encre2,
                                fontSize = 14.5.sp,
                                fontWeight = FontWeight.SemiBold,
                                lineHeight = 19.sp,
                            )
                        }
                    }
                }
                ListeDeroulante(
                    placeholder = "À quelle heure ?",
                    options = Epargne.HEURES_RAPPEL.map {
                        OptionDeroulante(it, "À $it h")
                    },
                    selection = objectif.rappelHeure,
                    surSelection = { heure -> surModifier { it.copy(rappelHeure = heure) } },
                    modifier = Modifier.weight(1f),
                )
            }
            // Aperçu de la notification de rappel.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(c.fond2)
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color(0xFF241D12)),
                    contentAlignment = Alignment.Center,
                ) { IcCloche(Modifier.size(18.dp), Color(0xFFD8B45E)) }
                Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
                    Text(
                        "Gézé · $quand, à ${objectif.rappelHeure} h",
                        color = c.attenue,
                        fontSize = 12.sp,
                    )
                    Text(
                        TextesEpargne.titreRappel(objectif.nom.trim().ifEmpty { "Mon objectif" }) + ".",
                        color = c.encre,
                        fontSize = 14.5.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            Text(
                "Sans jamais de reproche. Aucun montant sur l'écran verrouillé.",
                color = c.attenue,
                fontSize = 12.5.sp,
                lineHeight = 17.sp,
            )
        }
    }
}
