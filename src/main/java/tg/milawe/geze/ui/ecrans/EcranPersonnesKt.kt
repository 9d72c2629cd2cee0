package tg.milawe.geze.ui.ecrans

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

// Shared text style and colour constants for the people screen.
private val VERT_FONCE = Color(0xFF1F5A3E)
/**
 * Leading FF is the alpha byte; dropping it makes the colour transparent.
 */
private val TERRE_FONCE = Color(0xFF7E3524)

// Tabular figures so that numbers line up in columns.
private val CHIFFRES = TextStyle(fontFeatureSettings = "tnum")
