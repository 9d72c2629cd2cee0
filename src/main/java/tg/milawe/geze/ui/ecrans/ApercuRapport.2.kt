package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.ui.composants.IcCoche
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Le sélecteur de période du rapport : une feuille montant du bas de
 * l'écran, chaque ligne montrant le mot, le sous-libellé et une coche en or
 * sur la période choisie. Toucher une ligne choisit la période.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeuillePeriodeRapport(
    choix: List<ChoixFeuille>,
    surFermer: () -> Unit,
) {
    val c = GezeTheme.couleurs
    ModalBottomSheet(
        onDismissRequest = surFermer,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = c.surface,
    ) {
        Column(
            Modifier
                .padding(horizontal = 14.dp)
                .padding(bottom = 22.dp)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                "La période",
                color = c.encre,
                fontSize = 19.sp,
                fontFamily = FontFamily.Serif,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 6.dp, bottom = 6.dp),
            )
            // Rows follow list order. An empty list shows only the title. Nothing limits actif to
            // one entry, so several rows could be highlighted and checked.
            choix.forEach { feuille ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 54.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (feuille.actif) c.choisi else Color.Transparent)
                        .clickable(role = Role.Button) { feuille.surChoisir() }
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The text column takes the remaining width, pushing the check mark to the
                    // right edge.
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(
                            feuille.mot,
                            color = c.encre,
                            fontSize = 15.5.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            feuille.sous,
                            color = if (feuille.actif) c.encre2 else c.attenue,
                            fontSize = 12.5.sp,
                        )
                    }
                    if (feuille.actif) {
                        IcCoche(Modifier.size(18.dp), c.or)
                    }
                }
            }
        }
    }
}
