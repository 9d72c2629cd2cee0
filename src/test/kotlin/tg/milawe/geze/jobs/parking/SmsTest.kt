package tg.milawe.geze.jobs.parking

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.Telephony
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tg.milawe.geze.MainActivity

/**
 * La lecture des SMS (JOBS.md §J) depuis le départ : la boîte d'arrivée est un fournisseur de
 * contenu du test (content://sms), les permissions sont accordées par Robolectric.
 */
@RunWith(RobolectricTestRunner::class)
class SmsTest {

    @get:Rule(order = 0)
    val banc = BancParking()

    @get:Rule(order = 1)
    val regle = createAndroidComposeRule<MainActivity>()

    private val app get() = regle.activity.application

    /** Les permissions SMS accordées, et la boîte d'arrivée servie par le fournisseur du test. */
    private fun autoriser() {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.POST_NOTIFICATIONS,
        )
        BoiteDeTest.messages.clear()
        BoiteDeTest.lectures = 0
        Robolectric.setupContentProvider(BoiteDeTest::class.java, "sms")
    }

    /** Ouvre Réglages → Lecture des SMS depuis l'écran d'accueil. */
    private fun alaLectureSms() {
        regle.passerLAccueil("Personnel")
        regle.toucher("Ouvrir le menu")
        regle.toucher("Lecture des SMS")
        regle.attendre("Lire les SMS Mobile Money")
    }

    // 92
    @Test
    fun job92_laLectureDesSmsEtLAlerteSAllument() {
        autoriser()
        alaLectureSms()
        regle.attendre("Éteinte")
        regle.basculer(0)
        regle.attendre("Allumée · rien à ranger")
        assertTrue(graphe.lectureSms.actif())
        // L'alerte est allumée d'office : éteinte puis rallumée, par les permissions accordées.
        regle.attendre("Me prévenir")
        regle.basculer(1)
        regle.attendreQue { !graphe.lectureSms.prevenir() }
        regle.basculer(1)
        regle.attendreQue { graphe.lectureSms.prevenir() }
    }
}

/** La boîte SMS du test : les messages qu'il y a écrits, relus comme Telephony les rend. */
class BoiteDeTest : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, tri: String?): Cursor {
        lectures++
        val depuis = args?.firstOrNull()?.toLongOrNull() ?: 0L
        val colonnes = arrayOf(Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.DATE, Telephony.Sms.BODY)
        return MatrixCursor(colonnes).apply {
            messages.forEachIndexed { i, (de, quand, corps) -> if (quand >= depuis) addRow(arrayOf<Any>(i + 1L, de, quand, corps)) }
        }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        val messages = mutableListOf<Triple<String, Long, String>>()
        @Volatile var lectures = 0
    }
}
