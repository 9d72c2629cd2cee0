package tg.milawe.geze.ui.composants

import androidx.compose.foundation.background
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.RoleDette
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Une ligne qu'on balaie vers la gauche pour la supprimer. Le balayage ne supprime rien : il pose
 * [question], et seul « Supprimer » appelle [onSupprimer]. Sans [supprimable], la ligne ne glisse pas.
 * Avec [enseigner], la ligne fait une fois un aller-retour vers la gauche pour montrer le geste,
 * puis [surEnseigne] est appelé.
 */
@Composable
fun LigneSupprimable(
    question: String,
    supprimable: Boolean,
    onSupprimer: () -> Unit,
    enseigner: Boolean = false,
    surEnseigne: () -> Unit = {},
    contenu: @Composable () -> Unit,
) {
    var demander by remember { mutableStateOf(false) }
    val decalage = remember { Animatable(0f) }
    LaunchedEffect(enseigner) {
        if (!enseigner) return@LaunchedEffect
        decalage.animateTo(-48f, tween(350))
        decalage.animateTo(0f, tween(350))
        surEnseigne()
    }
    val etat = rememberSwipeToDismissBoxState(
        confirmValueChange = { v ->
            if (v == SwipeToDismissBoxValue.EndToStart) demander = true
            // La ligne revient toujours en place ; c'est la question qui décide.
            false
        },
    )
    LaunchedEffect(demander) { if (!demander) etat.reset() }
    SwipeToDismissBox(
        state = etat,
        backgroundContent = ligneSupprimableLambda,
        enableDismissFromStartToEnd = false,
        enableDismissFromEndToStart = supprimable,
    ) { Box(Modifier.offset(x = decalage.value.dp)) { contenu() } }

    if (demander) {
        AlertDialog(
            onDismissRequest = { demander = false },
            text = { Text(question) },
            confirmButton = {
                TextButton(onClick = { demander = false; onSupprimer() }) {
                    Text("Supprimer", color = GezeTheme.couleurs.sortie)
                }
            },
            dismissButton = { TextButton(onClick = { demander = false }) { Text("Garder") } },
        )
    }
}

/** Le fond rouge, corbeille à droite, découvert par le balayage. */
@Composable
fun FondSuppression(modifier: Modifier = Modifier) {
    val c = GezeTheme.couleurs
    Box(
        modifier.clip(RoundedCornerShape(14.dp)).background(c.sortie).padding(end = 20.dp),
        contentAlignment = Alignment.CenterEnd,
    ) {
        IcCorbeille(Modifier.size(22.dp), Color.White)
    }
}

/** Ce que la suppression d'une opération emporte, dit avant de la confirmer. */
fun questionSuppression(op: Operation): String = when {
    op.transfertId != null -> "Annuler ce transfert ? Ses deux mouvements disparaissent."
    op.roleDette == RoleDette.CREATION -> "Supprimer cette opération ? La dette qu'elle a ouverte part avec."
    op.roleDette == RoleDette.REMBOURSEMENT -> "Supprimer ce remboursement ? La dette reprend son reste d'avant."
    else -> "Supprimer cette opération ? Elle ne revient pas."
}
