package tg.milawe.geze.jobs.equipe

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Tâches 133–134, 137–138 : la page Mon compte, la licence, l'essai, écrire à Gézé. */
@RunWith(RobolectricTestRunner::class)
class CompteTest : EnBoutique() {

    private val refusDuCode = listOf(
        "Ce code est fait pour un autre téléphone. Vérifiez le numéro donné.",
        "Ce code est incomplet. Copiez-le en entier, du début à la fin.",
        "Ce n'est pas un code de licence.",
        "Ce code n'est pas un vrai code Gézé.",
    )

    @Test
    fun monCompteMontreLEssaiEtRefuseUnCodeDeLicenceFaux() {
        passerLAccueil()
        ouvrirReglage("Mon compte")
        // L'essai reste en vigueur et se voit.
        attendre("Essai : encore", exact = false)
        // Activer sans code : le bouton attend un code.
        attendre("Activer")
        regle.onNode(hasSetTextAction()).performScrollTo().performTextInput("GZ-1234-FAUX")
        toucher("Activer")
        attendreQue { refusDuCode.any { present(it) } }
        assertFalse(modele.licence.value.illimitee)
        assertNull(modele.licence.value.expireLe)
    }

    @Test
    fun ecrireAGezeOuvreWhatsAppAvecLeNumeroDeLAppareil() {
        passerLAccueil()
        ouvrirReglage("Mon compte")
        toucher("Écrire à Gézé")
        regle.waitForIdle()
        val intention = shadowOf(regle.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intention.action)
        val lien = intention.data.toString()
        assertTrue(lien.startsWith("https://wa.me/22800000000"))
        assertTrue(android.net.Uri.decode(lien).contains(modele.numeroAppareil))
    }
}
