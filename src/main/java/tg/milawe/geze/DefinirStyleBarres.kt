package tg.milawe.geze

import androidx.core.view.WindowCompat

/*
 * Apparence des icônes des barres système (état/navigation), en haut et en bas.
 */

internal fun definirStyleBarres(vueSysteme: android.view.View, hautClair: Boolean, basClair: Boolean) {
    // The cast throws ClassCastException unless the view's context is the Activity itself, not a
    // wrapper.
    val fenetre = (vueSysteme.context as android.app.Activity).window
    val controleur = WindowCompat.getInsetsController(fenetre, vueSysteme)
    // true → icônes noires (fond clair), false → icônes claires (fond sombre)
    controleur.isAppearanceLightStatusBars = hautClair
    // Each bar is set on its own, so the two may show opposite icon tones.
    controleur.isAppearanceLightNavigationBars = basClair
}
