package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.composants.IcCalendrier
import tg.milawe.geze.ui.theme.GezeTheme

private const val LIGNES_APERCU = 40

private val PAPIER_AP = Color(0xFFFFFFFF)
private val GRILLE_AP = Color(0xFFDADCE0)
private val GRIS_GRILLE_AP = Color(0xFF5F6368)
private val FOND_GRILLE_AP = Color(0xFFF1F3F4)
private val VERT_EXCEL_AP = Color(0xFF1E7145)

// --- Couleurs du PDF -----------
private val ENCRE_PDF = Color(0xFF1A1612)
private val GRIS_PDF = Color(0xFF787068)
private val OR_PDF = Color(0xFFB08942)
private val GRILLE_PDF = Color(0xFFCEC7BE)
private val FILET_PDF = Color(0xFFE4DED6)
private val BANDEAU_PDF = Color(0xFFF3F0E9)
private val SECTION_PDF = Color(0xFFE6D9BA)

/** En-tête (émetteur, signataire, date d'édition) construit comme le PDF. */
@Composable
fun rememberEnTeteApercu(vm: GezeViewModel): EnTeteApercu = remember {
    // Remembered without keys, so this runs once while the composable stays in composition; later
    // changes to the view model's report context or a different vm are not picked up.
    val pdf = vm.contexteRapportPdf()
    // A missing emitter or signatory becomes empty strings rather than null.
    EnTeteApercu(
        nomEmetteur = pdf.emetteur?.nom.orEmpty(),
        adresseEmetteur = pdf.emetteur?.adresse.orEmpty(),
        contactEmetteur = pdf.emetteur?.contact.orEmpty(),
        editeLe = pdf.editeLe,
        signataire = pdf.signataire.orEmpty(),
    )
}

/** Titre de rubrique : libellé en majuscules + éventuel bouton d'action à droite. */
@Composable
fun TitreRubrique(titre: String, droite: (@Composable () -> Unit)? = null) {
    val c = GezeTheme.couleurs
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 22.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight lets the title take the remaining width, which pushes the optional action to
        // the right edge.
        Text(
            titre.uppercase(),
            fontSize = 11.5.sp,
            letterSpacing = 1.4.sp,
            fontWeight = FontWeight.Bold,
            color = c.attenue,
            modifier = Modifier.weight(1f),
        )
        if (droite != null) droite()
    }
}

/** Ligne de période du rapport : période en clair + raccourci pour la changer. */
@Composable
fun LignePeriodeRapport(titre: String, sous: String, surChanger: () -> Unit) {
    val c = GezeTheme.couleurs
    // Order matters: clip before background so the fill is rounded, and padding after clickable so
    // the touch area and ripple cover the whole row.
    Row(
        modifier = Modifier
            .fillMaxWidth().heightIn(min = 60.dp)
            .clip(RoundedCornerShape(16.dp)).background(c.fond)
            .border(1.5.dp, c.ligne, RoundedCornerShape(16.dp))
            .clickable(role = Role.Button, onClickLabel = "Changer la période", onClick = { surChanger() })
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        IcCalendrier(
            Modifier.size(24.dp),
            couleur = c.or,
        )
        // The weight lets the fixed "Changer" label keep its width; long period texts are cut to
        // one line with an ellipsis.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            Text(
                titre,
                fontSize = 16.5.sp,
                fontWeight = FontWeight.Bold,
                color = c.encre,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                sous,
                fontSize = 12.5.sp,
                color = c.attenue,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Text(
            "Changer",
            fontSize = 14.sp,
            color = c.or,
            fontWeight = FontWeight.Bold,
        )
    }
}
