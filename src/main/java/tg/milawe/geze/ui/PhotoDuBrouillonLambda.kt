/*
 * Copies the chosen image for the draft objective on the fond context, deletes its previous photo,
 * then puts the new path into the draft state.
 */
package tg.milawe.geze.ui

import kotlinx.coroutines.withContext
import tg.milawe.geze.depots.fond

internal class PhotoDuBrouillonLambda(
    private val surRefus: (String) -> Unit,
    private val b: BrouillonObjectif,
    private val model: GezeViewModel,
    private val uri: String
) {
    suspend operator fun invoke() {
        val copie = withContext(fond) { PhotoCheminLambda(model, b, uri).invoke() }
        // On failure, the draft and the old photo stay untouched.
        if (copie == null) { surRefus("Cette image n'a pas pu être lue."); return }
        b.photo?.let { withContext(fond) { PhotoEffacerLambda(model, it).invoke() } }
        model._brouillonObjectif.value = model._brouillonObjectif.value.copy(photo = copie)
    }
}
