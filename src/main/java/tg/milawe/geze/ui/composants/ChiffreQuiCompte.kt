package tg.milawe.geze.ui.composants

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.tween
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf

/**
 * Fait *compter* un nombre jusqu'à sa nouvelle valeur [cible] plutôt que de
 * le faire sauter d'un coup.
 *
 * Le compte ne s'anime que si [actif] est vrai et que la clé [cle] n'a pas
 * changé depuis le dernier effet ; une nouvelle clé fait apparaître la valeur
 * directement.
 *
 * Respect de l'accessibilité : avec les animations coupées, la valeur apparaît
 * d'un bloc, sans roulement.
 */
@Composable
fun chiffreQuiCompte(
    cible: Long,
    cle: Any?,
    actif: Boolean = true,
): Long {
    val coupees = animationsCoupees()
    // With animations off or actif false, the target comes back at once, and no Animatable or
    // effect is set up on that pass.
    if (!actif || coupees) return cible

    val anim = remember { Animatable(cible.toFloat()) }
    // Clé vue au dernier effet : une clé changée fait sauter la valeur au lieu
    // de l'animer.
    val deja = remember { mutableStateOf<Any?>(cle) }

    // A new cible cancels a running count, and the next count starts from the current animated
    // position.
    LaunchedEffect(cible, cle) {
        // Compare before overwriting deja, otherwise memeCle would always be true.
        val memeCle = cle == deja.value
        deja.value = cle
        // toLong truncates, so an animated value of 41.7 reads as 41.
        if (memeCle && anim.value.toLong() != cible) {
            // Un vrai changement de valeur : on joue le compte.
            anim.animateTo(cible.toFloat(), tween(620, easing = EaseOutCubic))
        } else {
            // Première apparition ou changement de clé : position exacte
            // sans animation.
            anim.snapTo(cible.toFloat())
        }
    }
    // Pendant l'animation, ou tant que l'effet n'a pas encore démarré pour une
    // nouvelle cible de même clé, on lit la position animée ; sinon la cible nette.
    return if (anim.isRunning || cle == deja.value && anim.value != cible.toFloat()) anim.value.toLong() else cible
}
