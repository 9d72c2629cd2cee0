/*
 * Builds, once per AppGraph instance, the Room database and every repository, preference store and
 * work scheduler exposed through Graphe, all from the one Application. The Room repositories share
 * the single db. The upload side (remonteur) and the download side (descendeur) read the book
 * through lireCarnetBrut, and downloaded plans are written through enUneFois into the depots list.
 * Property initializers run in declaration order, so a store passed to another constructor
 * (remontee, boutique, son) must stay above its user. Uploads start on table writes only after the
 * owner calls demarrerLaRemonteeSurEcriture; effacerTout and checkpointWal act directly on the
 * same database.
 */
package tg.milawe.geze

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import androidx.room.Room
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.TimeZone
import tg.milawe.geze.data.ActiviteStore
import tg.milawe.geze.data.AlertesVuesStore
import tg.milawe.geze.data.ArticlesRoom
import tg.milawe.geze.data.BilansStore
import tg.milawe.geze.data.BoiteSms
import tg.milawe.geze.data.BoutiqueStore
import tg.milawe.geze.data.BrouillonStore
import tg.milawe.geze.data.CatalogueRoom
import tg.milawe.geze.data.CategoriesRoom
import tg.milawe.geze.data.CompteStore
import tg.milawe.geze.data.ComptesRoom
import tg.milawe.geze.data.ClientRemontee
import tg.milawe.geze.data.Descendeur
import tg.milawe.geze.data.DessinPage
import tg.milawe.geze.data.DettesRoom
import tg.milawe.geze.data.DossierSauvegarde
import tg.milawe.geze.data.EpargneRoom
import tg.milawe.geze.data.GezeDb
import tg.milawe.geze.data.ImprimanteBluetooth
import tg.milawe.geze.data.ImprimanteStore
import tg.milawe.geze.data.InstallationStore
import tg.milawe.geze.data.LectureSmsStore
import tg.milawe.geze.data.LicenceStore
import tg.milawe.geze.data.ModeleTelephone
import tg.milawe.geze.data.OperateursRoom
import tg.milawe.geze.data.OperationsRoom
import tg.milawe.geze.data.ParkingRoom
import tg.milawe.geze.data.ParkingStore
import tg.milawe.geze.data.PaysStore
import tg.milawe.geze.data.PedagogieStore
import tg.milawe.geze.data.PersonnesRoom
import tg.milawe.geze.data.PhotosEpargneStore
import tg.milawe.geze.data.PosteStore
import tg.milawe.geze.data.ProfilStore
import tg.milawe.geze.data.RappelsEpargneStore
import tg.milawe.geze.data.ReglagesRoom
import tg.milawe.geze.data.RemonteeStore
import tg.milawe.geze.data.Remonteur
import tg.milawe.geze.data.SauvegardeAutoStore
import tg.milawe.geze.data.SauvegardeJson
import tg.milawe.geze.data.SecoursGoogle
import tg.milawe.geze.data.ServicesCaisseRoom
import tg.milawe.geze.data.SignalSonore
import tg.milawe.geze.data.SonStore
import tg.milawe.geze.data.VentesRoom
import tg.milawe.geze.data.VerrouStore
import tg.milawe.geze.data.carnetBrut
import tg.milawe.geze.data.enUneSeuleEcriture
import tg.milawe.geze.depots.CarnetBrut
import tg.milawe.geze.depots.ClientDistant
import tg.milawe.geze.depots.Descente
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.Restauration
import tg.milawe.geze.depots.fond
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.EpargneRepo
import tg.milawe.geze.domain.Vignette
import tg.milawe.geze.travail.PlanificateurRappelSoir
import tg.milawe.geze.travail.RappelCloudTravail
import tg.milawe.geze.travail.RappelsDette
import tg.milawe.geze.travail.RemonteeTravail
import tg.milawe.geze.travail.SauvegardeAutoTravail
import tg.milawe.geze.travail.VeilleLicenceTravail

/**
 * Le graphe de l'application : la base Room, les magasins de préférences et les
 * planifications WorkManager, construits une fois pour tout le processus.
 */
class AppGraph(private val app: Application) : Graphe {

    /**
     * Built eagerly with the instance. Room opens the file only on first access, applying the
     * migrations of TOUTES_LES_MIGRATIONS to step an older schema forward and running the SEED
     * callback at the database events it handles.
     */
    private val db: GezeDb = Room.databaseBuilder(app, GezeDb::class.java, NOM_BASE)
        .addMigrations(*GezeDb.TOUTES_LES_MIGRATIONS)
        .addCallback(GezeDb.SEED)
        .build()

    /**
     * Kept private: within this class it only feeds corpsDesNouveautes to each ClientRemontee
     * built by clientDistant.
     */
    private val installation = InstallationStore(app)

    /**
     * Every Room-backed repository wraps this same db, so writes through any of them reach the
     * invalidation tracker that demarrerLaRemonteeSurEcriture listens to.
     */
    override val comptes = ComptesRoom(db)
    override val operations = OperationsRoom(db)
    override val reglages = ReglagesRoom(db)
    override val dettes = DettesRoom(db)
    override val catalogue = CatalogueRoom(db)
    override val articles = ArticlesRoom(db)
    override val ventes = VentesRoom(db)
    override val servicesCaisse = ServicesCaisseRoom(db)
    override val personnes = PersonnesRoom(db)
    override val categories = CategoriesRoom(db)
    override val operateurs = OperateursRoom(db)
    override val epargne: EpargneRepo = EpargneRoom(db)
    override val parking = ParkingRoom(db)

    /**
     * These take only the Application, except dessin and sonConfirmation, which are built from
     * boutique and son; those two must stay below the stores they take.
     */
    override val bilans = BilansStore(app)
    override val boutique = BoutiqueStore(app)
    override val brouillon = BrouillonStore(app)
    override val rappels = RappelsDette(app)
    override val remontee = RemonteeStore(app)
    /**
     * remontee is passed as an already built store. lireCarnetBrut and ModeleTelephone::lire are
     * passed as function references, so each upload reads the book and the phone model at call
     * time rather than once here.
     */
    override val remonteur = Remonteur(remontee, ::lireCarnetBrut, ModeleTelephone::lire)
    override val planRemontee = RemonteeTravail(app)
    override val alertesVues = AlertesVuesStore(app)
    override val verrou = VerrouStore(app)
    override val planSauvegardeAuto = SauvegardeAutoTravail(app)
    override val sauvegardeAuto = SauvegardeAutoStore(app)
    override val dossierSauvegarde = DossierSauvegarde(app)
    override val planRappelSoir = PlanificateurRappelSoir(app)
    override val planVeilleLicence = VeilleLicenceTravail(app)
    override val lectureSms = LectureSmsStore(app)
    override val activite = ActiviteStore(app)
    override val dessin = DessinPage(boutique)
    override val pedagogie = PedagogieStore(app)
    override val pays = PaysStore(app)
    override val licence = LicenceStore(app)
    override val boiteSms = BoiteSms(app)
    override val son = SonStore(app)
    override val compte = CompteStore(app)
    override val profil = ProfilStore(app)
    override val poste = PosteStore(app)
    override val sauvegardeJson = SauvegardeJson
    override val parkingReglages = ParkingStore(app)
    override val imprimante = ImprimanteStore(app)
    override val imprimanteBt = ImprimanteBluetooth(app)
    override val rappelCloud = RappelCloudTravail(app)
    override val rappelsEpargne = RappelsEpargneStore(app)
    override val photosEpargne = PhotosEpargneStore(app)
    override val sonConfirmation = SignalSonore(son)

    /** Les dépôts où la descente et la restauration écrivent. */
    private val depots = Restauration.Depots(
        comptes, categories, personnes, dettes, operations, operateurs, catalogue, articles,
        ventes, servicesCaisse, parking, epargne,
    )

    /**
     * The third argument applies a downloaded plan with Descente.ecrire inside enUneFois, writing
     * into depots. The fourth builds a ClientDistant from the adresse and jeton it receives, via
     * clientDistant. Both lambdas read depots and call members only when invoked.
     */
    override val descendeur = Descendeur(
        remontee,
        ::lireCarnetBrut,
        { plan -> enUneFois { Descente.ecrire(plan, depots) } },
        { clientDistant(it.adresse, it.jeton) },
    )

    /** Les images des vignettes (logo) pour dessiner un document. */
    fun vignettes(): (Vignette) -> Bitmap? = dessin.vignettes()

    /** Remonte dès qu'une table du carnet change, tant que le poste est appairé. */
    fun demarrerLaRemonteeSurEcriture(scope: CoroutineScope) {
        // Launched in the caller's scope, so the collection lasts until that scope is cancelled;
        // each call starts one more collector.
        scope.launch {
            // emitInitialState = false skips the emission on subscription, so nothing uploads at
            // start. conflate keeps only the latest pending change while remonter runs: five
            // writes during one upload lead to one more upload, not five. The pairing check runs
            // on each change, so an unpaired post ignores writes.
            db.invalidationTracker.createFlow(*TABLES_REMONTEES, emitInitialState = false)
                .conflate()
                .collect { if (remontee.appairage() != null) remonteur.remonter() }
        }
    }

    /** Vide la base et les réglages locaux, sauf la licence et le ticket d'installation ; rend le nombre de réglages effacés. */
    override fun effacerTout(): Int {
        // Empties every Room table but leaves the schema in place.
        db.clearAllTables()
        // Preference files are found by listing the shared_prefs folder of the data directory; a
        // missing folder gives null, which becomes an empty list. A file x.xml becomes the name x,
        // and names in REGLAGES_GARDES or starting with androidx. are left out.
        val fichiers = File(app.applicationInfo.dataDir, "shared_prefs").listFiles().orEmpty()
            .map { it.name.removeSuffix(".xml") }
            .filter { it !in REGLAGES_GARDES && !it.startsWith("androidx.") }
        // commit writes each clear synchronously, so the count is returned only after all files
        // are emptied; the files themselves stay on disk.
        fichiers.forEach { app.getSharedPreferences(it, Context.MODE_PRIVATE).edit().clear().commit() }
        // The number of preference files cleared; 0 when only kept files exist.
        return fichiers.size
    }

    override fun checkpointWal() {
        db.openHelper.writableDatabase.query("PRAGMA wal_checkpoint(TRUNCATE)").use { it.moveToFirst() }
    }

    /**
     * Delegates to the enUneSeuleEcriture extension on db; descendeur sends each downloaded plan
     * through here.
     */
    override suspend fun <T> enUneFois(bloc: suspend () -> T): T = db.enUneSeuleEcriture(bloc)

    /**
     * Runs on the fond dispatcher. first() suspends until reglages emits once, and a null value
     * falls back to Devise.XOF. The time zone id is the system default at call time.
     */
    override suspend fun lireCarnetBrut(): CarnetBrut = withContext(fond) {
        carnetBrut(
            db,
            reglages.observer().first()?.devise ?: Devise.XOF,
            boutique.lireNom(),
            TimeZone.currentSystemDefault().id,
            boutique.lireLieu(),
            boutique.lireNomParking(),
        )
    }

    /**
     * Builds a new ClientRemontee on every call; nothing here caches it.
     */
    override fun clientDistant(base: String, jeton: String?): ClientDistant =
        ClientRemontee(base, jeton, installation::corpsDesNouveautes, ModeleTelephone::lire)

    /**
     * Any result other than IdentiteGoogle.Resultat.Jeton, failures included, becomes null.
     */
    override suspend fun jetonGoogleSilencieux(clientId: String): String? =
        (SecoursGoogle.silencieux(app, clientId) as? tg.milawe.geze.data.IdentiteGoogle.Resultat.Jeton)?.idToken

    private companion object {
        /**
         * Room's file name inside the app's database folder.
         */
        const val NOM_BASE = "geze.db"
        /**
         * Matched in effacerTout against preference file names stripped of .xml.
         */
        val REGLAGES_GARDES = setOf("licence", "installation")
        /**
         * Only writes to these tables trigger an upload; a table left out of this list changes the
         * book without causing a remontée.
         */
        val TABLES_REMONTEES = arrayOf(
            "comptes", "operations", "dettes", "articles", "ventes", "lignes_vente", "rayons",
            "ajustements_stock", "services_caisse", "personnes", "categories", "operateurs",
            "types_engin", "passages",
        )
    }
}
