package tg.milawe.geze.jobs.rapports

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.net.Uri
import android.os.ParcelUuid
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PipedOutputStream
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import androidx.lifecycle.ViewModelProvider
import tg.milawe.geze.BancLocal
import tg.milawe.geze.entrerEnPatronDUneBoutique
import tg.milawe.geze.FabriqueViewModel
import tg.milawe.geze.MainActivity
import tg.milawe.geze.appGraph
import tg.milawe.geze.data.ImprimanteBluetooth
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.BrouillonVente
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.LigneBrouillon
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.ResultatVente
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.ui.GezeViewModel

/**
 * Le départ commun des tâches d'historique, de rapports et d'impression : GezeApp (du manifeste)
 * et MainActivity démarrent sur un téléphone neuf, le banc local tient le serveur, puis l'accueil
 * est passé comme le patron d'une boutique (l'activité proposée). Les aides disent ce que fait
 * l'utilisateur (attendre un texte, toucher un texte ou un bouton nommé) et ce que l'appareil
 * rend (le fichier partagé, le document enregistré, les octets reçus par l'imprimante).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Un téléphone haut : les listes montrent leurs rubriques sans défiler.
@Config(qualifiers = "w411dp-h1600dp")
abstract class DepartBoutique : BancLocal() {

    @get:Rule
    val regle = createAndroidComposeRule<MainActivity>()

    val activite: MainActivity get() = regle.activity
    val graphe get() = activite.appGraph

    /** Le modèle que l'activité tient (le même que ses écrans lisent). */
    val modele: GezeViewModel get() = ViewModelProvider(activite, FabriqueViewModel(graphe))[GezeViewModel::class.java]

    fun present(texte: String, sousChaine: Boolean = false) =
        regle.onAllNodes(hasText(texte, substring = sousChaine)).fetchSemanticsNodes().isNotEmpty()

    fun attendre(texte: String, sousChaine: Boolean = false) =
        runCatching { regle.waitUntil(30_000) { present(texte, sousChaine) } }
            .getOrElse { throw AssertionError("« $texte » n'est pas venu ; l'écran montre : ${ecran()}", it) }

    /** Ce que l'écran montre (textes et descriptions), pour dire ce qui manque. */
    fun ecran(): String = regle.onAllNodes(SemanticsMatcher("tout") { true }, useUnmergedTree = true).fetchSemanticsNodes()
        .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } + it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
        .joinToString(" | ")

    /** Touche le premier nœud qui montre [texte], amené à l'écran s'il est dans une liste qui défile. */
    fun toucher(texte: String) {
        attendre(texte)
        val noeud = regle.onAllNodes(hasText(texte)).onFirst()
        runCatching { noeud.performScrollTo() }
        noeud.performClick()
    }

    /** Touche le bouton nommé [libelle] (sa description, posée par clicNomme). */
    fun toucherNomme(libelle: String) {
        runCatching {
            regle.waitUntil(30_000) { regle.onAllNodes(hasContentDescription(libelle)).fetchSemanticsNodes().isNotEmpty() }
        }.getOrElse { throw AssertionError("« $libelle » n'est pas venu ; l'écran montre : ${ecran()}", it) }
        val noeud = regle.onAllNodes(hasContentDescription(libelle)).onFirst()
        runCatching { noeud.performScrollTo() }
        noeud.performClick()
    }

    /** Touche l'élément dont l'action porte le libellé [libelle] (onClickLabel). */
    fun toucherAction(libelle: String) {
        val avecLibelle = SemanticsMatcher("action « $libelle »") {
            it.config.getOrNull(SemanticsActions.OnClick)?.label == libelle
        }
        regle.waitUntil(30_000) { regle.onAllNodes(avecLibelle).fetchSemanticsNodes().isNotEmpty() }
        regle.onAllNodes(avecLibelle).onFirst().performClick()
    }

    /** Le dernier message montré, attendu s'il n'est pas encore venu. */
    fun message(attendu: String): String {
        // Le fil principal tourne entre deux regards : un message qui lui a été confié s'y montre.
        runCatching { regle.waitUntil(30_000) { regle.waitForIdle(); ShadowToast.getTextOfLatestToast() == attendu } }
            .getOrElse { throw AssertionError("message « ${ShadowToast.getTextOfLatestToast()} » au lieu de « $attendu »", it) }
        return ShadowToast.getTextOfLatestToast()
    }

    /** L'accueil des nouveaux, passé comme le patron d'une boutique qui compte en francs CFA. */
    fun entrerEnPatron() {
        regle.entrerEnPatronDUneBoutique("Ama")
        attendre("Bonjour Ama")
    }

    /** La caisse de la boutique, posée par l'accueil. */
    fun caisse(): Compte {
        var trouvee: Compte? = null
        regle.waitUntil(30_000) {
            trouvee = runBlocking { graphe.comptes.observerTous().first() }.firstOrNull { it.activite == Activite.BOUTIQUE }
            trouvee != null
        }
        return trouvee!!
    }

    /** Une vente payée comptant, écrite comme le modèle l'écrit (la vente, ses lignes, l'entrée en caisse). */
    fun vendre(designation: String, quantite: Int, prix: Long, numero: Int = 1): ResultatVente.Prete {
        val brouillon = BrouillonVente(caisse().id, listOf(LigneBrouillon(designation, quantite, prix)), encaisse = quantite * prix)
        val prete = Ventes.preparer(brouillon, numero, null, emptyList(), System.currentTimeMillis()) {
            UUID.randomUUID().toString()
        } as ResultatVente.Prete
        runBlocking { graphe.ventes.enregistrer(prete) }
        return prete
    }

    /** Une opération notée à la main dans la caisse de la boutique. */
    fun noter(designation: String, type: TypeOperation, montant: Long): Operation {
        val maintenant = System.currentTimeMillis()
        val op = Operation(UUID.randomUUID().toString(), caisse().id, type, montant, designation,
            dateMillis = maintenant, creeLe = maintenant, modifieLe = maintenant)
        runBlocking { graphe.operations.ajouter(op) }
        return op
    }

    /** Ouvre une page des réglages par le menu de l'accueil. */
    fun ouvrirReglage(titre: String) {
        toucherNomme("Ouvrir le menu")
        attendre("Réglages")
        toucher(titre)
    }

    /** Le fichier remis à la feuille de partage d'Android, et le type qu'elle annonce. */
    fun fichierPartage(): Pair<String, File> {
        var choix: Intent? = null
        runCatching {
            regle.waitUntil(30_000) {
                choix = shadowOf(activite).nextStartedActivity
                choix != null
            }
        }.getOrElse { throw AssertionError("rien de partagé (message « ${ShadowToast.getTextOfLatestToast()} ») ; l'écran : ${ecran()}", it) }
        val envoi = choix!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = envoi.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        return envoi.type!! to File(File(activite.cacheDir, "exports"), uri.lastPathSegment!!)
    }

    /** Répond au sélecteur de documents d'Android : le document est créé dans [dossier], sous le nom proposé. */
    fun enregistrerDans(dossier: File): File {
        var demande: Intent? = null
        regle.waitUntil(30_000) {
            demande = shadowOf(activite).peekNextStartedActivityForResult()?.intent
            demande != null
        }
        val fichier = File(dossier, demande!!.getStringExtra(Intent.EXTRA_TITLE)!!)
        regle.runOnUiThread {
            shadowOf(activite).receiveResult(demande, Activity.RESULT_OK, Intent().setData(Uri.fromFile(fichier)))
            shadowOf(activite).nextStartedActivityForResult
        }
        return fichier
    }

    /** Ce que l'imprimante thermique a reçu par son canal série. */
    class Recueil : PipedOutputStream() {
        val octets = ByteArrayOutputStream()
        override fun write(b: Int) = synchronized(octets) { octets.write(b) }
        override fun write(b: ByteArray, off: Int, len: Int) = synchronized(octets) { octets.write(b, off, len) }
        override fun flush() {}
        override fun close() {}
        fun lus(): ByteArray = synchronized(octets) { octets.toByteArray() }
    }

    /**
     * Une imprimante thermique appairée au téléphone (port série), le Bluetooth allumé et permis ;
     * rend le recueil de ce qui sera écrit sur son canal.
     */
    fun appairerImprimante(nom: String = "MTP-II", adresse: String = "66:02:BD:06:18:7B"): Recueil {
        shadowOf(activite.application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adaptateur = activite.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adaptateur).setEnabled(true)
        val imprimante = adaptateur.getRemoteDevice(adresse)
        shadowOf(imprimante).setName(nom)
        shadowOf(imprimante).setUuids(arrayOf(ParcelUuid(ImprimanteBluetooth.SPP)))
        shadowOf(adaptateur).setBondedDevices(setOf(imprimante))
        val recueil = Recueil()
        shadowOf(imprimante.createRfcommSocketToServiceRecord(ImprimanteBluetooth.SPP)).setOutputStream(recueil)
        return recueil
    }

    /** Réglages → Imprimante : le Bluetooth autorisé, l'imprimante appairée choisie. */
    fun choisirImprimante(nom: String = "MTP-II"): Recueil {
        val recueil = appairerImprimante(nom)
        ouvrirReglage("Imprimante")
        toucher("Autoriser le Bluetooth")
        toucherNomme(nom)
        attendre("Imprimer un essai sur $nom")
        return recueil
    }
}
