package tg.milawe.geze.ui.composants

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

/**
 * Défile le menu de façon que l'option au rang donné reste visible, une ligne
 * au-dessus d'elle ; rien à faire pour les deux premiers rangs.
 */
internal suspend fun defilerVersRang(rang: Int, defile: ScrollState, densite: Density) {
    if (rang > 1) {
        // Each row is taken as 54 dp: rank 3 scrolls 108 dp, keeping rank 2 visible.
        defile.scrollTo(with(densite) { (54.dp * (rang - 1)).roundToPx() })
    }
}
