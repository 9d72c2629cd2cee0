package tg.milawe.geze.jobs.parking

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.ParcelUuid
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import java.io.PipedInputStream
import java.io.PipedOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import tg.milawe.geze.GezeApp
import tg.milawe.geze.data.ImprimanteBluetooth
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.stubs.ServeurLocal

/** Ce que tous les tests de ce dossier font au départ. */
typealias Regle = AndroidComposeTestRule<*, *>

/**
 * L'horloge de Compose, une fois tenue ([tenirLHorloge]), n'avance que par les pas du test : le
 * tableau de bord du parking ne se pose jamais sous la règle (une animation y repart sans fin),
 * et l'attente du repos ne finirait pas.
 */
fun Regle.tenirLHorloge() {
    mainClock.autoAdvance = false
    mainClock.advanceTimeBy(500)
}

/** Un pas d'horloge si elle est tenue ; sinon, l'attente du repos. */
fun Regle.poser(ms: Long = 400) {
    if (mainClock.autoAdvance) waitForIdle() else mainClock.advanceTimeBy(ms)
}

/** Attend que [condition] tienne, l'horloge avançant d'un pas entre deux essais si elle est tenue. */
fun Regle.attendreQue(ms: Long = 30_000, condition: () -> Boolean) {
    // L'horloge d'Android ne court que par images sous Robolectric : le délai se compte en vrai temps.
    val fin = System.currentTimeMillis() + ms
    waitUntil(ms * 100) {
        if (!mainClock.autoAdvance) mainClock.advanceTimeBy(100)
        condition() || if (System.currentTimeMillis() > fin) throw AssertionError("Pas vu à temps ; l'écran :\n" + ecran()) else false
    }
}

/** Les textes de l'écran, pour dire ce qu'on y voyait quand une attente échoue. */
fun Regle.ecran(): String = onAllNodes(SemanticsMatcher("tout") { true }, useUnmergedTree = true)
    .fetchSemanticsNodes().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
    .joinToString(" | ")

/** Attend qu'un nœud portant [texte] (ou le contenant, [substring]) paraisse. */
fun Regle.attendre(texte: String, ms: Long = 30_000, substring: Boolean = false) =
    attendreQue(ms) { onAllNodes(hasText(texte, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

/** Attend que plus aucun nœud ne porte [texte]. */
fun Regle.attendreSans(texte: String, ms: Long = 30_000) =
    attendreQue(ms) { onAllNodes(hasText(texte)).fetchSemanticsNodes().isEmpty() }

/**
 * Touche [noeud] : amené à l'écran puis touché quand l'horloge court ; l'horloge tenue, le
 * défilement ne finirait pas, et le nœud reçoit directement son action de clic.
 */
fun Regle.cliquer(noeud: SemanticsNodeInteraction) {
    if (mainClock.autoAdvance) {
        noeud.apply { runCatching { performScrollTo() } }.performClick()
    } else if (SemanticsActions.OnClick in noeud.fetchSemanticsNode().config) {
        noeud.performSemanticsAction(SemanticsActions.OnClick)
    } else {
        noeud.performClick()
    }
}

/** Touche le dernier nœud qui porte exactement [texte], écrit ou nommé (l'onglet, le bouton du bas…). */
fun Regle.toucher(texte: String) {
    val nomme = hasText(texte) or hasContentDescription(texte)
    attendreQue { onAllNodes(nomme).fetchSemanticsNodes().isNotEmpty() }
    cliquer(onAllNodes(nomme).onLast())
    poser()
}

/** Touche le dernier nœud dont le texte contient [texte] (« Encaisser 100 F »…). */
fun Regle.toucherContenant(texte: String) {
    attendre(texte, substring = true)
    cliquer(onAllNodes(hasText(texte, substring = true)).onLast())
    poser()
}

/** Bascule l'interrupteur numéro [rang] de l'écran. */
fun Regle.basculer(rang: Int) {
    cliquer(onAllNodes(isToggleable())[rang])
    poser()
}

/** Tape [texte] dans le champ de saisie numéro [rang] de l'écran. */
fun Regle.taper(texte: String, rang: Int = 0) {
    attendreQue { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > rang }
    onAllNodes(hasSetTextAction())[rang].performTextReplacement(texte)
    poser()
}

/** Remplace le texte du champ qui montre [valeurActuelle] par [texte]. */
fun Regle.taperDans(valeurActuelle: String, texte: String) {
    onAllNodes(hasSetTextAction() and hasText(valeurActuelle)).onLast().performTextReplacement(texte)
    poser()
}

/**
 * L'accueil des nouveaux passé comme le patron : rôle, Google laissé pour plus tard, prénom,
 * l'[activite] touchée par son nom (« Parking », « Personnel »…), la devise proposée. S'arrête
 * sur le premier onglet, [premierOnglet], l'horloge tenue dès lors.
 */
fun Regle.passerLAccueil(activite: String, premierOnglet: String = "Accueil") {
    attendre("Bienvenue dans Gézé")
    toucher("Le téléphone du patron")
    toucher("Continuer")
    toucher("Plus tard")
    toucher("Continuer")
    taper("Afi")
    toucher("Continuer")
    toucher(activite)
    toucher("Continuer")
    toucher("Commencer")
    attendreSans("Bienvenue dans Gézé")
    attendre(premierOnglet)
    tenirLHorloge()
}

/** Le graphe de l'application lancée. */
val graphe get() = ApplicationProvider.getApplicationContext<GezeApp>().graph

/**
 * Le banc du dossier, posé avant l'activité : le serveur local de Gézé (propriété geze.serveur)
 * et une imprimante Bluetooth couplée, choisie dans les réglages de l'appareil, dont le test relit
 * les octets reçus ([octets]).
 */
class BancParking : TestRule {
    lateinit var serveur: ServeurLocal

    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            serveur = ServeurLocal().demarrer().also { System.setProperty("geze.serveur", it.adresse) }
            try {
                brancherImprimante()
                base.evaluate()
            } finally {
                serveur.arreter()
                System.clearProperty("geze.serveur")
            }
        }
    }

    private lateinit var appareil: BluetoothDevice
    private val sorties = mutableListOf<PipedInputStream>()
    private val recus = java.io.ByteArrayOutputStream()

    private fun brancherImprimante() {
        val app = ApplicationProvider.getApplicationContext<GezeApp>()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adaptateur = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adaptateur).setEnabled(true)
        appareil = ShadowBluetoothDevice.newInstance(ADRESSE)
        shadowOf(appareil).setName("Imprimante 58")
        shadowOf(appareil).setUuids(arrayOf(ParcelUuid(ImprimanteBluetooth.SPP)))
        shadowOf(adaptateur).setBondedDevices(setOf(appareil))
        nouvellePrise()
        app.graph.imprimante.choisir("Imprimante 58", ADRESSE)
    }

    /**
     * La prise série est unique sous Robolectric et reste fermée après un envoi : avant chaque
     * nouvelle impression, une prise neuve, dont la sortie est relue par le test.
     */
    @Synchronized
    fun nouvellePrise() {
        octets()
        ShadowBluetoothDevice.reset()
        val prise = appareil.createRfcommSocketToServiceRecord(ImprimanteBluetooth.SPP)
        val sortie = PipedOutputStream()
        sorties += PipedInputStream(sortie, 1 shl 20)
        shadowOf(prise).setOutputStream(sortie)
    }

    /** Les octets reçus par l'imprimante depuis le dernier [vider]. */
    @Synchronized
    fun octets(): ByteArray {
        for (s in sorties) {
            val n = s.available()
            if (n > 0) ByteArray(n).also { recus.write(it, 0, s.read(it, 0, n)) }
        }
        return recus.toByteArray()
    }

    /** Oublie ce que l'imprimante a reçu jusqu'ici, et lui donne une prise neuve. */
    fun vider() {
        nouvellePrise()
        recus.reset()
    }

    /** Les octets reçus, lus en texte (les commandes ESC/POS y restent). */
    fun texteImprime(): String = String(octets(), Charsets.ISO_8859_1)

    /** [n] passages déjà entrés et sortis sur ce téléphone, comme pendant l'essai. */
    fun entreesDEssai(n: Int) = runBlocking {
        val maintenant = System.currentTimeMillis()
        repeat(n) { i ->
            graphe.parking.ecrirePassage(
                Passage(
                    id = "essai-$i", numero = i + 1, typeEnginId = "essai", plaque = "ESSAI$i",
                    entreeMillis = maintenant - 60_000, sortieMillis = maintenant - 30_000,
                    creeLe = maintenant - 60_000, modifieLe = maintenant - 30_000,
                ),
            )
        }
    }

    companion object {
        const val ADRESSE = "00:11:22:33:44:55"
    }
}
