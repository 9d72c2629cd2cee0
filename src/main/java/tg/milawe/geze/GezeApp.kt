package tg.milawe.geze

import android.app.Application
import androidx.work.Configuration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import tg.milawe.geze.travail.NotificationSms
import tg.milawe.geze.travail.creerCanauxBilans
import tg.milawe.geze.travail.RappelsCloud
import tg.milawe.geze.travail.RappelsEpargne
import tg.milawe.geze.travail.VeilleLicence

/** La porte d'entrée de l'application : elle porte le graphe. */
class GezeApp : Application(), Configuration.Provider {
    /**
     * WorkManager démarre à la demande avec cette configuration quand le fournisseur du manifeste
     * ne l'a pas lancé avant onCreate (sous Robolectric, qui n'installe pas les fournisseurs).
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    /**
     * Set only in onCreate, so reading it earlier, including through appGraph, throws
     * UninitializedPropertyAccessException. The private setter keeps other classes from replacing
     * the graph.
     */
    lateinit var graph: AppGraph
        private set

    /** Portée qui vit le temps du processus, pour la remontée sur écriture. */
    private val portee = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        // Built first because every step below reads the graph.
        graph = AppGraph(this)
        // Rappel du soir, armé seulement s'il existe au moins un bilan.
        graph.planRappelSoir.appliquer(graph.bilans.auMoinsUn())
        VeilleLicence.declarerCanal(this)
        NotificationSms.declarerCanal(this)
        // Remonte tout seul dès qu'une entrée est écrite.
        graph.demarrerLaRemonteeSurEcriture(portee)
        // N'arme la remontée que si un appairage existe.
        graph.planRemontee.appliquer(graph.remontee.appairage() != null)
        // Planifie la sauvegarde automatique selon le rythme et le dossier choisis.
        graph.planSauvegardeAuto.appliquer(graph.sauvegardeAuto.rythme(), graph.sauvegardeAuto.dossier())
        creerCanauxBilans(this)
        RappelsEpargne.creerCanal(this)
        RappelsEpargne.armer(this)
        RappelsCloud.creerCanal(this)
    }
}
