/*
 * These tests open the Room database the way the application builds it, with every migration and
 * the seed callback, under a fixed file name in the Robolectric application context. Each test
 * writes through the Room-backed stores and reads back through their flows or through carnetBrut,
 * and the base is closed after each test. The last test first writes version 1 tables with raw
 * SQLite, so opening the base runs the migrations from version 1.
 */
package tg.milawe.geze.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.AjustementStock
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.LieuEpargne
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.ModeTarif
import tg.milawe.geze.domain.Objectif
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.PourFlux
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.domain.ResultatEntree
import tg.milawe.geze.domain.ResultatVente
import tg.milawe.geze.domain.Rythme
import tg.milawe.geze.domain.SensDette
import tg.milawe.geze.domain.ServiceCaisse
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.domain.Vente
import tg.milawe.geze.domain.Versement

/** La base telle que l'application la bâtit (AppGraph) : fichier, migrations, semis. */
@RunWith(RobolectricTestRunner::class)
class GezeDbTest {

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private var db: GezeDb? = null

    /**
     * The file name is fixed, so the version 1 test can prepare that same file before Room opens
     * it.
     */
    private fun ouvrir(): GezeDb = Room.databaseBuilder(ctx, GezeDb::class.java, NOM)
        .addMigrations(*GezeDb.TOUTES_LES_MIGRATIONS)
        .addCallback(GezeDb.SEED)
        .build().also { db = it }

    @After
    fun fermer() {
        // This does nothing for a test that never opened the base.
        db?.close()
    }

    /**
     * Builds an ENTREE on account "c1" with every timestamp at 10, where only the id and the
     * amount change.
     */
    private fun operation(id: String, montant: Long) =
        Operation(id, "c1", TypeOperation.ENTREE, montant, dateMillis = 10, creeLe = 10, modifieLe = 10)

    @Test
    fun laBaseNeuveSOuvreSemeeEtGardeSesReglages() = runBlocking {
        val base = ouvrir()
        val categories = CategoriesRoom(base)
        // A new base comes out of the seed callback with 12 categories.
        assertEquals(12, categories.observerToutes().first().size)
        categories.ajouter(Categorie("cat", "Engrais", "champ", PourFlux.SORTIE, 1, 1))
        // Once archived at time 5, "cat" is the only category in observerArchivees.
        categories.archiver("cat", 5)
        assertEquals(listOf("cat"), categories.observerArchivees().first().map { it.id })

        val reglages = ReglagesRoom(base)
        reglages.majDevise(Devise.EUR) // sans ligne de réglages : rien n'est écrit
        assertNull(reglages.observer().first())
        // Once initialiser has created the row, later updates are written: the currency stays XOF,
        // which shows that the earlier EUR was dropped.
        reglages.initialiser(Devise.XOF, "c1")
        reglages.majModeSombre(true)
        val lus = reglages.observer().first()!!
        assertEquals(Devise.XOF to true, lus.devise to lus.modeSombre)
    }

    @Test
    fun uneVenteDecompteLeStockDuDernierComptage() = runBlocking {
        val base = ouvrir()
        val articles = ArticlesRoom(base)
        val savon = Article("a1", "Savon", 500, creeLe = 1, modifieLe = 1)
        // The article starts with an adjustment whose counted stock is 10 at time 1.
        articles.creer(savon, AjustementStock("premier-a1", "a1", 0, dateMillis = 1, creeLe = 1, modifieLe = 1, compte = 10))
        // The receipt number is taken before any sale is recorded.
        val vente = Vente("v1", VentesRoom(base).prochainNumero(), operationId = "o1", creeLe = 5, modifieLe = 5)
        val ligne = LigneVente("l1", "v1", "Savon", 3, 500, "a1", creeLe = 5, modifieLe = 5)
        VentesRoom(base).enregistrer(ResultatVente.Prete(vente, listOf(ligne), operation("o1", 1500), null, emptyList()))
        // The stock is the last count minus what was sold after it: 10 counted at time 1, 3 sold
        // at time 5, giving 7.
        assertEquals(7, articles.observerTous().first().single().stock)
        // After one recorded sale, the next receipt number is 2.
        assertEquals(2, VentesRoom(base).prochainNumero())
    }

    @Test
    fun leParkingEntreUnPassageEtSupprimeUnType() = runBlocking {
        val parking = ParkingRoom(ouvrir())
        parking.ecrireType(TypeEngin("moto", "Moto", "moto", ModeTarif.PASSAGE, prixPassage = 100, creeLe = 1, modifieLe = 1))
        val passage = Passage("p1", parking.prochainNumero(), typeEnginId = "moto", plaque = "TG 1234", entreeMillis = 2, creeLe = 2, modifieLe = 2)
        // Entering a passage records it together with its ENTREE operation of 100.
        parking.entrer(ResultatEntree.Prete(passage, operation("o2", 100)))
        assertEquals(listOf("TG 1234"), parking.observerPassages().first().map { it.plaque })
        assertEquals(ModeTarif.PASSAGE, parking.observerTypes().first().single().mode)
        // Deleting the type at time 3 puts its id in observerIdsSupprimes, and the passage numbers
        // still move on to 2.
        parking.supprimerType("moto", 3)
        assertEquals(setOf("moto"), parking.observerIdsSupprimes().first())
        assertEquals(2, parking.prochainNumero())
    }

    @Test
    fun chaqueTableEcriteRevientDansLeCarnetBrut() = runBlocking {
        val base = ouvrir()
        // The set of reminders must come back intact from the carnet.
        DettesRoom(base).ajouter(Dette("d1", SensDette.ON_ME_DOIT, 800, rappels = setOf(1, 3), dateMillis = 1, creeLe = 1, modifieLe = 1))
        PersonnesRoom(base).ajouter(Personne("pe1", "Ama", 1, 1, activite = Activite.BOUTIQUE))
        OperateursRoom(base).ajouter(Operateur("op1", "Kofi", "h", "s", 1000, creeLe = 1, modifieLe = 1))
        ServicesCaisseRoom(base).ecrire(ServiceCaisse("s1", "c1", "op1", 0, 1, creeLe = 1, modifieLe = 1))
        CatalogueRoom(base).ajouterRayon(Rayon("r1", "Hygiène", 1, 1))
        val jour = LocalDate(2026, 1, 5)
        val epargne = EpargneRoom(base)
        epargne.ecrireObjectif(Objectif("ob1", "Moto", "moto", cible = 1000, creation = jour, fin = jour, rythme = Rythme.JOUR,
            montant = 100, serieDepuis = jour, lieu = LieuEpargne.TIRELIRE, creeLe = 1, modifieLe = 1))
        epargne.verser(Versement("ve1", "ob1", 100, 2, "o3", creeLe = 2, modifieLe = 2), listOf(operation("o3", 100)))

        // carnetBrut reads every table with the currency, name, time zone and city passed here.
        val carnet = carnetBrut(base, Devise.XOF, "Chez Ama", "Africa/Lome", "Lomé", "")
        assertEquals(setOf(1, 3), carnet.dettes.single().rappels)
        assertEquals(Activite.BOUTIQUE, carnet.personnes.single().activite)
        // Each table written above holds exactly one row in the carnet, which single() checks.
        assertEquals(listOf("op1", "s1", "r1", "o3"), listOf(carnet.operateurs.single().id, carnet.servicesCaisse.single().id, carnet.rayons.single().id, carnet.operations.single().id))
        assertEquals(jour, carnet.objectifs.single().creation)
        assertEquals("ob1", carnet.versements.single().objectifId)
        // No account was written by the test, so the only account is the one from the seed.
        assertEquals(listOf("Portefeuille"), carnet.comptes.map { it.nom })
    }

    @Test
    fun uneBaseDeVersion1MonteALaVersionCourante() = runBlocking {
        // Les tables de la version 1 : le schéma courant sans ce que les migrations ajoutent.
        SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath(NOM).apply { parentFile?.mkdirs() }, null).use { v1 ->
            v1.execSQL("CREATE TABLE `reglages` (`id` INTEGER NOT NULL, `devise` TEXT NOT NULL, `compteParDefautId` TEXT NOT NULL, `premium` INTEGER NOT NULL, `montantsMasques` INTEGER NOT NULL, `monde` TEXT NOT NULL, `modeSombre` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            v1.execSQL("CREATE TABLE `comptes` (`id` TEXT NOT NULL, `nom` TEXT NOT NULL, `type` TEXT NOT NULL, `source` TEXT NOT NULL, `soldeInitial` INTEGER NOT NULL, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, PRIMARY KEY(`id`))")
            v1.execSQL("CREATE TABLE `categories` (`id` TEXT NOT NULL, `nom` TEXT NOT NULL, `icone` TEXT NOT NULL, `pour` TEXT NOT NULL, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, PRIMARY KEY(`id`))")
            v1.execSQL("CREATE TABLE `personnes` (`id` TEXT NOT NULL, `nom` TEXT NOT NULL, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, PRIMARY KEY(`id`))")
            v1.execSQL("CREATE TABLE `operations` (`id` TEXT NOT NULL, `compteId` TEXT NOT NULL, `type` TEXT NOT NULL, `montant` INTEGER NOT NULL, `designation` TEXT, `categorieId` TEXT, `personneId` TEXT, `detteId` TEXT, `roleDette` TEXT, `dateMillis` INTEGER NOT NULL, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, PRIMARY KEY(`id`))")
            v1.execSQL("CREATE TABLE `dettes` (`id` TEXT NOT NULL, `sens` TEXT NOT NULL, `montantInitial` INTEGER NOT NULL, `personneId` TEXT, `compteConcerneId` TEXT, `motif` TEXT, `echeanceMillis` INTEGER, `rappel` INTEGER NOT NULL, `dateMillis` INTEGER NOT NULL, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, PRIMARY KEY(`id`))")
            v1.execSQL("INSERT INTO comptes VALUES ('c1', 'Caisse', 'STANDARD', 'CASH', 0, 1, 1, NULL)")
            v1.execSQL("INSERT INTO operations VALUES ('o1', 'c1', 'SORTIE', 300, 'Pain', NULL, NULL, NULL, NULL, 1, 1, 1, NULL)")
            // This sets SQLite's user_version, which Room reads to start the migrations from
            // version 1.
            v1.version = 1
        }
        // Opening the base runs every migration over the two rows written above.
        val base = ouvrir()
        val compte = carnetBrut(base, Devise.XOF, "", "", "", "").comptes.single()
        // Columns added by the migrations give the old account PERSONNEL as its activity and no
        // estimated cost.
        assertEquals(Activite.PERSONNEL to null, compte.activite to compte.coutEstime)
        val ancienne = OperationsRoom(base).observerToutes().first().single()
        // The old operation keeps its amount of 300, and its payment method, which is absent in
        // version 1, reads as null.
        assertEquals(300L to null, ancienne.montant to ancienne.moyen)
        // Les tables nées en route s'écrivent comme celles d'une base neuve.
        ParkingRoom(base).ecrireType(TypeEngin("auto", "Auto", "auto", ModeTarif.JOUR, prixJour = 500, creeLe = 1, modifieLe = 1))
        // A table that did not exist in version 1 can be written and read back after the
        // migrations.
        assertEquals("auto", ParkingRoom(base).observerTypes().first().single().id)
    }

    private companion object {
        const val NOM = "geze-test.db"
    }
}
