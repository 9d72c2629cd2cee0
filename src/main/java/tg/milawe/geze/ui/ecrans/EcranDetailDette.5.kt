package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.RoleDette
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.ui.DetailDetteEtat
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.fentesPour
import tg.milawe.geze.ui.jourMois
import tg.milawe.geze.ui.versDateLocale
import tg.milawe.geze.ui.composants.MasqueFentes
import tg.milawe.geze.ui.composants.masquerAuxLecteurs
import tg.milawe.geze.ui.theme.GezeTheme

// Chiffres tabulaires, pour aligner les montants d'une ligne à l'autre.
private val CHIFFRES_TAB = TextStyle(fontFeatureSettings = "tnum")

/** Ligne d'un mouvement : date, libellé contextuel, montant, séparateur en bas. [onMeDoit] règle le vocabulaire. */
@Composable
private fun LigneMouvement(operation: Operation, onMeDoit: Boolean, etat: DetailDetteEtat) {
    val c = GezeTheme.couleurs
    val entree = operation.type == TypeOperation.ENTREE
    // Creation rows read as a loan given or received, depending on onMeDoit; other rows read as
    // repayments. Without a name, both repayment directions fall back to the same word.
    val libelle = when {
        operation.roleDette == RoleDette.CREATION && onMeDoit ->
            etat.ligne.personneNom?.let { "Prêt à $it" } ?: "Prêt accordé"
        operation.roleDette == RoleDette.CREATION ->
            etat.ligne.personneNom?.let { "$it m'a prêté" } ?: "Emprunt reçu"
        onMeDoit -> etat.ligne.personneNom?.let { "$it a rendu" } ?: "Remboursement"
        else -> etat.ligne.personneNom?.let { "Rendu à $it" } ?: "Remboursement"
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            jourMois(versDateLocale(operation.dateMillis)), fontSize = 12.5.sp, color = c.attenue,
            modifier = Modifier.width(56.dp),
        )
        Text(
            libelle, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold, color = c.encre,
            modifier = Modifier.weight(1f),
        )
        // When masked, slots replace the amount, their count taken from the amount and currency,
        // so no digits are drawn.
        if (etat.masque) MasqueFentes(
            c.attenue, trou = 13.dp, fentes = operation.montant.fentesPour(etat.devise),
            modifier = Modifier.masquerAuxLecteurs(true),
        )
        else Text(
            "${if (entree) "+" else "−"}${formatMontant(operation.montant, etat.devise)}",
            fontSize = 14.5.sp, fontWeight = FontWeight.Bold, color = if (entree) c.entree else c.encre,
            style = CHIFFRES_TAB,
        )
    }
    // The separator sits outside the Row, so it spans the full width beneath it.
    Box(Modifier.fillMaxWidth().height(1.dp).background(c.ligne))
}
