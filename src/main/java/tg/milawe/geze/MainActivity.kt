package tg.milawe.geze

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.flow.MutableStateFlow
import tg.milawe.geze.RaccourcisAndroid
import tg.milawe.geze.domain.Bilans
import tg.milawe.geze.domain.RythmeBilan
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.travail.NotificationSms
import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.composants.LocalNouveauteVue

class MainActivity : FragmentActivity() {

    /**
     * Each flow holds a pending request until AppGeze clears it through the matching callback, so
     * it is not replayed.
     */
    private val raccourci = MutableStateFlow<TypeOperation?>(null)
    private val bilan = MutableStateFlow<RythmeBilan?>(null)
    private val aRanger = MutableStateFlow(false)
    private val epargne = MutableStateFlow<DemandeEpargne?>(null)
    private val sauvegardeEnLigne = MutableStateFlow(false)

    /** Le rythme de bilan demandé par l'intent, ou null. */
    private fun bilanDemande(intent: Intent): RythmeBilan? =
        Bilans.rythmePour(intent.action, intent.getStringExtra("rythme"))

    /** La demande d'épargne portée par l'intent, ou null. */
    private fun epargneDemandee(intent: Intent): DemandeEpargne? {
        if (intent.action != "tg.milawe.geze.EPARGNE") return null
        // Ferme la notification d'épargne.
        NotificationManagerCompat.from(this).cancel(424250)
        val quoi = when (intent.getStringExtra("quoi")) {
            "verser" -> QuoiEpargne.VERSER
            "fiche" -> QuoiEpargne.FICHE
            else -> QuoiEpargne.LISTE
        }
        return DemandeEpargne(
            quoi,
            intent.getStringExtra("objectif"),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val graphe = appGraph
        // Publie les raccourcis de saisie.
        RaccourcisAndroid.publier(this)
        // Ouverture lancée depuis un raccourci
        raccourci.value = RaccourcisAndroid.typeDemande(intent)
        // Unlike the requests below, raccourci and bilan are read again from the intent on every
        // recreation.
        bilan.value = bilanDemande(intent)
        // On ne consomme ces demandes qu'au lancement, pas à la recréation
        // de l'activité.
        if (savedInstanceState == null) {
            aRanger.value = intent.action == "tg.milawe.geze.A_RANGER"
            epargne.value = epargneDemandee(intent)
            sauvegardeEnLigne.value =
                intent.action == "tg.milawe.geze.SAUVEGARDE_EN_LIGNE"
        }

        setContent {
            val model: GezeViewModel = viewModel(factory = FabriqueViewModel(graphe))
            CompositionLocalProvider(LocalNouveauteVue provides { model.nouveauteVue() }) {
                val afficherMessage: (String) -> Unit = { message ->
                    Toast.makeText(this@MainActivity, message, Toast.LENGTH_SHORT).show()
                }
                AppGeze(
                    model,
                    raccourci.collectAsState().value,
                    { raccourci.value = null },
                    bilan.collectAsState().value,
                    { bilan.value = null },
                    aRanger.collectAsState().value,
                    { aRanger.value = false },
                    epargne.collectAsState().value,
                    { epargne.value = null },
                    sauvegardeEnLigne.collectAsState().value,
                    { sauvegardeEnLigne.value = false },
                    afficherMessage,
                    gestesAndroid(model, afficherMessage)
                )
            }
        }
    }

    // Nouvelle demande alors que l'activité est déjà ouverte.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent() on the newest request, which onCreate reads again if the activity is
        // recreated.
        setIntent(intent)
        raccourci.value = RaccourcisAndroid.typeDemande(intent)
        bilan.value = bilanDemande(intent)
        // These flags are only ever raised here; they fall back to false once AppGeze calls its
        // reset callback.
        if (intent.action == "tg.milawe.geze.A_RANGER") aRanger.value = true
        // Only an épargne intent replaces the pending request; any other intent leaves it
        // untouched, whereas raccourci and bilan are overwritten, possibly with null.
        epargneDemandee(intent)?.let { epargne.value = it }
        if (intent.action == "tg.milawe.geze.SAUVEGARDE_EN_LIGNE") {
            sauvegardeEnLigne.value = true
        }
    }

    // Geze à l'écran : les notifications de SMS sont effacées.
    override fun onStart() {
        super.onStart()
        NotificationSms.gezeALEcran = true
        NotificationSms.effacer(this)
    }

    override fun onStop() {
        // The flag is cleared before the activity stops, so later SMS notifications are shown.
        NotificationSms.gezeALEcran = false
        super.onStop()
    }
}
