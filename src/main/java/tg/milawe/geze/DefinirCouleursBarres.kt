package tg.milawe.geze

import androidx.compose.ui.graphics.toArgb

/*
 * Couleur des barres système : `haut` pour la barre d’état, `bas` pour la barre
 * de navigation. Les icônes, elles, restent gérées par le style d’apparence.
 */

internal fun definirCouleursBarres(
    vueSysteme: android.view.View,
    haut: androidx.compose.ui.graphics.Color,
    bas: androidx.compose.ui.graphics.Color,
) {
    val fenetre = (vueSysteme.context as android.app.Activity).window
    // toArgb packs the Compose colour, alpha included, into the Int the window setters expect.
    fenetre.statusBarColor = haut.toArgb()
    fenetre.navigationBarColor = bas.toArgb()
}
