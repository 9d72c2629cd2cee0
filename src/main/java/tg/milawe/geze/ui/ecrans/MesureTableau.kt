package tg.milawe.geze.ui.ecrans

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/** Dimensions d'un tableau : poids des colonnes, tailles de police,
 *  et largeurs fixes facultatives des colonnes. */
private data class MesureTableau(
    val poids: List<Float>,
    val taille: TextUnit,
    val tailleEnTete: TextUnit,
    val largeurs: List<Dp>? = null,
)
