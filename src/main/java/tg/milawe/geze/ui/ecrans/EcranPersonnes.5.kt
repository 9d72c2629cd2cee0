package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.FichePersonne
import tg.milawe.geze.domain.FichesPersonnes
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.ilYa
import tg.milawe.geze.ui.theme.GezeTheme
import tg.milawe.geze.ui.versDateLocale

// Tabular figures so that amounts line up.
private val CHIFFRES = TextStyle(fontFeatureSettings = "tnum")

@Composable
private fun LignePersonne(personne: FichePersonne, devise: Devise, date: LocalDate, surClic: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    // Clip comes before background and clickable so both the fill and the ripple take the rounded
    // shape; padding comes last so the whole row stays tappable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 68.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(couleurs.fond)
            .clickable(onClickLabel = "Ouvrir la fiche de ${personne.personne.nom}") { surClic() }
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AvatarInitiales(personne.personne.nom, 44.dp)

        // The weight makes this column take the leftover width, keeping the balance and chevron at
        // the right edge.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                personne.personne.nom,
                color = couleurs.encre,
                fontSize = 15.5.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
            // Without a last-operation time the subtitle stands alone, with no " · " separator.
            val detail = FichesPersonnes.sousTitre(personne) +
                personne.derniereMillis?.let { " · ${ilYa(it.versDateLocale(), date)}" }.orEmpty()
            Text(detail, color = couleurs.attenue, fontSize = 12.5.sp)
            // When the balance is zero but operations exist, the totals out and in replace the
            // balance column, so a settled person still shows activity; with no operations neither
            // appears.
            if (personne.du == 0L && personne.nbOperations > 0) {
                Text(
                    "Sorti ${formatMontant(personne.sorti, devise)} · Entré ${formatMontant(personne.entre, devise)}",
                    color = couleurs.encre2,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    style = CHIFFRES,
                )
            }
        }

        // A zero balance shows no right-hand column; the sign only picks the colour, positive
        // using the entry tint and negative the exit tint.
        if (personne.du != 0L) {
            val (valeur, libelle) = duCourt(personne, devise)
            val teinte = if (personne.du > 0) couleurs.entree else couleurs.sortie
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(1.dp)) {
                Text(valeur, color = teinte, fontSize = 15.5.sp, fontWeight = FontWeight.Bold, style = CHIFFRES)
                Text(libelle, color = teinte, fontSize = 11.5.sp)
            }
        }

        Text("›", color = couleurs.attenue, fontSize = 20.sp)
    }
}
