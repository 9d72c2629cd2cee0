package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.DayOfWeek
import java.util.Calendar
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.BrouillonObjectif
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.separerMilliers
import tg.milawe.geze.ui.composants.ChampSaisie
import tg.milawe.geze.ui.composants.IcCoche
import tg.milawe.geze.ui.composants.IcPlus
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeTheme

private val VERT_FONCE = Color(0xFF1F5A3E)

/** Nombre de mois (date cible) entre [nowMs] et [cibleMs], au moins 1. */
private fun moisJusquaDate(cibleMs: Long, nowMs: Long): Int {
    // Both calendars use the device's default time zone, so the month count follows local dates.
    val debut = Calendar.getInstance().apply { timeInMillis = nowMs }
    val fin = Calendar.getInstance().apply { timeInMillis = cibleMs }
    // Only year and month fields count, and the day is ignored. From the 31st of one month to the
    // 1st of the next gives 1.
    val mois = (fin.get(Calendar.YEAR) - debut.get(Calendar.YEAR)) * 12 +
        (fin.get(Calendar.MONTH) - debut.get(Calendar.MONTH))
    // A target in the same month or in the past gives 0 or less, and the result is raised to 1.
    return mois.coerceAtLeast(1)
}

/** Jour du mois de la première échéance d'épargne (0 si le mode n'est ni hebdo ni mensuel). */
private fun dateEcheance(
    mode: String,
    semaine: DayOfWeek,
    jourMois: Int,
    heure: Int,
    minute: Int,
): Int = when (mode) {
    "hebdo" -> {
        val c = Calendar.getInstance()
        // The index plus one must line up with Calendar's DAY_OF_WEEK numbering, 1 to 7. Today
        // counts if it already matches, so the loop adds at most six days.
        while (c.get(Calendar.DAY_OF_WEEK) != joursFrDays.indexOf(semaine) + 1) {
            c.add(Calendar.DAY_OF_YEAR, 1)
        }
        c.get(Calendar.DAY_OF_MONTH)
    }
    "mensuel" -> jourMois
    else -> 0
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DatePickerDialogCompose(
    epochJour: Long,
    onChoix: (Long) -> Unit,
    onFermer: () -> Unit,
) {
    // Epoch days times 86,400,000 ms gives midnight UTC. For example, day 19723 becomes
    // 1,704,067,200,000. Dividing by the same constant on confirm returns the day.
    val etat = rememberDatePickerState(initialSelectedDateMillis = epochJour * 86_400_000L)
    DatePickerDialog(
        onDismissRequest = onFermer,
        confirmButton = {
            Text(
                text = "OK",
                color = GezeTheme.couleurs.vert,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clickable {
                    // With no date selected the click does nothing. OK never calls onFermer.
                    onChoix((etat.selectedDateMillis ?: return@clickable) / 86_400_000L)
                }.padding(12.dp),
            )
        },
        dismissButton = {
            Text(
                text = "Annuler",
                color = GezeTheme.couleurs.encre2,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clickable { onFermer() }.padding(12.dp),
            )
        },
    ) {
        DatePicker(state = etat)
    }
}

@Composable
private fun BlocDeja(
    objectif: BrouillonObjectif,
    devise: Devise,
    surModifier: ((BrouillonObjectif) -> BrouillonObjectif) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // Saved across recreation. Once opened, the field stays visible even if the amount is cleared
    // back to 0.
    var ouvert by rememberSaveable { mutableStateOf(false) }
    if (!ouvert && objectif.deja == 0L) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp)
                .bordPointille(couleurs.ligne, 14.dp)
                .clip(RoundedCornerShape(14.dp))
                .clicNomme("J'ai déjà épargné une partie") { ouvert = true }
                .padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IcPlus(Modifier.size(18.dp), couleur = couleurs.encre2)
            Text(
                text = "J'ai déjà épargné une partie",
                color = couleurs.encre2,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    } else {
        ChampSaisie(
            etiquette = "J'ai déjà épargné",
            valeur = if (objectif.deja == 0L) "" else objectif.deja.toString(),
            surChangement = { v -> surModifier { it.copy(deja = chiffres(v)) } },
            symboleDevise = devise.symbole,
            grand = true,
            aide = "Ce que tu as déjà épargné pour cet objectif.",
            transformationVisuelle = separerMilliers,
        )
    }
    // The summary appears only for a positive amount.
    if (objectif.deja > 0L) {
        Row(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(VERT_FONCE)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier.size(36.dp).clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.14f)),
                contentAlignment = Alignment.Center,
            ) { IcCoche(Modifier.size(18.dp), couleur = Color(0xFFF3FBF6)) }
            Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
                Text(
                    "${formatMontant(objectif.deja, devise)} déjà épargnés",
                    color = Color(0xFFF3FBF6), fontSize = 16.sp, fontWeight = FontWeight.Bold,
                )
                Text(
                    "Il reste ${formatMontant((objectif.cible - objectif.deja).coerceAtLeast(0), devise)} à épargner.",
                    color = Color(0xFFCFE8D8), fontSize = 13.5.sp,
                )
            }
        }
    }
}
