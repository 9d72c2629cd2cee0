package tg.milawe.geze.jobs.rapports

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import java.io.File
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import tg.milawe.geze.domain.TypeOperation

/** Tâche 97 : la première ligne supprimable de l'historique montre le geste, une seule fois. */
class HistoriqueTest : DepartBoutique() {

    private fun chercher(mot: String) {
        toucher("Historique")
        toucher("Chercher")
        regle.onNode(hasSetTextAction()).performTextInput(mot)
    }

    @Test
    fun laPremiereLigneSupprimableMontreLeGesteUneSeuleFois() {
        entrerEnPatron()
        noter("Loyer du magasin", TypeOperation.SORTIE, 30_000)
        assertFalse(graphe.pedagogie.lireSwipeMontre())
        chercher("loyer")
        attendre("Loyer du magasin")
        // Le geste joué, la leçon est retenue : elle ne se rejoue plus.
        regle.waitUntil(10_000) { graphe.pedagogie.lireSwipeMontre() }
    }
}
