package tg.milawe.geze

import android.view.WindowManager

/*
 * Protection des captures d’écran : quand `actif` est vrai, la fenêtre reçoit
 * FLAG_SECURE (window.addFlags), ce qui interdit les captures, les enregistrements
 * et l’aperçu dans les « vues récentes » ; sinon le drapeau est retiré.
 */

internal fun definirSecurite(vueSysteme: android.view.View, actif: Boolean) {
    // Le contexte de la vue est l’Activity qui porte la fenêtre.
    val fenetre = (vueSysteme.context as android.app.Activity).window
    // Both branches are idempotent: adding a flag already set, or clearing one absent, leaves the
    // window unchanged.
    if (actif) {
        fenetre.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    } else {
        fenetre.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
