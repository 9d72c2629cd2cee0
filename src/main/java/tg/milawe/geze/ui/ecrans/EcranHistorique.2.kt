package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.ColonneExport
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.ui.HistoriqueEtat
import tg.milawe.geze.ui.composants.IcCoche
import tg.milawe.geze.ui.theme.GezeColors

/**
 * Tapping the type that is already active clears the filter by passing null; any other state
 * selects ENTREE.
 */
private fun filtreEntree(function: (Any?) -> Unit, etat: HistoriqueEtat) { if (etat.filtreType == TypeOperation.ENTREE) function(null) else function(TypeOperation.ENTREE) }

/**
 * Same toggle as filtreEntree, for SORTIE.
 */
private fun filtreSortie(function: (Any?) -> Unit, etat: HistoriqueEtat) { if (etat.filtreType == TypeOperation.SORTIE) function(null) else function(TypeOperation.SORTIE) }

/**
 * Always passes a Boolean, the opposite of the current queReappros.
 */
private fun filtreReappros(function: (Any?) -> Unit, etat: HistoriqueEtat) { function(!etat.queReappros) }

/**
 * Toggles the filter on the engin's id: the active engin passes null, any other passes its id.
 */
private fun filtreEngin(function: (Any?) -> Unit, etat: HistoriqueEtat, engin: TypeEngin) { if (etat.filtreEnginId == engin.id) function(null) else function(engin.id) }

/** Feuille d'export Excel : on choisit les colonnes du classeur. */
@Composable
private fun ColumnScope.ContenuExport(c: GezeColors, function: (Any?) -> Unit, state: MutableState<Set<ColonneExport>>, state1: MutableState<*>) {
    Column(Modifier.padding(horizontal = 20.dp).padding(bottom = 28.dp).verticalScroll(rememberScrollState())) {
        Text("Colonnes du classeur Excel", color = c.encre, fontSize = 19.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        Text(
            "Cochez ce que votre fichier doit montrer. L'ordre des colonnes ne bouge pas, et les totaux suivent les colonnes gardées.",
            color = c.attenue, fontSize = 11.sp, lineHeight = 15.sp,
            modifier = Modifier.padding(top = 2.dp, bottom = 8.dp)
        )
        // Rows follow the declaration order of ColonneExport, whatever is checked, which keeps the
        // column order the hint text promises.
        ColonneExport.values().forEach { colonne ->
            val coche = colonnesChoisies(state).contains(colonne)
            // The row passes coche as read during this composition, so the toggle acts on the
            // state the user saw.
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .clickable { basculerColonne(coche, colonne, state) }
                    .padding(horizontal = 4.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(colonne.titre, Modifier.weight(1f), color = c.encre, fontSize = 15.sp, fontWeight = if (coche) FontWeight.Bold else FontWeight.Normal)
                if (coche) IcCoche(Modifier.size(16.dp), c.or)
            }
        }
        Spacer(Modifier.height(14.dp))
        // With no column chosen, the button turns grey and ignores clicks, so envoyerClasseur is
        // only ever called with at least one column.
        val vide = colonnesChoisies(state).isEmpty()
        Box(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(15.dp))
                .background(if (vide) c.ligne else if (c.sombre) c.or else c.encre)
                .clickable(enabled = !vide) { envoyerClasseur(function, state, state1) }
                .padding(vertical = 15.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                "Envoyer le classeur",
                color = if (vide) c.attenue else if (c.sombre) c.fond else Color.White,
                fontSize = 15.sp, fontWeight = FontWeight.Bold
            )
        }
    }
}
