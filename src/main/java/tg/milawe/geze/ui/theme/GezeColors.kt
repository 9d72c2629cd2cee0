package tg.milawe.geze.ui.theme

import androidx.compose.ui.graphics.Color

/** Couleurs sémantiques de Gézé, lues via [GezeTheme.couleurs]. */
data class GezeColors(
    val sombre: Boolean,
    val fond: Color,
    val fond2: Color,
    val surface: Color,
    val encre: Color,
    val encre2: Color,
    val attenue: Color,
    val ligne: Color,
    val or: Color,
    val entree: Color,
    val sortie: Color,
    val monde: Color,
    val fondClair: Color,
    val blocPlein: Color,
    val choisi: Color = Color(0xFFE0D1B0),
    /** Texte posé SUR [or] (CTA/vignette en pleine couleur). */
    val boutonTexte: Color = tg.milawe.geze.ui.theme.Marque.Ivoire,
    // ─── La carte ───
    /** Texte principal sur la carte. */
    val carteInk: Color = tg.milawe.geze.ui.theme.Marque.NuitTxt,
    /** Texte secondaire / évidé / éteint sur la carte. */
    val carteAttenue: Color = Color(0xFFC9BFA6),
    /** Bords fins vitrés de la carte. */
    val carteLigne: Color = Color(0x29EFE6D2),
    /** Or vif de la carte (insigne, horaire, sceau). */
    val carteOr: Color = tg.milawe.geze.ui.theme.Marque.OrVif,
    val carteEntree: Color = tg.milawe.geze.ui.theme.Marque.EntreeSombre,
    val carteSortie: Color = tg.milawe.geze.ui.theme.Marque.SortieSombre,
)
