package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import tg.milawe.geze.domain.LigneStock
import tg.milawe.geze.domain.NiveauAlerte
import tg.milawe.geze.ui.composants.IcCarton
import tg.milawe.geze.ui.composants.IcEchange
import tg.milawe.geze.ui.theme.GezeTheme

// Clickable row for a delivery step: a carton icon on a filled tile for the first step,
// an exchange icon on an outlined tile otherwise.
@Composable
private fun GesteArrivage(titre: String, sous: String, premier: Boolean, surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    // Clip comes before clickable so the ripple stays inside the rounded corners; padding comes
    // after so the padded area is also tappable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 58.dp)
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClickLabel = titre) { surClic() }
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Clipping before the fill rounds the filled tile's corners; the border gets the same 12dp
        // shape so both tile styles match.
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(12.dp))
                .then(
                    if (premier) Modifier.background(c.carteOr)
                    else Modifier.border(1.5.dp, c.or, RoundedCornerShape(12.dp))
                ),
            contentAlignment = Alignment.Center
        ) {
            if (premier) {
                // This icon colour is fixed and does not change with the theme, unlike the
                // outlined tile's icon.
                IcCarton(Modifier.size(19.dp), Color(0xFF17140F))
            } else {
                IcEchange(Modifier.size(19.dp), c.or)
            }
        }
        Column {
            Text(
                titre,
                color = c.encre,
                fontSize = 15.5.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 20.sp
            )
            Text(
                sous,
                color = c.attenue,
                fontSize = 12.5.sp,
                lineHeight = 16.sp
            )
        }
    }
}

@Composable
private fun teinteDe(stock: LigneStock): Color {
    val c = GezeTheme.couleurs
    // The when is an expression over a nullable enum, so it must cover null and every NiveauAlerte
    // value; adding a level will not compile until it gets a colour here. Null means no alert and
    // uses the normal ink colour.
    return when (stock.niveau) {
        NiveauAlerte.RUPTURE -> c.sortie
        NiveauAlerte.BAS -> c.or
        null -> c.encre
    }
}
