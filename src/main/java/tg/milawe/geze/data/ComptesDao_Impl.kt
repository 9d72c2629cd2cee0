/*
 * Implements ComptesDao over a RoomDatabase, reading and writing the `comptes` table through raw
 * SQLite statements. Writes run through performSuspending in a write transaction, and inserts go
 * through one reusable EntityInsertAdapter that binds ten columns in a fixed order. Each read
 * prepares a statement, finds column indexes by name, steps through the rows and builds CompteE
 * values, turning NULL in supprimeLe and coutEstime into Kotlin null; the statement is closed in a
 * finally block. The two observe methods return Flows that re-query whenever `comptes` changes.
 * Whether supprimeLe is NULL decides if a row counts as active or archived: archiver sets it,
 * restaurer clears it, and effacer removes the row outright.
 */
package tg.milawe.geze.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Holds only the database and the insert adapter, both set once in init, so instances keep no
 * per-call state between queries.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ComptesDao_Impl(
  __db: RoomDatabase,
) : ComptesDao {
  /**
   * Every method passes this to performSuspending or createFlow, which provide the connection the
   * SQL runs on.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by each ecrire call, so the INSERT text and its binding logic
   * are not rebuilt per write.
   */
  private val __insertAdapterOfCompteE: EntityInsertAdapter<CompteE>
  init {
    this.__db = __db
    this.__insertAdapterOfCompteE = object : EntityInsertAdapter<CompteE>() {
      // OR REPLACE makes a row that conflicts on a unique or primary key column get replaced
      // instead of failing the insert, so ecrire serves for both creating and overwriting an
      // account.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `comptes` (`id`,`nom`,`type`,`source`,`soldeInitial`,`creeLe`,`modifieLe`,`supprimeLe`,`activite`,`coutEstime`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Parameter indexes are 1-based and must follow the column list in createQuery; reordering
      // one without the other would write values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: CompteE) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.nom)
        statement.bindText(3, entity.type)
        statement.bindText(4, entity.source)
        statement.bindLong(5, entity.soldeInitial)
        statement.bindLong(6, entity.creeLe)
        statement.bindLong(7, entity.modifieLe)
        // A null supprimeLe is bound as SQL NULL, and that is exactly what the `IS NULL` filters
        // in observerTous and standard test for active rows.
        val _tmpSupprimeLe: Long? = entity.supprimeLe
        if (_tmpSupprimeLe == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpSupprimeLe)
        }
        statement.bindText(9, entity.activite)
        // coutEstime is optional too, so null is stored as SQL NULL rather than as a number.
        val _tmpCoutEstime: Long? = entity.coutEstime
        if (_tmpCoutEstime == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpCoutEstime)
        }
      }
    }
  }

  /**
   * The flags ask for a writable connection inside a transaction, so the insert commits as one
   * unit and notifies Flows observing `comptes`.
   */
  public override suspend fun ecrire(compte: CompteE): Unit = performSuspending(__db, false, true) {
      _connection ->
    __insertAdapterOfCompteE.insert(_connection, compte)
  }

  /**
   * The Flow emits active accounts ordered by creeLe, oldest first, and re-runs the query each
   * time the `comptes` table is reported changed. With the read-only flag set to false, the query
   * is not wrapped in a transaction.
   */
  public override fun observerTous(): Flow<List<CompteE>> {
    val _sql: String = "SELECT * FROM comptes WHERE supprimeLe IS NULL ORDER BY creeLe"
    return createFlow(__db, false, arrayOf("comptes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are found by column name, not by position, so column order in the table does not
        // matter; a missing column throws here instead of reading wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfSoldeInitial: Int = getColumnIndexOrThrow(_stmt, "soldeInitial")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _columnIndexOfActivite: Int = getColumnIndexOrThrow(_stmt, "activite")
        val _columnIndexOfCoutEstime: Int = getColumnIndexOrThrow(_stmt, "coutEstime")
        val _result: MutableList<CompteE> = mutableListOf()
        // step() returns true while a row is available, so an empty result yields an empty list
        // rather than null.
        while (_stmt.step()) {
          val _item: CompteE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNom: String
          _tmpNom = _stmt.getText(_columnIndexOfNom)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpSoldeInitial: Long
          _tmpSoldeInitial = _stmt.getLong(_columnIndexOfSoldeInitial)
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          val _tmpActivite: String
          _tmpActivite = _stmt.getText(_columnIndexOfActivite)
          val _tmpCoutEstime: Long?
          if (_stmt.isNull(_columnIndexOfCoutEstime)) {
            _tmpCoutEstime = null
          } else {
            _tmpCoutEstime = _stmt.getLong(_columnIndexOfCoutEstime)
          }
          // Arguments are positional and follow CompteE's constructor order as called here; a
          // change to that constructor must be mirrored in all four read methods.
          _item = CompteE(_tmpId,_tmpNom,_tmpType,_tmpSource,_tmpSoldeInitial,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe,_tmpActivite,_tmpCoutEstime)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a getText or getLong call throws
        // partway through a row.
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot read of every row, archived or not, ordered by creeLe. It runs on a read-only
   * connection without a transaction and does not observe later changes.
   */
  public override suspend fun tousMemeArchives(): List<CompteE> {
    val _sql: String = "SELECT * FROM comptes ORDER BY creeLe"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfSoldeInitial: Int = getColumnIndexOrThrow(_stmt, "soldeInitial")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _columnIndexOfActivite: Int = getColumnIndexOrThrow(_stmt, "activite")
        val _columnIndexOfCoutEstime: Int = getColumnIndexOrThrow(_stmt, "coutEstime")
        val _result: MutableList<CompteE> = mutableListOf()
        while (_stmt.step()) {
          val _item: CompteE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNom: String
          _tmpNom = _stmt.getText(_columnIndexOfNom)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpSoldeInitial: Long
          _tmpSoldeInitial = _stmt.getLong(_columnIndexOfSoldeInitial)
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          val _tmpActivite: String
          _tmpActivite = _stmt.getText(_columnIndexOfActivite)
          val _tmpCoutEstime: Long?
          if (_stmt.isNull(_columnIndexOfCoutEstime)) {
            _tmpCoutEstime = null
          } else {
            _tmpCoutEstime = _stmt.getLong(_columnIndexOfCoutEstime)
          }
          _item = CompteE(_tmpId,_tmpNom,_tmpType,_tmpSource,_tmpSoldeInitial,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe,_tmpActivite,_tmpCoutEstime)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one active row whose type is exactly 'STANDARD', or null if there is none. With LIMIT
   * 1 and no ORDER BY, the query does not fix which row comes back when several match.
   */
  public override suspend fun standard(): CompteE? {
    val _sql: String = "SELECT * FROM comptes WHERE type = 'STANDARD' AND supprimeLe IS NULL LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfSoldeInitial: Int = getColumnIndexOrThrow(_stmt, "soldeInitial")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _columnIndexOfActivite: Int = getColumnIndexOrThrow(_stmt, "activite")
        val _columnIndexOfCoutEstime: Int = getColumnIndexOrThrow(_stmt, "coutEstime")
        val _result: CompteE?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNom: String
          _tmpNom = _stmt.getText(_columnIndexOfNom)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpSoldeInitial: Long
          _tmpSoldeInitial = _stmt.getLong(_columnIndexOfSoldeInitial)
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          val _tmpActivite: String
          _tmpActivite = _stmt.getText(_columnIndexOfActivite)
          val _tmpCoutEstime: Long?
          if (_stmt.isNull(_columnIndexOfCoutEstime)) {
            _tmpCoutEstime = null
          } else {
            _tmpCoutEstime = _stmt.getLong(_columnIndexOfCoutEstime)
          }
          _result = CompteE(_tmpId,_tmpNom,_tmpType,_tmpSource,_tmpSoldeInitial,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe,_tmpActivite,_tmpCoutEstime)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits only archived rows, the most recently archived first: rows with supprimeLe 200 and 100
   * come out as 200, then 100. It re-runs on every change to `comptes`, including those made by
   * archiver and restaurer.
   */
  public override fun observerArchives(): Flow<List<CompteE>> {
    val _sql: String = "SELECT * FROM comptes WHERE supprimeLe IS NOT NULL ORDER BY supprimeLe DESC"
    return createFlow(__db, false, arrayOf("comptes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfSoldeInitial: Int = getColumnIndexOrThrow(_stmt, "soldeInitial")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _columnIndexOfActivite: Int = getColumnIndexOrThrow(_stmt, "activite")
        val _columnIndexOfCoutEstime: Int = getColumnIndexOrThrow(_stmt, "coutEstime")
        val _result: MutableList<CompteE> = mutableListOf()
        while (_stmt.step()) {
          val _item: CompteE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNom: String
          _tmpNom = _stmt.getText(_columnIndexOfNom)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpSoldeInitial: Long
          _tmpSoldeInitial = _stmt.getLong(_columnIndexOfSoldeInitial)
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          val _tmpActivite: String
          _tmpActivite = _stmt.getText(_columnIndexOfActivite)
          val _tmpCoutEstime: Long?
          if (_stmt.isNull(_columnIndexOfCoutEstime)) {
            _tmpCoutEstime = null
          } else {
            _tmpCoutEstime = _stmt.getLong(_columnIndexOfCoutEstime)
          }
          _item = CompteE(_tmpId,_tmpNom,_tmpType,_tmpSource,_tmpSoldeInitial,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe,_tmpActivite,_tmpCoutEstime)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Soft-deletes by stamping both supprimeLe and modifieLe with the same quand, which moves the
   * row from observerTous into observerArchives. An id that matches no row updates nothing and
   * raises no error.
   */
  public override suspend fun archiver(id: String, quand: Long): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "UPDATE comptes SET supprimeLe = ?, modifieLe = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Positions follow the `?` order in the SQL: quand twice, then id.
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, quand)
      _argIndex = 2
      _stmt.bindLong(_argIndex, quand)
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Clears supprimeLe so the row counts as active again, and sets modifieLe to quand; supprimeLe
   * is not bound because NULL is written directly in the SQL.
   */
  public override suspend fun restaurer(id: String, quand: Long): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "UPDATE comptes SET supprimeLe = NULL, modifieLe = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, quand)
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes the row permanently, whether archived or active; a missing id is a silent no-op
   * because the step result is not checked.
   */
  public override suspend fun effacer(id: String): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM comptes WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column here maps straight to String or Long, so the
     * entity needs no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
