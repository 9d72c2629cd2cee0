package tg.milawe.geze.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Les 4 teintes de fond : fond, fond secondaire, surface et ligne.
 */
internal data class Fonds(val fond: Color, val fond2: Color, val surface: Color, val ligne: Color)
