package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.Pair
import tg.milawe.geze.ui.composants.IcCategorie
import tg.milawe.geze.ui.composants.IcCoche
import tg.milawe.geze.ui.composants.IcPersonne
import tg.milawe.geze.ui.composants.Fente
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeColors

// Content of the bottom sheet that lists the options to choose from.
@Composable
internal fun SheetChoixContenu(
    c: GezeColors,
    titre: String,
    labelAucun: String,
    options: List<Pair<String, String>>,
    courant: String?,
    pictos: Map<String, String>,
    onChoisir: (String?) -> Unit,
    puce: Puce,
) {
    // The padding comes before verticalScroll, so it stays outside the scrolling content while
    // long lists scroll.
    Column(
        Modifier
            .padding(horizontal = 20.dp)
            .padding(bottom = 28.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        Text(titre, color = c.encre, fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold,
            fontSize = 19.sp, modifier = Modifier.padding(bottom = 8.dp))

        // Ligne « aucun »
        val rienActif = courant == null
        // The "none" row passes null to onChoisir and is checked only when courant is null.
        Row(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .clickable { onChoisir(null) }
                .padding(horizontal = 4.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(labelAucun, color = c.encre, fontSize = 15.sp,
                fontWeight = if (rienActif) FontWeight.Bold else FontWeight.Normal,
                modifier = Modifier.weight(1f))
            if (rienActif) IcCoche(Modifier.size(16.dp), c.or)
        }
        options.forEach { (cle, lib) ->
            val actif = cle == courant
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .clicNomme("Choisir la catégorie") { onChoisir(cle) }
                    .padding(horizontal = 4.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Without a category icon, accounts show a slot and people a person icon.
                val nomIc = pictos[cle]
                val tint = if (actif) c.or else c.attenue
                // A category icon in pictos takes priority over the puce fallback, whatever the
                // puce kind.
                if (nomIc != null) {
                    IcCategorie(nomIc, Modifier.size(20.dp), tint)
                } else if (puce == Puce.COMPTE) {
                    // The 20 dp box centres the 10×20 slot in the same width as the other icons,
                    // so labels stay aligned.
                    Box(Modifier.size(20.dp), contentAlignment = Alignment.Center) {
                        Fente(Modifier.size(10.dp, 20.dp), tint)
                    }
                } else {
                    IcPersonne(Modifier.size(20.dp), tint)
                }
                Spacer(Modifier.width(10.dp))
                // weight(1f) makes the label fill the remaining width, pushing the check mark to
                // the end edge.
                Text(lib, color = c.encre, fontSize = 15.sp,
                    fontWeight = if (actif) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier.weight(1f))
                if (actif) IcCoche(Modifier.size(16.dp), c.or)
            }
        }
    }
}
