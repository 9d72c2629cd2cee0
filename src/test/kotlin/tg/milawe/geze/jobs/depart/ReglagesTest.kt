package tg.milawe.geze.jobs.depart

import android.Manifest
import android.app.KeyguardManager
import android.bluetooth.BluetoothManager
import android.content.pm.PackageManager
import android.os.ParcelUuid
import android.view.WindowManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import com.google.mlkit.common.sdkinternal.MlKitContext
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import tg.milawe.geze.data.ImprimanteBluetooth
import tg.milawe.geze.domain.Devise

/**
 * Tâches 8, 15, 143 et 146 : les gestes de l'appareil (permission Bluetooth, scanner), la page des réglages
 * et sa recherche, le profil (nom, photo, devise), le verrouillage (verrou du téléphone, montants
 * masqués, captures bloquées).
 */
class ReglagesTest : Depart() {

    private fun reglages() = runBlocking { graphe.reglages.observer().first() }

    /** Tâche 15 : le thème se règle sur la page ; la recherche mène à la page trouvée, ou dit « rien ». */
    @Test
    fun job15_laPageDesReglagesEtSaRecherche() {
        entrerEnPatron()
        ouvrirReglage("Thème")
        toucher("Sombre")
        attendreQue { reglages()?.modeSombre == true }
        // La loupe : un mot sans réglage, puis un mot qui en trouve un.
        toucher("Chercher un réglage")
        attendre("Rechercher dans les réglages")
        regle.onNode(hasSetTextAction()).performTextInput("zzz")
        attendre("Rien pour « zzz »")
        regle.onNode(hasSetTextAction()).performTextReplacement("papier")
        toucherNomme("Imprimante")
        attendre("Autoriser le Bluetooth")
    }

    /** Tâche 143 : le profil change le prénom, la photo (sélecteur d'Android) et la devise. */
    @Test
    fun job143_leProfilChangeNomPhotoEtDevise() {
        entrerEnPatron()
        ouvrirReglage("Mon profil")
        toucher("Nom")
        regle.onNode(hasSetTextAction()).performTextReplacement("Kofi")
        attendreQue { graphe.profil.lireNom() == "Kofi" }
        toucher("Photo")
        choisirUnePhoto()
        attendre("Changer")
        assertTrue(graphe.profil.chargerPhoto() != null)
        toucher("Devise")
        toucher("EUR")
        attendreQue { reglages()?.devise == Devise.EUR }
    }

    /**
     * Tâche 146 : avec un code sur le téléphone, le verrou s'allume et les montants se masquent ;
     * la fenêtre refuse les captures ; après une longue absence, Gézé se verrouille au retour.
     */
    @Test
    fun job146_leVerrouLesMontantsEtLesCaptures() {
        shadowOf(activite.application.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        entrerEnPatron()
        assertTrue(activite.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        ouvrirReglage("Verrouillage")
        attendre("Les captures d'écran de Gézé sont bloquées.")
        assertTrue("verrou du téléphone", modele.verrouTelephoneDisponible())
        regle.onAllNodes(isToggleable())[0].performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        attendreQue { graphe.verrou.actif() }
        regle.onAllNodes(isToggleable())[1].performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        attendreQue { reglages()?.montantsMasques == true }
        regle.onAllNodes(isToggleable())[2].performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        attendreQue { graphe.verrou.verrouMontants() }
        // Une absence plus longue que la grâce : au retour, le verrou est demandé.
        regle.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5))
        regle.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        attendreQue { modele.verrouille.value }
        assertEquals(true, modele.verrouActif.value)
        // Gézé relancé (un modèle neuf) : montrer les montants demande encore l'empreinte ou le code.
        regle.runOnUiThread { activite.viewModelStore.clear() }
        regle.activityRule.scenario.recreate()
        attendreQue { modele.reglages.value != null }
        assertTrue(modele.basculerAffichageMontants())
    }

    /**
     * Tâche 8 : les gestes que MainActivity remet aux écrans. Réglages → Imprimante, le Bluetooth pas
     * encore permis : « Autoriser » le demande à Android ; accordé, les imprimantes appairées se
     * relisent. Puis « Scanner un code » passe la main au scanner de ML Kit, qui, sans les services
     * Google Play (le banc n'en a pas), échoue : l'app dit de taper le code.
     */
    @Test
    fun job8_laPermissionBluetoothEtLeScannerDeCodes() {
        val adaptateur = activite.getSystemService(BluetoothManager::class.java)!!.adapter
        val imprimante = adaptateur.getRemoteDevice("66:02:BD:06:18:7B")
        shadowOf(imprimante).setName("MTP-II")
        shadowOf(imprimante).setUuids(arrayOf(ParcelUuid(ImprimanteBluetooth.SPP)))
        shadowOf(adaptateur).setBondedDevices(setOf(imprimante))
        // Android crée au lancement le fournisseur de ML Kit du manifeste ; Robolectric ne crée pas les
        // fournisseurs : ML Kit démarre ici comme ce fournisseur le fait (ses composants lus au manifeste).
        MlKitContext.initializeIfNeeded(activite.application)
        entrerEnPatron()
        ouvrirReglage("Imprimante")
        toucher("Autoriser le Bluetooth")
        var demande: ShadowActivity.PermissionsRequest? = null
        attendreQue {
            demande = shadowOf(activite).lastRequestedPermission
            demande?.requestedPermissions?.contains(Manifest.permission.BLUETOOTH_CONNECT) == true
        }
        assertTrue(!present("66:02:BD:06:18:7B"))
        shadowOf(activite.application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val accordee = demande!!
        regle.runOnUiThread {
            activite.onRequestPermissionsResult(
                accordee.requestCode, accordee.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED),
            )
        }
        attendre("66:02:BD:06:18:7B")
        // Retour à la liste des réglages, puis le suivi en ligne et son scanner.
        regle.runOnUiThread { activite.onBackPressedDispatcher.onBackPressed() }
        toucher("Sauvegarde en ligne et suivi")
        toucher("Scanner un code")
        // La réponse du scanner arrive par le fil principal, qu'il faut laisser tourner.
        attendreQue { regle.waitForIdle(); ShadowToast.getTextOfLatestToast()?.startsWith("Le scan n'est pas disponible") == true }
    }
}
