package tg.milawe.geze.jobs.depart

import android.Manifest
import android.app.NotificationManager
import android.content.pm.PackageManager
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import java.util.TimeZone
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tg.milawe.geze.domain.RythmeBilan
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.travail.RappelSoirWorker

/** Tâches 144 et 145 : les bilans en notification, et la permission de notifier demandée. */
class AlertesTest : Depart() {

    private val fuseau = TimeZone.getDefault()

    @After
    fun rendreLeFuseau() = TimeZone.setDefault(fuseau)

    /** Tâche 144 : « Bilan du jour » allumé arme le rappel du soir ; à 20 h passées, il montre les chiffres. */
    @Test
    fun job144_leBilanDuJourPartAvecSesChiffres() {
        entrerEnPatron()
        shadowOf(activite.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ouvrirReglage("Alertes")
        attendre("Bilan du jour")
        regle.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        attendreQue { graphe.bilans.actifs() == setOf(RythmeBilan.QUOTIDIEN) }
        // Le rappel du soir est armé (WorkManager l'écrit en tâche de fond).
        attendreQue {
            WorkManager.getInstance(activite).getWorkInfosForUniqueWork("rappel-du-soir").get()
                .any { it.state == WorkInfo.State.ENQUEUED }
        }
        // Une entrée notée aujourd'hui dans la caisse de la boutique.
        noter("Savon", TypeOperation.ENTREE, 4000)
        TimeZone.setDefault(IntentionsTest.fuseauDuSoir())
        runBlocking { TestListenableWorkerBuilder<RappelSoirWorker>(activite).build().doWork() }
        val notification = shadowOf(activite.getSystemService(NotificationManager::class.java)).getNotification(424242)
        assertEquals("Bilan du jour", notification.extras.getString("android.title"))
        val texte = notification.extras.getCharSequence("android.text").toString()
        assertTrue(texte, texte.endsWith("entré") && texte.contains("4"))
    }

    /** Tâche 145 : allumer un bilan demande la permission de notifier ; refusée, l'app le dit. */
    @Test
    fun job145_laPermissionDeNotifierEstDemandee() {
        entrerEnPatron()
        ouvrirReglage("Alertes")
        attendre("Bilan de la semaine")
        regle.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        var demande: org.robolectric.shadows.ShadowActivity.PermissionsRequest? = null
        attendreQue {
            demande = shadowOf(activite).lastRequestedPermission
            demande != null
        }
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in demande!!.requestedPermissions)
        regle.runOnUiThread {
            activite.onRequestPermissionsResult(
                demande!!.requestCode, demande!!.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED),
            )
        }
        attendreQue { ShadowToast.getTextOfLatestToast()?.startsWith("Rappels notés.") == true }
        // Le bilan reste noté.
        assertEquals(setOf(RythmeBilan.HEBDOMADAIRE), graphe.bilans.actifs())
    }
}
