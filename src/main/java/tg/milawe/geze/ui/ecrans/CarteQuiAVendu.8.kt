package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import tg.milawe.geze.domain.ArticleVendu
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

// Liste « ce qui est parti » de la carte des ventes : en-tête, message si vide,
// puis une ligne par article vendu.
@Composable
fun ListeCeQuiEstParti(articles: List<ArticleVendu>, qui: String?, devise: Devise) {
    val c = GezeTheme.couleurs
    // Largeur des barres : relative au top article, qui sert de référence.
    val top = (articles.maxOfOrNull { it.quantite } ?: 1).coerceAtLeast(1)
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // En-tête de la liste et bilan du mouvement total.
        Row(
            Modifier.padding(start = 2.dp, end = 2.dp, top = 4.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TitreSectionVentes("CE QUI EST PARTI")
            // Le « qui », s'il est donné, en doré.
            qui?.let {
                // Starts with its own separator because it follows the title on the same row.
                Text(
                    " · $it", color = c.or, fontSize = 12.sp, lineHeight = 15.sp,
                    fontWeight = FontWeight.Bold, letterSpacing = 0.96.sp,
                    maxLines = 1,
                )
            }
            // The weighted spacer takes the free width, pushing the summary to the right edge of
            // the header.
            Spacer(Modifier.weight(1f))
            // Le bilan du mouvement sur la période : total sorti, petit et discret.
            if (articles.isNotEmpty()) {
                val total = articles.sumOf { it.quantite }
                val sortes = articles.size
                // Only exactly 1 takes the singular; 0 or more than 1 use the plural. For example,
                // quantities 2, 5 and 1 read "8 articles · 3 sortes".
                Text(
                    "${if (total == 1) "1 article" else "${nombre(total)} articles"} · " +
                        if (sortes == 1) "1 sorte" else "$sortes sortes",
                    color = c.attenue, fontSize = 12.5.sp, lineHeight = 15.5.sp,
                    maxLines = 1,
                )
            }
        }
        // Liste vide : rien n'est parti dans cette période.
        if (articles.isEmpty()) Text(
            "Rien n'est parti sur cette période.",
            color = c.attenue, fontSize = 14.5.sp, lineHeight = 18.sp,
            modifier = Modifier.padding(vertical = 16.dp, horizontal = 2.dp),
        )
        // On an empty list this loop draws nothing, so only the message above shows.
        articles.forEach { a ->
            Row(
                Modifier.fillMaxWidth().heightIn(min = 64.dp).padding(vertical = 6.dp, horizontal = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // L'initiale de l'article : son repère, lue d'un coup d'œil.
                Box(
                    Modifier.size(42.dp).clip(RoundedCornerShape(12.dp))
                        .background(c.or.copy(alpha = 0.14f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // Uses the first two characters of the trimmed designation. `Locale.ROOT`
                    // keeps the uppercasing independent of the device language. A blank
                    // designation leaves the badge empty.
                    Text(
                        a.designation.trim().take(2).uppercase(Locale.ROOT),
                        color = c.or, fontSize = 14.sp, lineHeight = 17.5.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                }
                // L'identité (nom, barre, contexte) est le bloc flexible : il
                // prend la place qui reste et se coupe proprement.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(
                        a.designation,
                        color = c.encre, fontSize = 16.sp, lineHeight = 20.sp, fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // La barre : une piste qui dessine la part relative de ce qui est parti,
                    // garnie d'or.
                    Box(
                        Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)).background(c.fond2),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The bar width is this row's quantity divided by `top`, the largest
                        // quantity in the list, so the top article fills the track. For example,
                        // with `top` = 8, a quantity of 2 gives a quarter-width bar. `top` is
                        // raised to at least 1, so an empty list or all-zero quantities never
                        // divide by zero.
                        Box(
                            Modifier.fillMaxWidth(fraction = a.quantite.toFloat() / top)
                                .height(6.dp)
                                .clip(RoundedCornerShape(3.dp))
                                .background(c.or),
                        )
                    }
                    // Le contexte : dans combien de tickets, et pour quel chiffre.
                    // Une ligne tronquée plutôt qu'un bloc qui se casse.
                    val contexte = if (a.nbTickets == 1) "1 ticket" else "${a.nbTickets} tickets"
                    // Same singular rule as the header: only `nbTickets` == 1 gives "1 ticket".
                    // The line ends with this article's revenue formatted in the given currency.
                    Text(
                        "dans $contexte · ${formatMontant(a.chiffre, devise)}",
                        color = c.attenue, fontSize = 12.5.sp, lineHeight = 15.5.sp,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                }
                // La chiffre sortie : elle, ne rétrécit jamais (jamais tronquée) et
                // ancre le bord droit. min-width stricte : plus large, elle pousse
                // l'identité au lieu de la serrer.
                Text(
                    nombre(a.quantite), color = c.encre, fontSize = 22.sp, lineHeight = 27.5.sp,
                    textAlign = TextAlign.End,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    style = TextStyle(fontFeatureSettings = "tnum"),
                    modifier = Modifier.widthIn(min = 36.dp),
                )
            }
        }
    }
}
