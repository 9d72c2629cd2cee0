/*
 * Defines the SQLite schema of GezeDb for Room and hands out one lazily built DAO per accessor.
 * createOpenDelegate returns the delegate Room drives when a connection opens. createAllTables
 * builds seventeen tables, their indices and the master-table hash row. dropAllTables removes
 * those tables, onPreMigrate runs before migrations, and onValidateSchema compares each table on
 * disk, in turn, with the expected column and index sets. createInvalidationTracker and
 * clearAllTables work from the same seventeen table names, so a new table has to be added to the
 * DDL, both lists, dropAllTables and the validation together. Each DAO implementation receives
 * this database object when it is first requested.
 */
package tg.milawe.geze.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class GezeDb_Impl : GezeDb() {
  /**
   * Built on the first call to reglages(), using Kotlin's default lazy mode, which synchronizes
   * the first initialisation so that concurrent callers share one ReglagesDao_Impl. Every DAO
   * field below follows the same pattern and passes this database to its implementation.
   */
  private val _reglagesDao: Lazy<ReglagesDao> = lazy {
    ReglagesDao_Impl(this)
  }

  private val _comptesDao: Lazy<ComptesDao> = lazy {
    ComptesDao_Impl(this)
  }

  private val _categoriesDao: Lazy<CategoriesDao> = lazy {
    CategoriesDao_Impl(this)
  }

  private val _personnesDao: Lazy<PersonnesDao> = lazy {
    PersonnesDao_Impl(this)
  }

  private val _operationsDao: Lazy<OperationsDao> = lazy {
    OperationsDao_Impl(this)
  }

  private val _dettesDao: Lazy<DettesDao> = lazy {
    DettesDao_Impl(this)
  }

  private val _articlesDao: Lazy<ArticlesDao> = lazy {
    ArticlesDao_Impl(this)
  }

  private val _ventesDao: Lazy<VentesDao> = lazy {
    VentesDao_Impl(this)
  }

  private val _lignesVenteDao: Lazy<LignesVenteDao> = lazy {
    LignesVenteDao_Impl(this)
  }

  private val _operateursDao: Lazy<OperateursDao> = lazy {
    OperateursDao_Impl(this)
  }

  private val _rayonsDao: Lazy<RayonsDao> = lazy {
    RayonsDao_Impl(this)
  }

  private val _ajustementsStockDao: Lazy<AjustementsStockDao> = lazy {
    AjustementsStockDao_Impl(this)
  }

  private val _servicesCaisseDao: Lazy<ServicesCaisseDao> = lazy {
    ServicesCaisseDao_Impl(this)
  }

  private val _typesEnginDao: Lazy<TypesEnginDao> = lazy {
    TypesEnginDao_Impl(this)
  }

  private val _passagesDao: Lazy<PassagesDao> = lazy {
    PassagesDao_Impl(this)
  }

  private val _epargneDao: Lazy<EpargneDao> = lazy {
    EpargneDao_Impl(this)
  }

  private val _remonteeDao: Lazy<RemonteeDao> = lazy {
    RemonteeDao_Impl(this)
  }

  /**
   * Room calls this to get the object that creates, checks and drops the schema. The delegate is
   * an anonymous inner object, so its overrides can call this database's
   * internalInitInvalidationTracker directly.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // 18 is the schema version that Room compares with the version stored in the file; an older
    // stored version sends Room down the migration path. The first hash is the identity hash that
    // createAllTables writes into room_master_table, and Room compares the stored hash with these
    // on later opens. A mismatch at the same version makes the open fail, so any change to the DDL
    // needs a matching change to this hash.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(18,
        "95fbb3cec62043485466a7d0b14ac232", "6e74030e5f9d8b20f27cf790132edcae") {
      // Runs when Room has to build the schema from nothing. Every statement uses IF NOT EXISTS,
      // so a table that already exists is left untouched instead of raising an error, which also
      // means an existing table with an older shape is not corrected here.
      public override fun createAllTables(connection: SQLiteConnection) {
        // The only table keyed by an INTEGER id. Every other table uses a TEXT primary key, which
        // SQLite never generates, so inserts into those tables must supply the id themselves. This
        // table, comptes and operateurs get no modifieLe index, unlike the other fourteen.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `reglages` (`id` INTEGER NOT NULL, `devise` TEXT NOT NULL, `compteParDefautId` TEXT NOT NULL, `premium` INTEGER NOT NULL, `montantsMasques` INTEGER NOT NULL, `monde` TEXT NOT NULL, `modeSombre` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // activite carries DEFAULT 'PERSONNEL' and is the only TEXT column with a default, and the
        // validation expects that default text with its quotes. SQLite allows ALTER TABLE ADD
        // COLUMN for a NOT NULL column only when it has a non-null default, and rows that already
        // exist then read that value.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `comptes` (`id` TEXT NOT NULL, `nom` TEXT NOT NULL, `type` TEXT NOT NULL, `source` TEXT NOT NULL, `soldeInitial` INTEGER NOT NULL, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, `activite` TEXT NOT NULL DEFAULT 'PERSONNEL', `coutEstime` INTEGER, PRIMARY KEY(`id`))")
        // No table in this schema has a UNIQUE constraint besides its primary key, so two
        // categories may share the same nom. creeLe and modifieLe are NOT NULL here, as in every
        // entity table except reglages, while supprimeLe accepts NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`id` TEXT NOT NULL, `nom` TEXT NOT NULL, `icone` TEXT NOT NULL, `pour` TEXT NOT NULL, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, PRIMARY KEY(`id`))")
        // A non-unique ascending index on modifieLe, paired with
        // TableInfo.Index("index_categories_modifieLe", false, ...) in the validation. The name,
        // column and order must agree in both places, or a migrated file fails validation.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_categories_modifieLe` ON `categories` (`modifieLe`)")
        // telephone and activite accept NULL here, unlike activite in comptes, which is NOT NULL
        // with a default. A personne row saved without them stores NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `personnes` (`id` TEXT NOT NULL, `nom` TEXT NOT NULL, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, `telephone` TEXT, `activite` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_personnes_modifieLe` ON `personnes` (`modifieLe`)")
        // Of the nineteen columns, only id, compteId, type, montant, dateMillis, creeLe and
        // modifieLe are NOT NULL, and the other twelve accept NULL. montant and commission are
        // INTEGER, so they hold whole numbers only, and the *Id columns are not foreign keys.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `operations` (`id` TEXT NOT NULL, `compteId` TEXT NOT NULL, `type` TEXT NOT NULL, `montant` INTEGER NOT NULL, `designation` TEXT, `categorieId` TEXT, `personneId` TEXT, `detteId` TEXT, `roleDette` TEXT, `transfertId` TEXT, `dateMillis` INTEGER NOT NULL, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, `modifiePar` TEXT, `commission` INTEGER, `numeroClient` TEXT, `referenceOperateur` TEXT, `moyen` TEXT, PRIMARY KEY(`id`))")
        // operations is one of three tables with a second index: dateMillis here, sortieMillis on
        // passages and objectifId on versements. Every other table has the modifieLe index at
        // most.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_operations_dateMillis` ON `operations` (`dateMillis`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_operations_modifieLe` ON `operations` (`modifieLe`)")
        // rappel is NOT NULL while echeanceMillis and rappelsJours accept NULL, so a row can hold
        // a rappel value without an echeanceMillis. The schema itself does not tie these columns
        // together.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `dettes` (`id` TEXT NOT NULL, `sens` TEXT NOT NULL, `montantInitial` INTEGER NOT NULL, `personneId` TEXT, `compteConcerneId` TEXT, `motif` TEXT, `echeanceMillis` INTEGER, `rappel` INTEGER NOT NULL, `rappelsJours` TEXT, `dateMillis` INTEGER NOT NULL, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_dettes_modifieLe` ON `dettes` (`modifieLe`)")
        // stock is a NOT NULL INTEGER with no CHECK constraint, so the schema accepts zero and
        // negative values. prixAchat, rayonId, photo, seuilAlerte and reference may be NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `articles` (`id` TEXT NOT NULL, `nom` TEXT NOT NULL, `prix` INTEGER NOT NULL, `prixAchat` INTEGER, `stock` INTEGER NOT NULL, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, `rayonId` TEXT, `photo` TEXT, `seuilAlerte` INTEGER, `reference` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_articles_modifieLe` ON `articles` (`modifieLe`)")
        // gracie is NOT NULL with DEFAULT 0 and is the only INTEGER column with a default, which
        // the validation expects as the text "0". numero is NOT NULL but not unique, so the schema
        // alone does not stop two ventes from sharing a numero and prefixe.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ventes` (`id` TEXT NOT NULL, `numero` INTEGER NOT NULL, `prefixe` TEXT, `operationId` TEXT, `remise` INTEGER NOT NULL, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, `remisePourcent` INTEGER, `modifiePar` TEXT, `remisePar` TEXT, `annulePar` TEXT, `gracie` INTEGER NOT NULL DEFAULT 0, `graciePar` TEXT, `gracieLe` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ventes_modifieLe` ON `ventes` (`modifieLe`)")
        // Rows point at their vente through venteId, which is NOT NULL but not a foreign key.
        // Deleting a ventes row therefore leaves its lignes_vente rows in place unless the calling
        // code removes them as well.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `lignes_vente` (`id` TEXT NOT NULL, `venteId` TEXT NOT NULL, `designation` TEXT NOT NULL, `quantite` INTEGER NOT NULL, `prixUnitaire` INTEGER NOT NULL, `articleId` TEXT, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, `renduPar` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_lignes_vente_modifieLe` ON `lignes_vente` (`modifieLe`)")
        // Apart from its primary key, operateurs has no index. codeHash, codeSel and droits are
        // NOT NULL TEXT and codeIterations is a NOT NULL INTEGER, so every row must carry all
        // four.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `operateurs` (`id` TEXT NOT NULL, `nom` TEXT NOT NULL, `codeHash` TEXT NOT NULL, `codeSel` TEXT NOT NULL, `codeIterations` INTEGER NOT NULL, `droits` TEXT NOT NULL, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, PRIMARY KEY(`id`))")
        // The smallest table, with five columns: id, nom, creeLe, modifieLe and supprimeLe.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `rayons` (`id` TEXT NOT NULL, `nom` TEXT NOT NULL, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_rayons_modifieLe` ON `rayons` (`modifieLe`)")
        // ecart is a NOT NULL INTEGER with no sign constraint, so both positive and negative
        // values are stored. The column named compte is a nullable INTEGER, unlike the TEXT
        // compteId columns in other tables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ajustements_stock` (`id` TEXT NOT NULL, `articleId` TEXT NOT NULL, `ecart` INTEGER NOT NULL, `motif` TEXT, `prixUnitaire` INTEGER, `transfertId` TEXT, `modifiePar` TEXT, `dateMillis` INTEGER NOT NULL, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, `compte` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ajustements_stock_modifieLe` ON `ajustements_stock` (`modifieLe`)")
        // compteId and operateurId are NOT NULL, while fermeLe, montantCompte, attendu and
        // fermeture all accept NULL. A row can therefore exist with only fondOuverture and
        // ouvertLe filled among its amount and date columns.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `services_caisse` (`id` TEXT NOT NULL, `compteId` TEXT NOT NULL, `operateurId` TEXT NOT NULL, `fondOuverture` INTEGER NOT NULL, `ouvertLe` INTEGER NOT NULL, `fermeLe` INTEGER, `montantCompte` INTEGER, `attendu` INTEGER, `fermeture` TEXT, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_services_caisse_modifieLe` ON `services_caisse` (`modifieLe`)")
        // prixPassage, premiereHeure, heureSuivante, prixJour and ordre are all NOT NULL INTEGER
        // without defaults, so every insert must give each of them a value, even if that value is
        // zero.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `types_engin` (`id` TEXT NOT NULL, `nom` TEXT NOT NULL, `icone` TEXT NOT NULL, `mode` TEXT NOT NULL, `prixPassage` INTEGER NOT NULL, `premiereHeure` INTEGER NOT NULL, `heureSuivante` INTEGER NOT NULL, `prixJour` INTEGER NOT NULL, `ordre` INTEGER NOT NULL, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_types_engin_modifieLe` ON `types_engin` (`modifieLe`)")
        // typeEnginId and plaque are NOT NULL, while sortieMillis, montant and operationId accept
        // NULL. sansPayer is a NOT NULL INTEGER without a default, so every insert must set it
        // explicitly.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `passages` (`id` TEXT NOT NULL, `numero` INTEGER NOT NULL, `prefixe` TEXT, `typeEnginId` TEXT NOT NULL, `plaque` TEXT NOT NULL, `plaqueRemorque` TEXT, `photo` TEXT, `couleur` TEXT, `entreeMillis` INTEGER NOT NULL, `sortieMillis` INTEGER, `montant` INTEGER, `operationId` TEXT, `sansPayer` INTEGER NOT NULL, `modifiePar` TEXT, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_passages_modifieLe` ON `passages` (`modifieLe`)")
        // Indexes the nullable sortieMillis. SQLite stores NULL entries in the index too, so a
        // filter such as sortieMillis IS NULL can use this index.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_passages_sortieMillis` ON `passages` (`sortieMillis`)")
        // The widest table, with 23 columns. Among its INTEGER columns, the three rattrapage*
        // ones, cadenasJusquauJour, atteintLe and supprimeLe accept NULL, and all the rest are NOT
        // NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `objectifs` (`id` TEXT NOT NULL, `nom` TEXT NOT NULL, `dessin` TEXT NOT NULL, `photo` TEXT, `cible` INTEGER NOT NULL, `deja` INTEGER NOT NULL, `creationJour` INTEGER NOT NULL, `finJour` INTEGER NOT NULL, `rythme` TEXT NOT NULL, `montant` INTEGER NOT NULL, `rattrapageMontant` INTEGER, `rattrapageDepuisJour` INTEGER, `rattrapageJusquauJour` INTEGER, `serieDepuisJour` INTEGER NOT NULL, `lieu` TEXT NOT NULL, `compteId` TEXT, `cadenasJusquauJour` INTEGER, `temoinNom` TEXT, `temoinNumero` TEXT, `atteintLe` INTEGER, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_objectifs_modifieLe` ON `objectifs` (`modifieLe`)")
        // Each versement names its objectif in objectifId, which is NOT NULL but not a foreign
        // key, and may name an operationId. source is NOT NULL TEXT.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `versements` (`id` TEXT NOT NULL, `objectifId` TEXT NOT NULL, `montant` INTEGER NOT NULL, `dateMillis` INTEGER NOT NULL, `operationId` TEXT, `source` TEXT NOT NULL, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_versements_modifieLe` ON `versements` (`modifieLe`)")
        // A second index on versements, on objectifId, so lookups by objectif need not scan the
        // whole table. The validation expects this exact name.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_versements_objectifId` ON `versements` (`objectifId`)")
        // Room's own bookkeeping table, created together with the entity tables. It appears in
        // neither dropAllTables, the invalidation tracker nor clearAllTables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE with the fixed id 42 keeps a single row and overwrites any earlier
        // hash. The value written is the same identity hash passed to the delegate, and Room reads
        // it back on later opens.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '95fbb3cec62043485466a7d0b14ac232')")
      }

      // Drops the seventeen entity tables, and SQLite drops each table's indices along with it.
      // The order does not matter, because no table references another through a foreign key.
      // room_master_table is left in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `reglages`")
        connection.execSQL("DROP TABLE IF EXISTS `comptes`")
        connection.execSQL("DROP TABLE IF EXISTS `categories`")
        connection.execSQL("DROP TABLE IF EXISTS `personnes`")
        connection.execSQL("DROP TABLE IF EXISTS `operations`")
        connection.execSQL("DROP TABLE IF EXISTS `dettes`")
        connection.execSQL("DROP TABLE IF EXISTS `articles`")
        connection.execSQL("DROP TABLE IF EXISTS `ventes`")
        connection.execSQL("DROP TABLE IF EXISTS `lignes_vente`")
        connection.execSQL("DROP TABLE IF EXISTS `operateurs`")
        connection.execSQL("DROP TABLE IF EXISTS `rayons`")
        connection.execSQL("DROP TABLE IF EXISTS `ajustements_stock`")
        connection.execSQL("DROP TABLE IF EXISTS `services_caisse`")
        connection.execSQL("DROP TABLE IF EXISTS `types_engin`")
        connection.execSQL("DROP TABLE IF EXISTS `passages`")
        connection.execSQL("DROP TABLE IF EXISTS `objectifs`")
        connection.execSQL("DROP TABLE IF EXISTS `versements`")
      }

      // Runs on every open, after creation or migration. It lets the invalidation tracker set up
      // its tracking on this connection, so observed queries learn about writes to the tracked
      // tables.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Called before migrations run, to remove Room's FTS sync triggers. This schema has no
      // virtual tables, which matches the empty shadow-table map in createInvalidationTracker.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Rebuilds the expected shape of each table in a fixed order and compares it with what read
      // finds in the file. At the first mismatch it returns a failed result holding both
      // descriptions, so each attempt reports only one bad table. Example: if a migration added
      // coutEstime to comptes as INTEGER NOT NULL, the expected notNull of false differs, the
      // result names comptes(tg.milawe.geze.data.CompteE), and the tables after comptes go
      // unchecked.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsReglages: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are the column name, declared type, not-null flag, position in the primary
        // key (1 for id, 0 elsewhere), default value as SQL text or null, and an origin marker.
        // They must mirror the CREATE TABLE statement for reglages.
        _columnsReglages.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsReglages.put("devise", TableInfo.Column("devise", "TEXT", true, 0, null, 1))
        _columnsReglages.put("compteParDefautId", TableInfo.Column("compteParDefautId", "TEXT", true, 0, null, 1))
        _columnsReglages.put("premium", TableInfo.Column("premium", "INTEGER", true, 0, null, 1))
        _columnsReglages.put("montantsMasques", TableInfo.Column("montantsMasques", "INTEGER", true, 0, null, 1))
        _columnsReglages.put("monde", TableInfo.Column("monde", "TEXT", true, 0, null, 1))
        _columnsReglages.put("modeSombre", TableInfo.Column("modeSombre", "INTEGER", true, 0, null, 1))
        val _foreignKeysReglages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReglages: MutableSet<TableInfo.Index> = mutableSetOf()
        // reglages declares no foreign keys and no indices, so both sets are empty. An index
        // created on this table with CREATE INDEX would therefore count as a mismatch.
        val _infoReglages: TableInfo = TableInfo("reglages", _columnsReglages, _foreignKeysReglages,
            _indicesReglages)
        val _existingReglages: TableInfo = read(connection, "reglages")
        if (!_infoReglages.equals(_existingReglages)) {
          // A false result makes Room reject the open with this text. trimMargin strips everything
          // up to and including each | marker, so the expected and found descriptions appear on
          // their own lines.
          return RoomOpenDelegate.ValidationResult(false,
              """
              |reglages(tg.milawe.geze.data.ReglagesE).
              | Expected:
              |""".trimMargin() + _infoReglages + """

              | Found:
              |""".trimMargin() + _existingReglages)
        }
        // comptes is checked next, with ten columns and no indices. supprimeLe and coutEstime are
        // its only nullable columns.
        val _columnsComptes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsComptes.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsComptes.put("nom", TableInfo.Column("nom", "TEXT", true, 0, null, 1))
        _columnsComptes.put("type", TableInfo.Column("type", "TEXT", true, 0, null, 1))
        _columnsComptes.put("source", TableInfo.Column("source", "TEXT", true, 0, null, 1))
        _columnsComptes.put("soldeInitial", TableInfo.Column("soldeInitial", "INTEGER", true, 0, null,
            1))
        _columnsComptes.put("creeLe", TableInfo.Column("creeLe", "INTEGER", true, 0, null, 1))
        _columnsComptes.put("modifieLe", TableInfo.Column("modifieLe", "INTEGER", true, 0, null, 1))
        _columnsComptes.put("supprimeLe", TableInfo.Column("supprimeLe", "INTEGER", false, 0, null, 1))
        // The default is given as SQL text, 'PERSONNEL' with its quotes, which is the form SQLite
        // reports. Writing it without the quotes would make comptes fail validation.
        _columnsComptes.put("activite", TableInfo.Column("activite", "TEXT", true, 0, "'PERSONNEL'", 1))
        _columnsComptes.put("coutEstime", TableInfo.Column("coutEstime", "INTEGER", false, 0, null, 1))
        val _foreignKeysComptes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesComptes: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoComptes: TableInfo = TableInfo("comptes", _columnsComptes, _foreignKeysComptes,
            _indicesComptes)
        val _existingComptes: TableInfo = read(connection, "comptes")
        if (!_infoComptes.equals(_existingComptes)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |comptes(tg.milawe.geze.data.CompteE).
              | Expected:
              |""".trimMargin() + _infoComptes + """

              | Found:
              |""".trimMargin() + _existingComptes)
        }
        // categories expects seven columns, with supprimeLe the only nullable one, plus its single
        // modifieLe index.
        val _columnsCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCategories.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsCategories.put("nom", TableInfo.Column("nom", "TEXT", true, 0, null, 1))
        _columnsCategories.put("icone", TableInfo.Column("icone", "TEXT", true, 0, null, 1))
        _columnsCategories.put("pour", TableInfo.Column("pour", "TEXT", true, 0, null, 1))
        _columnsCategories.put("creeLe", TableInfo.Column("creeLe", "INTEGER", true, 0, null, 1))
        _columnsCategories.put("modifieLe", TableInfo.Column("modifieLe", "INTEGER", true, 0, null, 1))
        _columnsCategories.put("supprimeLe", TableInfo.Column("supprimeLe", "INTEGER", false, 0, null,
            1))
        val _foreignKeysCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCategories: MutableSet<TableInfo.Index> = mutableSetOf()
        // The Index arguments are the name, the unique flag, the column list and the order of each
        // column. false and ASC match the plain CREATE INDEX statement for categories.
        _indicesCategories.add(TableInfo.Index("index_categories_modifieLe", false,
            listOf("modifieLe"), listOf("ASC")))
        val _infoCategories: TableInfo = TableInfo("categories", _columnsCategories,
            _foreignKeysCategories, _indicesCategories)
        val _existingCategories: TableInfo = read(connection, "categories")
        if (!_infoCategories.equals(_existingCategories)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |categories(tg.milawe.geze.data.CategorieE).
              | Expected:
              |""".trimMargin() + _infoCategories + """

              | Found:
              |""".trimMargin() + _existingCategories)
        }
        // personnes expects seven columns, three of them nullable (supprimeLe, telephone and
        // activite), plus the modifieLe index.
        val _columnsPersonnes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPersonnes.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsPersonnes.put("nom", TableInfo.Column("nom", "TEXT", true, 0, null, 1))
        _columnsPersonnes.put("creeLe", TableInfo.Column("creeLe", "INTEGER", true, 0, null, 1))
        _columnsPersonnes.put("modifieLe", TableInfo.Column("modifieLe", "INTEGER", true, 0, null, 1))
        _columnsPersonnes.put("supprimeLe", TableInfo.Column("supprimeLe", "INTEGER", false, 0, null,
            1))
        _columnsPersonnes.put("telephone", TableInfo.Column("telephone", "TEXT", false, 0, null, 1))
        _columnsPersonnes.put("activite", TableInfo.Column("activite", "TEXT", false, 0, null, 1))
        val _foreignKeysPersonnes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPersonnes: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPersonnes.add(TableInfo.Index("index_personnes_modifieLe", false, listOf("modifieLe"),
            listOf("ASC")))
        val _infoPersonnes: TableInfo = TableInfo("personnes", _columnsPersonnes, _foreignKeysPersonnes,
            _indicesPersonnes)
        val _existingPersonnes: TableInfo = read(connection, "personnes")
        if (!_infoPersonnes.equals(_existingPersonnes)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |personnes(tg.milawe.geze.data.PersonneE).
              | Expected:
              |""".trimMargin() + _infoPersonnes + """

              | Found:
              |""".trimMargin() + _existingPersonnes)
        }
        // operations expects nineteen columns, and each not-null flag must match the DDL. For
        // example, compteId is true here while categorieId, personneId and detteId are false.
        val _columnsOperations: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOperations.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsOperations.put("compteId", TableInfo.Column("compteId", "TEXT", true, 0, null, 1))
        _columnsOperations.put("type", TableInfo.Column("type", "TEXT", true, 0, null, 1))
        _columnsOperations.put("montant", TableInfo.Column("montant", "INTEGER", true, 0, null, 1))
        _columnsOperations.put("designation", TableInfo.Column("designation", "TEXT", false, 0, null,
            1))
        _columnsOperations.put("categorieId", TableInfo.Column("categorieId", "TEXT", false, 0, null,
            1))
        _columnsOperations.put("personneId", TableInfo.Column("personneId", "TEXT", false, 0, null,
            1))
        _columnsOperations.put("detteId", TableInfo.Column("detteId", "TEXT", false, 0, null, 1))
        _columnsOperations.put("roleDette", TableInfo.Column("roleDette", "TEXT", false, 0, null, 1))
        _columnsOperations.put("transfertId", TableInfo.Column("transfertId", "TEXT", false, 0, null,
            1))
        _columnsOperations.put("dateMillis", TableInfo.Column("dateMillis", "INTEGER", true, 0, null,
            1))
        _columnsOperations.put("creeLe", TableInfo.Column("creeLe", "INTEGER", true, 0, null, 1))
        _columnsOperations.put("modifieLe", TableInfo.Column("modifieLe", "INTEGER", true, 0, null, 1))
        _columnsOperations.put("supprimeLe", TableInfo.Column("supprimeLe", "INTEGER", false, 0, null,
            1))
        _columnsOperations.put("modifiePar", TableInfo.Column("modifiePar", "TEXT", false, 0, null, 1))
        _columnsOperations.put("commission", TableInfo.Column("commission", "INTEGER", false, 0, null,
            1))
        _columnsOperations.put("numeroClient", TableInfo.Column("numeroClient", "TEXT", false, 0, null,
            1))
        _columnsOperations.put("referenceOperateur", TableInfo.Column("referenceOperateur", "TEXT",
            false, 0, null, 1))
        _columnsOperations.put("moyen", TableInfo.Column("moyen", "TEXT", false, 0, null, 1))
        val _foreignKeysOperations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOperations: MutableSet<TableInfo.Index> = mutableSetOf()
        // Both operations indices are expected. A migration that omits
        // index_operations_dateMillis, or creates it under another name, leaves this set unequal
        // to the one read from the file.
        _indicesOperations.add(TableInfo.Index("index_operations_dateMillis", false, listOf("dateMillis"),
            listOf("ASC")))
        _indicesOperations.add(TableInfo.Index("index_operations_modifieLe", false, listOf("modifieLe"),
            listOf("ASC")))
        val _infoOperations: TableInfo = TableInfo("operations", _columnsOperations,
            _foreignKeysOperations, _indicesOperations)
        val _existingOperations: TableInfo = read(connection, "operations")
        if (!_infoOperations.equals(_existingOperations)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |operations(tg.milawe.geze.data.OperationE).
              | Expected:
              |""".trimMargin() + _infoOperations + """

              | Found:
              |""".trimMargin() + _existingOperations)
        }
        // dettes expects thirteen columns. personneId, compteConcerneId, motif, echeanceMillis,
        // rappelsJours and supprimeLe are nullable, and rappel is NOT NULL.
        val _columnsDettes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDettes.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsDettes.put("sens", TableInfo.Column("sens", "TEXT", true, 0, null, 1))
        _columnsDettes.put("montantInitial", TableInfo.Column("montantInitial", "INTEGER", true, 0,
            null, 1))
        _columnsDettes.put("personneId", TableInfo.Column("personneId", "TEXT", false, 0, null, 1))
        _columnsDettes.put("compteConcerneId", TableInfo.Column("compteConcerneId", "TEXT", false, 0,
            null, 1))
        _columnsDettes.put("motif", TableInfo.Column("motif", "TEXT", false, 0, null, 1))
        _columnsDettes.put("echeanceMillis", TableInfo.Column("echeanceMillis", "INTEGER", false, 0,
            null, 1))
        _columnsDettes.put("rappel", TableInfo.Column("rappel", "INTEGER", true, 0, null, 1))
        _columnsDettes.put("rappelsJours", TableInfo.Column("rappelsJours", "TEXT", false, 0, null,
            1))
        _columnsDettes.put("dateMillis", TableInfo.Column("dateMillis", "INTEGER", true, 0, null, 1))
        _columnsDettes.put("creeLe", TableInfo.Column("creeLe", "INTEGER", true, 0, null, 1))
        _columnsDettes.put("modifieLe", TableInfo.Column("modifieLe", "INTEGER", true, 0, null, 1))
        _columnsDettes.put("supprimeLe", TableInfo.Column("supprimeLe", "INTEGER", false, 0, null, 1))
        val _foreignKeysDettes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDettes: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesDettes.add(TableInfo.Index("index_dettes_modifieLe", false, listOf("modifieLe"),
            listOf("ASC")))
        val _infoDettes: TableInfo = TableInfo("dettes", _columnsDettes, _foreignKeysDettes,
            _indicesDettes)
        val _existingDettes: TableInfo = read(connection, "dettes")
        if (!_infoDettes.equals(_existingDettes)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |dettes(tg.milawe.geze.data.DetteE).
              | Expected:
              |""".trimMargin() + _infoDettes + """

              | Found:
              |""".trimMargin() + _existingDettes)
        }
        // articles expects twelve columns. For instance, stock has notNull true and prixAchat has
        // false, exactly as in the DDL.
        val _columnsArticles: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsArticles.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsArticles.put("nom", TableInfo.Column("nom", "TEXT", true, 0, null, 1))
        _columnsArticles.put("prix", TableInfo.Column("prix", "INTEGER", true, 0, null, 1))
        _columnsArticles.put("prixAchat", TableInfo.Column("prixAchat", "INTEGER", false, 0, null, 1))
        _columnsArticles.put("stock", TableInfo.Column("stock", "INTEGER", true, 0, null, 1))
        _columnsArticles.put("creeLe", TableInfo.Column("creeLe", "INTEGER", true, 0, null, 1))
        _columnsArticles.put("modifieLe", TableInfo.Column("modifieLe", "INTEGER", true, 0, null, 1))
        _columnsArticles.put("supprimeLe", TableInfo.Column("supprimeLe", "INTEGER", false, 0, null, 1))
        _columnsArticles.put("rayonId", TableInfo.Column("rayonId", "TEXT", false, 0, null, 1))
        _columnsArticles.put("photo", TableInfo.Column("photo", "TEXT", false, 0, null, 1))
        _columnsArticles.put("seuilAlerte", TableInfo.Column("seuilAlerte", "INTEGER", false, 0, null,
            1))
        _columnsArticles.put("reference", TableInfo.Column("reference", "TEXT", false, 0, null, 1))
        val _foreignKeysArticles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesArticles: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesArticles.add(TableInfo.Index("index_articles_modifieLe", false, listOf("modifieLe"),
            listOf("ASC")))
        val _infoArticles: TableInfo = TableInfo("articles", _columnsArticles, _foreignKeysArticles,
            _indicesArticles)
        val _existingArticles: TableInfo = read(connection, "articles")
        if (!_infoArticles.equals(_existingArticles)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |articles(tg.milawe.geze.data.ArticleE).
              | Expected:
              |""".trimMargin() + _infoArticles + """

              | Found:
              |""".trimMargin() + _existingArticles)
        }
        // ventes expects fifteen columns, and gracie is the only one of them whose default is
        // compared.
        val _columnsVentes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsVentes.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsVentes.put("numero", TableInfo.Column("numero", "INTEGER", true, 0, null, 1))
        _columnsVentes.put("prefixe", TableInfo.Column("prefixe", "TEXT", false, 0, null, 1))
        _columnsVentes.put("operationId", TableInfo.Column("operationId", "TEXT", false, 0, null, 1))
        _columnsVentes.put("remise", TableInfo.Column("remise", "INTEGER", true, 0, null, 1))
        _columnsVentes.put("creeLe", TableInfo.Column("creeLe", "INTEGER", true, 0, null, 1))
        _columnsVentes.put("modifieLe", TableInfo.Column("modifieLe", "INTEGER", true, 0, null, 1))
        _columnsVentes.put("supprimeLe", TableInfo.Column("supprimeLe", "INTEGER", false, 0, null, 1))
        _columnsVentes.put("remisePourcent", TableInfo.Column("remisePourcent", "INTEGER", false, 0,
            null, 1))
        _columnsVentes.put("modifiePar", TableInfo.Column("modifiePar", "TEXT", false, 0, null, 1))
        _columnsVentes.put("remisePar", TableInfo.Column("remisePar", "TEXT", false, 0, null, 1))
        _columnsVentes.put("annulePar", TableInfo.Column("annulePar", "TEXT", false, 0, null, 1))
        // The default "0" here pairs with DEFAULT 0 in the ventes DDL. Removing it from only one
        // of the two places makes ventes fail validation.
        _columnsVentes.put("gracie", TableInfo.Column("gracie", "INTEGER", true, 0, "0", 1))
        _columnsVentes.put("graciePar", TableInfo.Column("graciePar", "TEXT", false, 0, null, 1))
        _columnsVentes.put("gracieLe", TableInfo.Column("gracieLe", "INTEGER", false, 0, null, 1))
        val _foreignKeysVentes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVentes: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesVentes.add(TableInfo.Index("index_ventes_modifieLe", false, listOf("modifieLe"),
            listOf("ASC")))
        val _infoVentes: TableInfo = TableInfo("ventes", _columnsVentes, _foreignKeysVentes,
            _indicesVentes)
        val _existingVentes: TableInfo = read(connection, "ventes")
        if (!_infoVentes.equals(_existingVentes)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |ventes(tg.milawe.geze.data.VenteE).
              | Expected:
              |""".trimMargin() + _infoVentes + """

              | Found:
              |""".trimMargin() + _existingVentes)
        }
        // lignes_vente expects ten columns. id, venteId, designation, quantite, prixUnitaire,
        // creeLe and modifieLe are NOT NULL.
        val _columnsLignesVente: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLignesVente.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsLignesVente.put("venteId", TableInfo.Column("venteId", "TEXT", true, 0, null, 1))
        _columnsLignesVente.put("designation", TableInfo.Column("designation", "TEXT", true, 0, null,
            1))
        _columnsLignesVente.put("quantite", TableInfo.Column("quantite", "INTEGER", true, 0, null, 1))
        _columnsLignesVente.put("prixUnitaire", TableInfo.Column("prixUnitaire", "INTEGER", true, 0,
            null, 1))
        _columnsLignesVente.put("articleId", TableInfo.Column("articleId", "TEXT", false, 0, null, 1))
        _columnsLignesVente.put("creeLe", TableInfo.Column("creeLe", "INTEGER", true, 0, null, 1))
        _columnsLignesVente.put("modifieLe", TableInfo.Column("modifieLe", "INTEGER", true, 0, null, 1))
        _columnsLignesVente.put("supprimeLe", TableInfo.Column("supprimeLe", "INTEGER", false, 0, null,
            1))
        _columnsLignesVente.put("renduPar", TableInfo.Column("renduPar", "TEXT", false, 0, null, 1))
        val _foreignKeysLignesVente: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLignesVente: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesLignesVente.add(TableInfo.Index("index_lignes_vente_modifieLe", false, listOf("modifieLe"),
            listOf("ASC")))
        val _infoLignesVente: TableInfo = TableInfo("lignes_vente", _columnsLignesVente,
            _foreignKeysLignesVente, _indicesLignesVente)
        val _existingLignesVente: TableInfo = read(connection, "lignes_vente")
        if (!_infoLignesVente.equals(_existingLignesVente)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |lignes_vente(tg.milawe.geze.data.LigneVenteE).
              | Expected:
              |""".trimMargin() + _infoLignesVente + """

              | Found:
              |""".trimMargin() + _existingLignesVente)
        }
        // operateurs expects nine columns, with supprimeLe the only nullable one.
        val _columnsOperateurs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOperateurs.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsOperateurs.put("nom", TableInfo.Column("nom", "TEXT", true, 0, null, 1))
        _columnsOperateurs.put("codeHash", TableInfo.Column("codeHash", "TEXT", true, 0, null, 1))
        _columnsOperateurs.put("codeSel", TableInfo.Column("codeSel", "TEXT", true, 0, null, 1))
        _columnsOperateurs.put("codeIterations", TableInfo.Column("codeIterations", "INTEGER", true, 0,
            null, 1))
        _columnsOperateurs.put("droits", TableInfo.Column("droits", "TEXT", true, 0, null, 1))
        _columnsOperateurs.put("creeLe", TableInfo.Column("creeLe", "INTEGER", true, 0, null, 1))
        _columnsOperateurs.put("modifieLe", TableInfo.Column("modifieLe", "INTEGER", true, 0, null, 1))
        _columnsOperateurs.put("supprimeLe", TableInfo.Column("supprimeLe", "INTEGER", false, 0, null,
            1))
        val _foreignKeysOperateurs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOperateurs: MutableSet<TableInfo.Index> = mutableSetOf()
        // The index set is empty, as for reglages and comptes, which matches the lack of any
        // CREATE INDEX statement for operateurs.
        val _infoOperateurs: TableInfo = TableInfo("operateurs", _columnsOperateurs,
            _foreignKeysOperateurs, _indicesOperateurs)
        val _existingOperateurs: TableInfo = read(connection, "operateurs")
        if (!_infoOperateurs.equals(_existingOperateurs)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |operateurs(tg.milawe.geze.data.OperateurE).
              | Expected:
              |""".trimMargin() + _infoOperateurs + """

              | Found:
              |""".trimMargin() + _existingOperateurs)
        }
        // rayons expects its five columns and the modifieLe index.
        val _columnsRayons: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRayons.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsRayons.put("nom", TableInfo.Column("nom", "TEXT", true, 0, null, 1))
        _columnsRayons.put("creeLe", TableInfo.Column("creeLe", "INTEGER", true, 0, null, 1))
        _columnsRayons.put("modifieLe", TableInfo.Column("modifieLe", "INTEGER", true, 0, null, 1))
        _columnsRayons.put("supprimeLe", TableInfo.Column("supprimeLe", "INTEGER", false, 0, null, 1))
        val _foreignKeysRayons: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRayons: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesRayons.add(TableInfo.Index("index_rayons_modifieLe", false, listOf("modifieLe"),
            listOf("ASC")))
        val _infoRayons: TableInfo = TableInfo("rayons", _columnsRayons, _foreignKeysRayons,
            _indicesRayons)
        val _existingRayons: TableInfo = read(connection, "rayons")
        if (!_infoRayons.equals(_existingRayons)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |rayons(tg.milawe.geze.data.RayonE).
              | Expected:
              |""".trimMargin() + _infoRayons + """

              | Found:
              |""".trimMargin() + _existingRayons)
        }
        // ajustements_stock expects twelve columns, with compte checked as a nullable INTEGER.
        val _columnsAjustementsStock: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAjustementsStock.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsAjustementsStock.put("articleId", TableInfo.Column("articleId", "TEXT", true, 0, null,
            1))
        _columnsAjustementsStock.put("ecart", TableInfo.Column("ecart", "INTEGER", true, 0, null, 1))
        _columnsAjustementsStock.put("motif", TableInfo.Column("motif", "TEXT", false, 0, null, 1))
        _columnsAjustementsStock.put("prixUnitaire", TableInfo.Column("prixUnitaire", "INTEGER", false,
            0, null, 1))
        _columnsAjustementsStock.put("transfertId", TableInfo.Column("transfertId", "TEXT", false, 0,
            null, 1))
        _columnsAjustementsStock.put("modifiePar", TableInfo.Column("modifiePar", "TEXT", false, 0,
            null, 1))
        _columnsAjustementsStock.put("dateMillis", TableInfo.Column("dateMillis", "INTEGER", true, 0,
            null, 1))
        _columnsAjustementsStock.put("creeLe", TableInfo.Column("creeLe", "INTEGER", true, 0, null, 1))
        _columnsAjustementsStock.put("modifieLe", TableInfo.Column("modifieLe", "INTEGER", true, 0,
            null, 1))
        _columnsAjustementsStock.put("supprimeLe", TableInfo.Column("supprimeLe", "INTEGER", false, 0,
            null, 1))
        _columnsAjustementsStock.put("compte", TableInfo.Column("compte", "INTEGER", false, 0, null,
            1))
        val _foreignKeysAjustementsStock: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAjustementsStock: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAjustementsStock.add(TableInfo.Index("index_ajustements_stock_modifieLe", false,
            listOf("modifieLe"), listOf("ASC")))
        val _infoAjustementsStock: TableInfo = TableInfo("ajustements_stock", _columnsAjustementsStock,
            _foreignKeysAjustementsStock, _indicesAjustementsStock)
        val _existingAjustementsStock: TableInfo = read(connection, "ajustements_stock")
        if (!_infoAjustementsStock.equals(_existingAjustementsStock)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |ajustements_stock(tg.milawe.geze.data.AjustementStockE).
              | Expected:
              |""".trimMargin() + _infoAjustementsStock + """

              | Found:
              |""".trimMargin() + _existingAjustementsStock)
        }
        // services_caisse expects twelve columns. fermeLe, montantCompte, attendu, fermeture and
        // supprimeLe are nullable.
        val _columnsServicesCaisse: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsServicesCaisse.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsServicesCaisse.put("compteId", TableInfo.Column("compteId", "TEXT", true, 0, null, 1))
        _columnsServicesCaisse.put("operateurId", TableInfo.Column("operateurId", "TEXT", true, 0, null,
            1))
        _columnsServicesCaisse.put("fondOuverture", TableInfo.Column("fondOuverture", "INTEGER", true,
            0, null, 1))
        _columnsServicesCaisse.put("ouvertLe", TableInfo.Column("ouvertLe", "INTEGER", true, 0, null,
            1))
        _columnsServicesCaisse.put("fermeLe", TableInfo.Column("fermeLe", "INTEGER", false, 0, null, 1))
        _columnsServicesCaisse.put("montantCompte", TableInfo.Column("montantCompte", "INTEGER", false,
            0, null, 1))
        _columnsServicesCaisse.put("attendu", TableInfo.Column("attendu", "INTEGER", false, 0, null, 1))
        _columnsServicesCaisse.put("fermeture", TableInfo.Column("fermeture", "TEXT", false, 0, null, 1))
        _columnsServicesCaisse.put("creeLe", TableInfo.Column("creeLe", "INTEGER", true, 0, null, 1))
        _columnsServicesCaisse.put("modifieLe", TableInfo.Column("modifieLe", "INTEGER", true, 0, null,
            1))
        _columnsServicesCaisse.put("supprimeLe", TableInfo.Column("supprimeLe", "INTEGER", false, 0,
            null, 1))
        val _foreignKeysServicesCaisse: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesServicesCaisse: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesServicesCaisse.add(TableInfo.Index("index_services_caisse_modifieLe", false,
            listOf("modifieLe"), listOf("ASC")))
        val _infoServicesCaisse: TableInfo = TableInfo("services_caisse", _columnsServicesCaisse,
            _foreignKeysServicesCaisse, _indicesServicesCaisse)
        val _existingServicesCaisse: TableInfo = read(connection, "services_caisse")
        if (!_infoServicesCaisse.equals(_existingServicesCaisse)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |services_caisse(tg.milawe.geze.data.ServiceCaisseE).
              | Expected:
              |""".trimMargin() + _infoServicesCaisse + """

              | Found:
              |""".trimMargin() + _existingServicesCaisse)
        }
        // types_engin expects twelve columns. Everything except supprimeLe is NOT NULL, including
        // the five price and ordre columns.
        val _columnsTypesEngin: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTypesEngin.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsTypesEngin.put("nom", TableInfo.Column("nom", "TEXT", true, 0, null, 1))
        _columnsTypesEngin.put("icone", TableInfo.Column("icone", "TEXT", true, 0, null, 1))
        _columnsTypesEngin.put("mode", TableInfo.Column("mode", "TEXT", true, 0, null, 1))
        _columnsTypesEngin.put("prixPassage", TableInfo.Column("prixPassage", "INTEGER", true, 0, null,
            1))
        _columnsTypesEngin.put("premiereHeure", TableInfo.Column("premiereHeure", "INTEGER", true, 0,
            null, 1))
        _columnsTypesEngin.put("heureSuivante", TableInfo.Column("heureSuivante", "INTEGER", true, 0,
            null, 1))
        _columnsTypesEngin.put("prixJour", TableInfo.Column("prixJour", "INTEGER", true, 0, null, 1))
        _columnsTypesEngin.put("ordre", TableInfo.Column("ordre", "INTEGER", true, 0, null, 1))
        _columnsTypesEngin.put("creeLe", TableInfo.Column("creeLe", "INTEGER", true, 0, null, 1))
        _columnsTypesEngin.put("modifieLe", TableInfo.Column("modifieLe", "INTEGER", true, 0, null, 1))
        _columnsTypesEngin.put("supprimeLe", TableInfo.Column("supprimeLe", "INTEGER", false, 0, null,
            1))
        val _foreignKeysTypesEngin: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTypesEngin: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTypesEngin.add(TableInfo.Index("index_types_engin_modifieLe", false, listOf("modifieLe"),
            listOf("ASC")))
        val _infoTypesEngin: TableInfo = TableInfo("types_engin", _columnsTypesEngin,
            _foreignKeysTypesEngin, _indicesTypesEngin)
        val _existingTypesEngin: TableInfo = read(connection, "types_engin")
        if (!_infoTypesEngin.equals(_existingTypesEngin)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |types_engin(tg.milawe.geze.data.TypeEnginE).
              | Expected:
              |""".trimMargin() + _infoTypesEngin + """

              | Found:
              |""".trimMargin() + _existingTypesEngin)
        }
        // passages expects seventeen columns, and it is one of the three tables checked against
        // two indices.
        val _columnsPassages: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPassages.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsPassages.put("numero", TableInfo.Column("numero", "INTEGER", true, 0, null, 1))
        _columnsPassages.put("prefixe", TableInfo.Column("prefixe", "TEXT", false, 0, null, 1))
        _columnsPassages.put("typeEnginId", TableInfo.Column("typeEnginId", "TEXT", true, 0, null, 1))
        _columnsPassages.put("plaque", TableInfo.Column("plaque", "TEXT", true, 0, null, 1))
        _columnsPassages.put("plaqueRemorque", TableInfo.Column("plaqueRemorque", "TEXT", false, 0,
            null, 1))
        _columnsPassages.put("photo", TableInfo.Column("photo", "TEXT", false, 0, null, 1))
        _columnsPassages.put("couleur", TableInfo.Column("couleur", "TEXT", false, 0, null, 1))
        _columnsPassages.put("entreeMillis", TableInfo.Column("entreeMillis", "INTEGER", true, 0, null,
            1))
        _columnsPassages.put("sortieMillis", TableInfo.Column("sortieMillis", "INTEGER", false, 0,
            null, 1))
        _columnsPassages.put("montant", TableInfo.Column("montant", "INTEGER", false, 0, null, 1))
        _columnsPassages.put("operationId", TableInfo.Column("operationId", "TEXT", false, 0, null, 1))
        _columnsPassages.put("sansPayer", TableInfo.Column("sansPayer", "INTEGER", true, 0, null, 1))
        _columnsPassages.put("modifiePar", TableInfo.Column("modifiePar", "TEXT", false, 0, null, 1))
        _columnsPassages.put("creeLe", TableInfo.Column("creeLe", "INTEGER", true, 0, null, 1))
        _columnsPassages.put("modifieLe", TableInfo.Column("modifieLe", "INTEGER", true, 0, null, 1))
        _columnsPassages.put("supprimeLe", TableInfo.Column("supprimeLe", "INTEGER", false, 0, null, 1))
        val _foreignKeysPassages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPassages: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPassages.add(TableInfo.Index("index_passages_modifieLe", false, listOf("modifieLe"),
            listOf("ASC")))
        // The sortieMillis index must exist under this name alongside the modifieLe one, or
        // passages fails validation.
        _indicesPassages.add(TableInfo.Index("index_passages_sortieMillis", false,
            listOf("sortieMillis"), listOf("ASC")))
        val _infoPassages: TableInfo = TableInfo("passages", _columnsPassages, _foreignKeysPassages,
            _indicesPassages)
        val _existingPassages: TableInfo = read(connection, "passages")
        if (!_infoPassages.equals(_existingPassages)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |passages(tg.milawe.geze.data.PassageE).
              | Expected:
              |""".trimMargin() + _infoPassages + """

              | Found:
              |""".trimMargin() + _existingPassages)
        }
        // objectifs expects all 23 columns, and each nullable column listed in its DDL has notNull
        // false here.
        val _columnsObjectifs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsObjectifs.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsObjectifs.put("nom", TableInfo.Column("nom", "TEXT", true, 0, null, 1))
        _columnsObjectifs.put("dessin", TableInfo.Column("dessin", "TEXT", true, 0, null, 1))
        _columnsObjectifs.put("photo", TableInfo.Column("photo", "TEXT", false, 0, null, 1))
        _columnsObjectifs.put("cible", TableInfo.Column("cible", "INTEGER", true, 0, null, 1))
        _columnsObjectifs.put("deja", TableInfo.Column("deja", "INTEGER", true, 0, null, 1))
        _columnsObjectifs.put("creationJour", TableInfo.Column("creationJour", "INTEGER", true, 0,
            null, 1))
        _columnsObjectifs.put("finJour", TableInfo.Column("finJour", "INTEGER", true, 0, null, 1))
        _columnsObjectifs.put("rythme", TableInfo.Column("rythme", "TEXT", true, 0, null, 1))
        _columnsObjectifs.put("montant", TableInfo.Column("montant", "INTEGER", true, 0, null, 1))
        _columnsObjectifs.put("rattrapageMontant", TableInfo.Column("rattrapageMontant", "INTEGER",
            false, 0, null, 1))
        _columnsObjectifs.put("rattrapageDepuisJour", TableInfo.Column("rattrapageDepuisJour",
            "INTEGER", false, 0, null, 1))
        _columnsObjectifs.put("rattrapageJusquauJour", TableInfo.Column("rattrapageJusquauJour",
            "INTEGER", false, 0, null, 1))
        _columnsObjectifs.put("serieDepuisJour", TableInfo.Column("serieDepuisJour", "INTEGER", true, 0,
            null, 1))
        _columnsObjectifs.put("lieu", TableInfo.Column("lieu", "TEXT", true, 0, null, 1))
        _columnsObjectifs.put("compteId", TableInfo.Column("compteId", "TEXT", false, 0, null, 1))
        _columnsObjectifs.put("cadenasJusquauJour", TableInfo.Column("cadenasJusquauJour", "INTEGER",
            false, 0, null, 1))
        _columnsObjectifs.put("temoinNom", TableInfo.Column("temoinNom", "TEXT", false, 0, null, 1))
        _columnsObjectifs.put("temoinNumero", TableInfo.Column("temoinNumero", "TEXT", false, 0, null,
            1))
        _columnsObjectifs.put("atteintLe", TableInfo.Column("atteintLe", "INTEGER", false, 0, null, 1))
        _columnsObjectifs.put("creeLe", TableInfo.Column("creeLe", "INTEGER", true, 0, null, 1))
        _columnsObjectifs.put("modifieLe", TableInfo.Column("modifieLe", "INTEGER", true, 0, null, 1))
        _columnsObjectifs.put("supprimeLe", TableInfo.Column("supprimeLe", "INTEGER", false, 0, null,
            1))
        val _foreignKeysObjectifs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesObjectifs: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesObjectifs.add(TableInfo.Index("index_objectifs_modifieLe", false, listOf("modifieLe"),
            listOf("ASC")))
        val _infoObjectifs: TableInfo = TableInfo("objectifs", _columnsObjectifs, _foreignKeysObjectifs,
            _indicesObjectifs)
        val _existingObjectifs: TableInfo = read(connection, "objectifs")
        if (!_infoObjectifs.equals(_existingObjectifs)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |objectifs(tg.milawe.geze.data.ObjectifE).
              | Expected:
              |""".trimMargin() + _infoObjectifs + """

              | Found:
              |""".trimMargin() + _existingObjectifs)
        }
        // versements expects nine columns, with operationId and supprimeLe the only nullable ones.
        val _columnsVersements: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsVersements.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsVersements.put("objectifId", TableInfo.Column("objectifId", "TEXT", true, 0, null, 1))
        _columnsVersements.put("montant", TableInfo.Column("montant", "INTEGER", true, 0, null, 1))
        _columnsVersements.put("dateMillis", TableInfo.Column("dateMillis", "INTEGER", true, 0, null,
            1))
        _columnsVersements.put("operationId", TableInfo.Column("operationId", "TEXT", false, 0, null,
            1))
        _columnsVersements.put("source", TableInfo.Column("source", "TEXT", true, 0, null, 1))
        _columnsVersements.put("creeLe", TableInfo.Column("creeLe", "INTEGER", true, 0, null, 1))
        _columnsVersements.put("modifieLe", TableInfo.Column("modifieLe", "INTEGER", true, 0, null, 1))
        _columnsVersements.put("supprimeLe", TableInfo.Column("supprimeLe", "INTEGER", false, 0, null,
            1))
        val _foreignKeysVersements: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVersements: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesVersements.add(TableInfo.Index("index_versements_modifieLe", false, listOf("modifieLe"),
            listOf("ASC")))
        // The objectifId index is the second entry in the versements index set, and both entries
        // have to match.
        _indicesVersements.add(TableInfo.Index("index_versements_objectifId", false, listOf("objectifId"),
            listOf("ASC")))
        val _infoVersements: TableInfo = TableInfo("versements", _columnsVersements,
            _foreignKeysVersements, _indicesVersements)
        val _existingVersements: TableInfo = read(connection, "versements")
        if (!_infoVersements.equals(_existingVersements)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |versements(tg.milawe.geze.data.VersementE).
              | Expected:
              |""".trimMargin() + _infoVersements + """

              | Found:
              |""".trimMargin() + _existingVersements)
        }
        // Reached only when all seventeen tables have matched. The null message means there is
        // nothing to report.
        return RoomOpenDelegate.ValidationResult(true, null)
      }

      // No extra work runs after creation, so the entity tables start empty and only
      // room_master_table holds a row.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // No extra work runs after migrations. Validation alone decides whether the migrated file is
      // accepted.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }
    }
    return _openDelegate
  }

  /**
   * Builds the tracker that tells observers when tables change. The empty shadow map reflects that
   * no table here is an FTS table, and the empty view map that the schema defines no views.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only the names listed here are tracked. A query that observes a table left out of this list
    // would not be re-run when that table changes. The list matches the seventeen tables created
    // above.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "reglages", "comptes",
        "categories", "personnes", "operations", "dettes", "articles", "ventes", "lignes_vente",
        "operateurs", "rayons", "ajustements_stock", "services_caisse", "types_engin", "passages",
        "objectifs", "versements")
  }

  /**
   * Deletes every row from the seventeen tables but keeps the tables themselves, their indices and
   * room_master_table, so the schema and the stored hash survive.
   */
  public override fun clearAllTables() {
    // The false argument tells performClear that there are no foreign keys, so it does not need to
    // relax foreign key enforcement while deleting. That holds because no table declares a foreign
    // key.
    super.performClear(false, "reglages", "comptes", "categories", "personnes", "operations", "dettes",
        "articles", "ventes", "lignes_vente", "operateurs", "rayons", "ajustements_stock",
        "services_caisse", "types_engin", "passages", "objectifs", "versements")
  }

  /**
   * Maps each DAO interface to the converter classes that its implementation reports it needs.
   * Room uses this map to check that any converters which must be provided through the builder are
   * present. All seventeen DAOs are listed.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ReglagesDao::class, ReglagesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ComptesDao::class, ComptesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CategoriesDao::class, CategoriesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PersonnesDao::class, PersonnesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(OperationsDao::class, OperationsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DettesDao::class, DettesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ArticlesDao::class, ArticlesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(VentesDao::class, VentesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LignesVenteDao::class, LignesVenteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(OperateursDao::class, OperateursDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RayonsDao::class, RayonsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AjustementsStockDao::class, AjustementsStockDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ServicesCaisseDao::class, ServicesCaisseDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TypesEnginDao::class, TypesEnginDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PassagesDao::class, PassagesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EpargneDao::class, EpargneDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RemonteeDao::class, RemonteeDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so the builder needs no AutoMigrationSpec instance.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so no automatic migrations exist. Reaching version 18 from an older
   * file depends on migrations given to the database builder or on its fallback settings.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the single instance held by its lazy field, creating it on the first
   * call. Later calls from any thread return the same object.
   */
  public override fun reglages(): ReglagesDao = _reglagesDao.value

  public override fun comptes(): ComptesDao = _comptesDao.value

  public override fun categories(): CategoriesDao = _categoriesDao.value

  public override fun personnes(): PersonnesDao = _personnesDao.value

  public override fun operations(): OperationsDao = _operationsDao.value

  public override fun dettes(): DettesDao = _dettesDao.value

  public override fun articles(): ArticlesDao = _articlesDao.value

  public override fun ventes(): VentesDao = _ventesDao.value

  public override fun lignesVente(): LignesVenteDao = _lignesVenteDao.value

  public override fun operateurs(): OperateursDao = _operateursDao.value

  public override fun rayons(): RayonsDao = _rayonsDao.value

  public override fun ajustementsStock(): AjustementsStockDao = _ajustementsStockDao.value

  public override fun servicesCaisse(): ServicesCaisseDao = _servicesCaisseDao.value

  public override fun typesEngin(): TypesEnginDao = _typesEnginDao.value

  public override fun passages(): PassagesDao = _passagesDao.value

  public override fun epargne(): EpargneDao = _epargneDao.value

  public override fun remontee(): RemonteeDao = _remonteeDao.value
}
