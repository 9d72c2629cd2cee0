package tg.milawe.geze.jobs.depart

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import tg.milawe.geze.BancLocal
import tg.milawe.geze.entrerEnPatronDUneBoutique
import tg.milawe.geze.MainActivity
import tg.milawe.geze.appGraph
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.ui.GezeViewModel

/**
 * Le départ commun des tâches d'ouverture, d'accueil et de réglages : le banc local tient le
 * serveur de Gézé, puis GezeApp (du manifeste) et MainActivity démarrent comme sur un téléphone
 * neuf — lancées par [intention] quand la classe en donne une (un raccourci, une notification),
 * sinon comme depuis le lanceur. [entrerEnPatron] passe l'accueil des nouveaux ; [nouvelleIntention]
 * remet une intention à l'activité déjà ouverte, comme Android le fait pour une activité singleTop.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class Depart(intention: ((Context) -> Intent)? = null) : BancLocal() {

    private val lancement: Intent = ApplicationProvider.getApplicationContext<Context>().let { ctx ->
        intention?.invoke(ctx) ?: Intent(ctx, MainActivity::class.java).setAction(Intent.ACTION_MAIN)
    }

    @get:Rule
    val regle = AndroidComposeTestRule(ActivityScenarioRule<MainActivity>(lancement)) { r ->
        var activite: MainActivity? = null
        r.scenario.onActivity { activite = it }
        activite!!
    }

    val activite: MainActivity get() = regle.activity
    val graphe get() = activite.appGraph

    /** Le modèle que tiennent les écrans de l'activité. */
    val modele: GezeViewModel get() = ViewModelProvider(activite)[GezeViewModel::class.java]

    fun present(texte: String, sousChaine: Boolean = false) =
        regle.onAllNodes(hasText(texte, substring = sousChaine)).fetchSemanticsNodes().isNotEmpty()

    fun attendre(texte: String, sousChaine: Boolean = false) =
        regle.waitUntil(30_000) { present(texte, sousChaine) }

    fun attendreQue(condition: () -> Boolean) = regle.waitUntil(30_000, condition)

    /** Touche le premier nœud qui montre [texte], amené à l'écran s'il est dans une liste. */
    fun toucher(texte: String, sousChaine: Boolean = false) {
        attendre(texte, sousChaine)
        val noeud = regle.onAllNodes(hasText(texte, substring = sousChaine)).onFirst()
        runCatching { noeud.performScrollTo() }
        cliquer(noeud)
    }

    /** Le clic du nœud (son action), même s'il passe sous la barre d'onglets. */
    private fun cliquer(noeud: SemanticsNodeInteraction) {
        // Un bouton éteint ne répond qu'au doigt (qui n'y fait rien), pas à son action.
        val eteint = SemanticsProperties.Disabled in noeud.fetchSemanticsNode().config
        if (eteint || runCatching { noeud.performSemanticsAction(SemanticsActions.OnClick) }.isFailure) noeud.performClick()
    }

    /** Amène à l'écran, dans la liste qui défile, le nœud qui montre [texte]. */
    fun defiler(texte: String, sousChaine: Boolean = false) = attendreQue {
        regle.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices.any { i ->
            runCatching {
                regle.onAllNodes(hasScrollToNodeAction())[i].performScrollToNode(hasText(texte, substring = sousChaine))
            }.isSuccess
        }
    }

    /** Touche l'élément nommé [libelle] (sa description). */
    fun toucherNomme(libelle: String) {
        attendreQue { regle.onAllNodes(hasContentDescription(libelle)).fetchSemanticsNodes().isNotEmpty() }
        val noeud = regle.onAllNodes(hasContentDescription(libelle)).onFirst()
        runCatching { noeud.performScrollTo() }
        cliquer(noeud)
    }

    /** La caisse de la boutique, posée par l'accueil des nouveaux. */
    fun caisse(): Compte {
        var trouvee: Compte? = null
        attendreQue {
            trouvee = runBlocking { graphe.comptes.observerTous().first() }.firstOrNull { it.activite == Activite.BOUTIQUE }
            trouvee != null
        }
        return trouvee!!
    }

    /** Une opération notée aujourd'hui dans la caisse de la boutique. */
    fun noter(designation: String, type: TypeOperation, montant: Long) {
        val maintenant = System.currentTimeMillis()
        runBlocking {
            graphe.operations.ajouter(
                Operation(UUID.randomUUID().toString(), caisse().id, type, montant, designation,
                    dateMillis = maintenant, creeLe = maintenant, modifieLe = maintenant),
            )
        }
    }

    /** L'accueil des nouveaux passé comme le patron d'une boutique, jusqu'à l'écran où il mène. */
    fun entrerEnPatron(prenom: String = "Ama") = regle.entrerEnPatronDUneBoutique(prenom)

    /** Depuis l'accueil : le menu, puis la page des réglages nommée [titre]. */
    fun ouvrirReglage(titre: String) {
        toucherNomme("Ouvrir le menu")
        attendre("Chercher un réglage")
        toucher(titre)
    }

    /**
     * Android remet [intent] à l'activité ouverte (singleTop) : onNewIntent. L'activité garde
     * ensuite son intention de lancement, à laquelle ActivityScenario la reconnaît (pour la fermer).
     */
    fun nouvelleIntention(intent: Intent) {
        val ouverte = activite
        regle.runOnUiThread {
            Activity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java)
                .apply { isAccessible = true }
                .invoke(ouverte, intent)
            ouverte.intent = lancement
        }
    }

    /** Répond au sélecteur de photos d'Android par une image du téléphone. */
    fun choisirUnePhoto(): File {
        val image = File.createTempFile("photo", ".png").apply {
            val dessin = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.RED) }
            outputStream().use { dessin.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        var demande: Intent? = null
        attendreQue {
            demande = shadowOf(activite).peekNextStartedActivityForResult()?.intent
            demande != null
        }
        regle.runOnUiThread {
            shadowOf(activite).receiveResult(demande, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
            shadowOf(activite).nextStartedActivityForResult
        }
        return image
    }
}
