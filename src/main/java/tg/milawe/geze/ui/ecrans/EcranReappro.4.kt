package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.LigneReappro
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Asks the callback for one less than the line's current quantity, so 3 gives 2. The line itself
 * is left unchanged.
 */
private fun ligneDuReapproMoins(function: (Int) -> Unit, reappro: LigneReappro) {
    function(reappro.quantite - 1)
}
private fun ligneDuReapproPlus(function: (Int) -> Unit, reappro: LigneReappro) {
    function(reappro.quantite + 1)
}

/**
 * Saisie de la remise obtenue, en devise ou en pourcentage, avec son
 * équivalent en devise quand il est connu.
 */
@Composable
private fun ChampRemise(
    valeur: String, devise: Devise, enPourcent: Boolean, equivalent: Long?,
    surMode: (Boolean) -> Unit, surValeur: (String) -> Unit
) {
    val c = GezeTheme.couleurs
    Column(Modifier.fillMaxWidth().padding(top = 8.dp).clip(RoundedCornerShape(13.dp))
        .background(c.surface).border(1.dp, c.ligne, RoundedCornerShape(13.dp))
        .padding(horizontal = 11.dp, vertical = 13.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Remise obtenue", color = c.encre, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Text("Ce que le fournisseur vous a retiré.", color = c.attenue, fontSize = 11.sp)
            }
            Spacer(Modifier.width(10.dp))
            // The unit label follows the mode: "%" when enPourcent, otherwise the currency symbol.
            // Each new value is converted with toString before reaching surValeur.
            ChampMontant(valeur, if (enPourcent) "%" else devise.symbole,
                { nouvelleValeur ->
                        surValeur(nouvelleValeur.toString())
                })
        }
        Spacer(Modifier.height(9.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Interrupteur de mode : en devise ou en pourcentage.
            Row(Modifier.clip(RoundedCornerShape(9.dp)).border(1.dp, c.ligne, RoundedCornerShape(9.dp)),
                verticalAlignment = Alignment.CenterVertically) {
                // The first segment (false) is the currency and the second (true) is percent. A
                // tap reports that segment's flag even if it is already selected.
                for ((pct, libelle) in listOf(false to devise.symbole, true to "%")) {
                    Box(Modifier.size(44.dp, 28.dp)
                        .background(if (enPourcent == pct) c.or else c.surface)
                        .clickable { surMode(pct) },
                        contentAlignment = Alignment.Center) {
                        // The selected segment inverts its colours to match its gold background.
                        Text(libelle, color = if (enPourcent == pct) c.fond else c.attenue,
                            fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
            Spacer(Modifier.width(10.dp))
            // With no known equivalent, nothing is shown. Otherwise it is prefixed with a minus
            // because it is an amount taken off.
            if (equivalent != null) {
                Text("soit −${formatMontant(equivalent, devise)}", color = c.attenue, fontSize = 11.5.sp)
            }
        }
    }
}
