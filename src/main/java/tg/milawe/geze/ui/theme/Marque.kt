package tg.milawe.geze.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Palette GEZE. `Color(0xAARRGGBB)` sous Kotlin.
 *
 * Deux modes par monde, assemblés dans `GezeTheme.kt`.
 */
object Marque {
    // Jour : fond ivoire, encre, or.
    val Ivoire = Color(0xFFF6F0E2)
    val Ivoire2 = Color(0xFFEFE7D3)
    val SurfaceClair = Color(0xFFFFFDF6)
    /**
     * The day root line colour uses the same RGB at alpha 0x1F, about 12%.
     */
    val Encre = Color(0xFF241D12)
    val Encre2 = Color(0xFF4A4030)
    val Or = Color(0xFFA67F2E)          // or du mode jour
    val OrClair = Color(0xFFC9A24B)
    val OrVif = Color(0xFFD8B45E)       // or du mode nuit
    // Nuit.
    val Nuit = Color(0xFF17140F)
    val Nuit2 = Color(0xFF211C14)
    /**
     * The night root line colour uses the same RGB at alpha 0x24, about 14%.
     */
    val NuitTxt = Color(0xFFEFE6D2)
    // Monde Racine (la marque) : reprend la nuit.
    // Les accents natifs de chaque monde.
    val MondeRacine = Nuit
    val MondeBleu = Color(0xFF0D1526)
    val MondeForet = Color(0xFF0C2C23)
    /**
     * Accent of the "rouge" key.
     */
    val MondeBraise = Color(0xFF2A0F12)

    // Accent du monde de clé [cle] ; la racine pour toute clé inconnue.
    fun monde(cle: String): Color = when (cle) {
        "bleu" -> MondeBleu
        "foret" -> MondeForet
        "rouge" -> MondeBraise
        else -> MondeRacine
    }

    // Entrées et sorties, en jour.
    val EntreeClair = Color(0xFF1F7A50)
    val SortieClair = Color(0xFFB0523B)
    // Entrées et sorties, en nuit.
    val EntreeSombre = Color(0xFF6FD6A0)
    val SortieSombre = Color(0xFFF2B29A)
}
