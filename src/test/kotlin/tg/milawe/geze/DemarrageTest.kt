package tg.milawe.geze

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import tg.milawe.geze.domain.Devise

/**
 * Le départ de l'application comme sur un téléphone neuf : GezeApp (du manifeste) et MainActivity
 * démarrent, l'écran d'ouverture passe à l'accueil des nouveaux, et l'accueil rempli mène à
 * l'écran d'accueil. Les deux écrans sont gardés en PNG sous target/captures.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DemarrageTest : BancLocal() {

    @get:Rule
    val regle = createAndroidComposeRule<MainActivity>()

    /** Dessine la vue racine de l'activité et la garde en PNG. */
    private fun garder(nom: String): File {
        regle.waitForIdle()
        val vue = regle.activity.window.decorView
        val image = Bitmap.createBitmap(vue.width.coerceAtLeast(1), vue.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        regle.runOnUiThread { vue.draw(Canvas(image)) }
        val fichier = File("target/captures", "$nom.png").apply { parentFile?.mkdirs() }
        fichier.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return fichier
    }

    private fun attendre(texte: String) =
        regle.waitUntil(30_000) { regle.onAllNodes(hasText(texte)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun unNouvelUtilisateurPasseLAccueilEtArriveALEcranDAccueil() {
        // Le premier écran, l'horloge tenue pour qu'il reste le temps de le garder ; puis l'accueil
        // des nouveaux, puisqu'aucun réglage n'est enregistré.
        regle.mainClock.autoAdvance = false
        val premier = garder("1-premier-ecran")
        regle.mainClock.autoAdvance = true
        attendre("Bienvenue dans Gézé")

        // Ce téléphone est celui du patron ; le prénom, puis l'activité et la devise proposées.
        regle.entrerEnPatronDUneBoutique("Afi")

        // L'écran d'accueil de la boutique du patron, avec sa barre d'onglets.
        attendre("Accueil")
        val accueil = garder("2-accueil")

        // Ce que l'accueil a écrit : les réglages, la devise et le prénom.
        // Le fil principal reste libre entre deux lectures : le modèle y finit d'écrire.
        val graphe = regle.activity.appGraph
        regle.waitUntil(30_000) { runBlocking { graphe.reglages.observer().first() } != null }
        assertEquals(Devise.XOF, runBlocking { graphe.reglages.observer().first() }?.devise)
        assertEquals("Afi", graphe.profil.lireNom())
        assertTrue(premier.length() > 0 && accueil.length() > 0)
    }
}
