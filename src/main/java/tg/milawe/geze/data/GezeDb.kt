/*
 * Declares the Room database: its seventeen entity tables, one DAO accessor per data area, the
 * schema version, and the migration chain that brings an installed database up to that version. A
 * version bump touches three places together: VERSION feeds the @Database annotation, each step N
 * to N+1 is its own Migration object, and TOUTES_LES_MIGRATIONS lists the steps in ascending
 * order. Most steps only run the SQL statement lists held in the MigrationV* objects, one
 * statement at a time in list order. SEED runs the Semis statements once, when the database file
 * is first created.
 */
package tg.milawe.geze.data

import androidx.room.ConstructedBy
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * Room checks each listed entity against the opened database's tables, so adding or changing one
 * needs a version bump and a migration that produces the same schema.
 */
@Database(
    entities = [
        CompteE::class,
        OperateurE::class,
        ArticleE::class,
        CategorieE::class,
        TypeEnginE::class,
        OperationE::class,
        VenteE::class, LigneVenteE::class,
        ServiceCaisseE::class,
        DetteE::class,
        AjustementStockE::class,
        PassageE::class,
        PersonneE::class,
        ReglagesE::class,
        RayonE::class,
        ObjectifE::class, VersementE::class,
    ],
    version = GezeDb.VERSION,
)
/**
 * Room obtains the concrete instance from GezeDbConstructor.
 */
@ConstructedBy(GezeDbConstructor::class)
abstract class GezeDb : RoomDatabase() {
    /**
     * Each accessor is implemented by GezeDb_Impl, the class that GezeDbConstructor instantiates.
     */
    abstract fun operations(): OperationsDao
    abstract fun dettes(): DettesDao
    abstract fun articles(): ArticlesDao
    abstract fun categories(): CategoriesDao
    abstract fun typesEngin(): TypesEnginDao
    abstract fun ventes(): VentesDao
    abstract fun lignesVente(): LignesVenteDao
    abstract fun servicesCaisse(): ServicesCaisseDao
    abstract fun ajustementsStock(): AjustementsStockDao
    abstract fun comptes(): ComptesDao
    abstract fun epargne(): EpargneDao
    abstract fun operateurs(): OperateursDao
    abstract fun passages(): PassagesDao
    abstract fun reglages(): ReglagesDao
    abstract fun rayons(): RayonsDao
    abstract fun personnes(): PersonnesDao
    abstract fun remontee(): RemonteeDao

    /**
     * Each Migration object here is created once and shared; TOUTES_LES_MIGRATIONS only wraps the
     * existing objects in a fresh array.
     */
    companion object {
        /**
         * Must equal the end version of the last migration. For example, raising it to 19 requires
         * a MIGRATION_18_19 listed after MIGRATION_17_18, otherwise Room has no upgrade path for
         * databases at version 18.
         */
        const val VERSION = 18

        /** Ajoute la colonne facultative `rappelsJours` à la table des dettes. */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: androidx.sqlite.SQLiteConnection) {
                // The column is added without NOT NULL or a default, so existing debt rows read
                // null in it.
                db.execSQL("ALTER TABLE dettes ADD COLUMN rappelsJours TEXT")
            }
        }

        /** Ajoute la colonne facultative `transfertId` à la table des opérations. */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: androidx.sqlite.SQLiteConnection) {
                // The column is nullable, so operations recorded before version 3 keep a null
                // transfertId.
                db.execSQL("ALTER TABLE operations ADD COLUMN transfertId TEXT")
            }
        }

        /** Le SQL vit dans [MigrationV4.SQL]. */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: androidx.sqlite.SQLiteConnection) {
                // Statements run one by one in list order; if one throws, the statements after it
                // do not run.
                MigrationV4.SQL.forEach { db.execSQL(it) }
            }
        }

        /** Le SQL vit dans [MigrationV5.SQL]. */
        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: androidx.sqlite.SQLiteConnection) {
                MigrationV5.SQL.forEach { db.execSQL(it) }
            }
        }

        /** Le SQL vit dans [MigrationV6.SQL]. */
        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: androidx.sqlite.SQLiteConnection) {
                MigrationV6.SQL.forEach { db.execSQL(it) }
            }
        }

        /** Le SQL vit dans [MigrationV7.SQL]. */
        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: androidx.sqlite.SQLiteConnection) {
                MigrationV7.SQL.forEach { db.execSQL(it) }
            }
        }

        /** Le SQL vit dans [MigrationV8.SQL]. */
        val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: androidx.sqlite.SQLiteConnection) {
                MigrationV8.SQL.forEach { db.execSQL(it) }
            }
        }

        /** Le SQL vit dans [MigrationV9.SQL]. */
        val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(db: androidx.sqlite.SQLiteConnection) {
                MigrationV9.SQL.forEach { db.execSQL(it) }
            }
        }

        /** Le SQL vit dans [MigrationV10.SQL]. */
        val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(db: androidx.sqlite.SQLiteConnection) {
                MigrationV10.SQL.forEach { db.execSQL(it) }
            }
        }

        /** Le SQL vit dans [MigrationV11.SQL]. */
        val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(db: androidx.sqlite.SQLiteConnection) {
                MigrationV11.SQL.forEach { db.execSQL(it) }
            }
        }

        /** Le SQL vit dans [MigrationV12.SQL]. */
        val MIGRATION_11_12 = object : Migration(11, 12) {
            override fun migrate(db: androidx.sqlite.SQLiteConnection) {
                MigrationV12.SQL.forEach { db.execSQL(it) }
            }
        }

        /** Le SQL vit dans [MigrationV13.SQL]. */
        val MIGRATION_12_13 = object : Migration(12, 13) {
            override fun migrate(db: androidx.sqlite.SQLiteConnection) {
                MigrationV13.SQL.forEach { db.execSQL(it) }
            }
        }

        /** Le SQL vit dans [MigrationV14.SQL]. */
        val MIGRATION_13_14 = object : Migration(13, 14) {
            override fun migrate(db: androidx.sqlite.SQLiteConnection) {
                MigrationV14.SQL.forEach { db.execSQL(it) }
            }
        }

        /** Le SQL vit dans [MigrationV15.SQL]. */
        val MIGRATION_14_15 = object : Migration(14, 15) {
            override fun migrate(db: androidx.sqlite.SQLiteConnection) {
                MigrationV15.SQL.forEach { db.execSQL(it) }
            }
        }

        /** Le SQL vit dans [MigrationV16.SQL]. */
        val MIGRATION_15_16 = object : Migration(15, 16) {
            override fun migrate(db: androidx.sqlite.SQLiteConnection) {
                MigrationV16.SQL.forEach { db.execSQL(it) }
            }
        }

        /** Le SQL vit dans [MigrationV17.SQL]. */
        val MIGRATION_16_17 = object : Migration(16, 17) {
            override fun migrate(db: androidx.sqlite.SQLiteConnection) {
                MigrationV17.SQL.forEach { db.execSQL(it) }
            }
        }

        /** Le SQL vit dans [MigrationV18.SQL]. */
        val MIGRATION_17_18 = object : Migration(17, 18) {
            override fun migrate(db: androidx.sqlite.SQLiteConnection) {
                // Last step of the chain; its end version matches VERSION.
                MigrationV18.SQL.forEach { db.execSQL(it) }
            }
        }

        /**
         * Migrations à poser à la construction de la base, dans l'ordre croissant des versions.
         * Un nouveau tableau à chaque lecture.
         */
        val TOUTES_LES_MIGRATIONS: Array<Migration>
            get() = arrayOf(
                MIGRATION_1_2,
                MIGRATION_2_3,
                MIGRATION_3_4,
                MIGRATION_4_5,
                MIGRATION_5_6,
                MIGRATION_6_7,
                MIGRATION_7_8,
                MIGRATION_8_9,
                MIGRATION_9_10,
                MIGRATION_10_11,
                MIGRATION_11_12,
                MIGRATION_12_13,
                MIGRATION_13_14,
                MIGRATION_14_15,
                MIGRATION_15_16,
                MIGRATION_16_17,
                MIGRATION_17_18,
            )

        /** Semis à la création de la base : le SQL vit dans [Semis.sql]. */
        val SEED = object : RoomDatabase.Callback() {
            // Room calls this only when the database file is created, after every table already
            // exists at VERSION. Installs reached through migrations therefore never receive these
            // seed rows, and the Semis SQL must target the latest schema.
            override fun onCreate(db: androidx.sqlite.SQLiteConnection) {
                super.onCreate(db)
                // Semis.sql() is called again on each creation, and its statements run in the
                // order it returns them.
                Semis.sql().forEach { db.execSQL(it) }
            }
        }
    }
}
