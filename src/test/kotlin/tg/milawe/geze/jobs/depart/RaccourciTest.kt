package tg.milawe.geze.jobs.depart

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.core.content.pm.ShortcutManagerCompat
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tg.milawe.geze.MainActivity
import tg.milawe.geze.domain.TypeOperation

/**
 * Tâche 2 : les raccourcis du lanceur « Noter sortie » / « Noter entrée ». Gézé est lancé par
 * « Noter entrée » sur un téléphone neuf : l'accueil des nouveaux passe d'abord, puis la saisie
 * s'ouvre sur une entrée, qui s'enregistre.
 */
class RaccourciTest : Depart({ ctx ->
    Intent(ctx, MainActivity::class.java).setAction("tg.milawe.geze.action.NOTER").putExtra("type", "ENTREE")
}) {

    @Test
    fun job2_leRaccourciNoterEntreeOuvreLaSaisieDUneEntree() {
        // Publiés au lancement, relus du gestionnaire de raccourcis d'Android.
        val publies = ShortcutManagerCompat.getDynamicShortcuts(activite)
        assertEquals(listOf("noter_sortie", "noter_entree"), publies.map { it.id })
        assertEquals(listOf("Noter sortie", "Noter entrée"), publies.map { it.shortLabel.toString() })
        assertEquals("tg.milawe.geze.action.NOTER", publies[1].intent.action)

        entrerEnPatron()
        attendre("Nouvelle opération")
        assertEquals(TypeOperation.ENTREE, modele.draft.value.type)
        regle.onAllNodes(hasSetTextAction())[0].performTextInput("2500")
        toucher("Enregistrer")
        attendreQue {
            runBlocking { graphe.operations.observerToutes().first() }
                .any { it.type == TypeOperation.ENTREE && it.montant == 2500L }
        }
    }

    @Test
    fun job2_laSaisieDuRaccourciGardeLeMontantTapeQuandLActiviteEstRecreee() {
        // Recréée (une rotation), l'activité ne rouvre pas la saisie du raccourci : le montant tapé reste.
        entrerEnPatron()
        attendre("Nouvelle opération")
        regle.onAllNodes(hasSetTextAction())[0].performTextInput("2500")
        attendre("2500")
        regle.activityRule.scenario.recreate()
        attendre("Nouvelle opération")
        assertTrue(present("2500"))
    }
}
