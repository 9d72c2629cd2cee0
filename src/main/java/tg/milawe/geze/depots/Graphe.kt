package tg.milawe.geze.depots

import tg.milawe.geze.domain.ArticlesRepo
import tg.milawe.geze.domain.CatalogueRepo
import tg.milawe.geze.domain.CategoriesRepo
import tg.milawe.geze.domain.ComptesRepo
import tg.milawe.geze.domain.DettesRepo
import tg.milawe.geze.domain.EpargneRepo
import tg.milawe.geze.domain.OperateursRepo
import tg.milawe.geze.domain.OperationsRepo
import tg.milawe.geze.domain.ParkingRepo
import tg.milawe.geze.domain.PersonnesRepo
import tg.milawe.geze.domain.ReglagesRepo
import tg.milawe.geze.domain.ServicesCaisseRepo
import tg.milawe.geze.domain.VentesRepo

/**
 * Le graphe de dépendances : les dépôts et les coutures à l'appareil dont les
 * écrans se servent.
 */
interface Graphe {
    /** Le carnet et la caisse. */
    val comptes: ComptesRepo
    val operations: OperationsRepo
    val reglages: ReglagesRepo
    val dettes: DettesRepo
    val catalogue: CatalogueRepo
    val articles: ArticlesRepo
    val ventes: VentesRepo
    val servicesCaisse: ServicesCaisseRepo
    val personnes: PersonnesRepo
    val categories: CategoriesRepo
    val operateurs: OperateursRepo
    val epargne: EpargneRepo
    /**
     * The domain repository; the self-service parking settings live in parkingReglages, a
     * ParkingDepot.
     */
    val parking: ParkingRepo
    val bilans: BilansDepot
    val boutique: BoutiqueDepot
    val brouillon: BrouillonDepot

    /**
     * Schedules and cancels debt reminders; see RappelsDepot.
     */
    val rappels: RappelsDepot
    /** Le détonateur de remontée. */
    val remonteur: RemonteurDepot
    /** L'état de la remontée (appairage, curseur, heure de dernière réussite). */
    val remontee: EtatRemontee
    /**
     * Arms or tears down the periodic tour, while remonteur runs a single tour on demand.
     */
    val planRemontee: PlanRemonteeDepot
    val alertesVues: AlertesVuesDepot

    val verrou: VerrouDepot
    /**
     * Takes the rhythm and the folder; dossierSauvegarde is a separate depot holding the folder.
     */
    val planSauvegardeAuto: PlanSauvegardeAutoDepot
    val sauvegardeAuto: SauvegardeAutoDepot
    val dossierSauvegarde: DossierSauvegardeDepot
    val planRappelSoir: PlanRappelSoirDepot
    val planVeilleLicence: PlanVeilleLicenceDepot
    val lectureSms: LectureSmsDepot
    /** Le panneau des opérations d'aujourd'hui. */
    val activite: ActiviteDepot
    val dessin: DessinDepot
    /** Les leçons pédagogiques déjà tournées. */
    val pedagogie: PedagogieDepot
    val pays: PaysDepot
    val licence: LicenceDepot
    val boiteSms: BoiteSmsDepot
    val son: SonDepot

    /**
     * Not the same as comptes above, which is a ComptesRepo.
     */
    val compte: CompteDepot
    val profil: ProfilDepot
    val poste: PosteDepot
    val sauvegardeJson: SauvegardeJsonDepot
    /** Les réglages du parking auto-service. */
    val parkingReglages: ParkingDepot
    /** L'imprimante thermique mémorisée. */
    val imprimante: ImprimanteDepot
    /** Les imprimantes Bluetooth : la liste des appairées et l'envoi direct. */
    val imprimanteBt: ImprimanteBtDepot

    /** Le descendeur. Par défaut, aucune descente. */
    val descendeur: DescendeurDepot
        get() = AucuneDescente

    /** Le rappel cloud. Par défaut, muet. */
    val rappelCloud: RappelCloudDepot get() = RappelCloudDepot.Muet
    /** Les rappels d'épargne. Par défaut, muets. */
    val rappelsEpargne: RappelsEpargneDepot get() = RappelsEpargneDepot.Muet
    /** Les photos des objectifs d'épargne. */
    val photosEpargne: PhotosEpargneDepot
    /** Le bip court de confirmation. */
    val sonConfirmation: SonConfirmationDepot

    /** Efface toutes les données ; rend un compte. */
    fun effacerTout(): Int

    /**
     * A plain function, not suspending, so it runs on the caller's thread.
     */
    fun checkpointWal()

    /** Exécute le bloc d'un seul tenant. */
    suspend fun <T> enUneFois(bloc: suspend () -> T): T

    /**
     * Suspends, so callers need a coroutine; fond is Dispatchers.IO on the JVM.
     */
    suspend fun lireCarnetBrut(): CarnetBrut

    /**
     * Not suspending, unlike the reads and copies around it.
     */
    fun clientDistant(base: String, jeton: String?): ClientDistant

    /** Le jeton Google obtenu sans interaction. Par défaut, aucun. */
    suspend fun jetonGoogleSilencieux(clientId: String): String? = null
}
