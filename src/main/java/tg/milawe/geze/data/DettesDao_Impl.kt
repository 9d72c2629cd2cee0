/*
 * Stores and reads rows of the `dettes` table through a Room database. `ecrire` upserts a whole
 * `DetteE` using the insert adapter built in `init`. `supprimer` hides a row by stamping
 * `supprimeLe`, while `effacer` deletes it outright. `observerToutes` emits a fresh list of the
 * rows that are not hidden, newest `dateMillis` first, and emits again after Room sees the table
 * change. Each write runs as a suspending call inside a transaction, and each statement is closed
 * in a `finally` block even when a step throws.
 */
package tg.milawe.geze.`data`

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName")
public class DettesDao_Impl(
  __db: RoomDatabase,
) : DettesDao {
  private val __db: RoomDatabase

  /**
   * Built once in `init` and reused by every `ecrire` call; the positions bound in `bind` must
   * stay in step with the 13 columns listed in `createQuery`.
   */
  private val __insertAdapterOfDetteE: EntityInsertAdapter<DetteE>
  init {
    this.__db = __db
    this.__insertAdapterOfDetteE = object : EntityInsertAdapter<DetteE>() {
      // With OR REPLACE, a row that clashes with an existing one on a primary or unique key is
      // deleted and replaced, so the same statement serves both creating and overwriting.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `dettes` (`id`,`sens`,`montantInitial`,`personneId`,`compteConcerneId`,`motif`,`echeanceMillis`,`rappel`,`rappelsJours`,`dateMillis`,`creeLe`,`modifieLe`,`supprimeLe`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter positions are 1-based and follow the column order of the INSERT. Each nullable
      // field binds SQL NULL when absent rather than a value.
      protected override fun bind(statement: SQLiteStatement, entity: DetteE) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.sens)
        statement.bindLong(3, entity.montantInitial)
        val _tmpPersonneId: String? = entity.personneId
        if (_tmpPersonneId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPersonneId)
        }
        val _tmpCompteConcerneId: String? = entity.compteConcerneId
        if (_tmpCompteConcerneId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpCompteConcerneId)
        }
        val _tmpMotif: String? = entity.motif
        if (_tmpMotif == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpMotif)
        }
        val _tmpEcheanceMillis: Long? = entity.echeanceMillis
        if (_tmpEcheanceMillis == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpEcheanceMillis)
        }
        // The Boolean is stored as an integer, for example true becomes 1; `observerToutes` reads
        // any nonzero value back as true.
        val _tmp: Int = if (entity.rappel) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmpRappelsJours: String? = entity.rappelsJours
        if (_tmpRappelsJours == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpRappelsJours)
        }
        statement.bindLong(10, entity.dateMillis)
        statement.bindLong(11, entity.creeLe)
        statement.bindLong(12, entity.modifieLe)
        val _tmpSupprimeLe: Long? = entity.supprimeLe
        if (_tmpSupprimeLe == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpSupprimeLe)
        }
      }
    }
  }

  /**
   * The arguments to `performSuspending` mean not read-only and inside a transaction, so the write
   * commits as a unit or not at all.
   */
  public override suspend fun ecrire(dette: DetteE): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDetteE.insert(_connection, dette)
  }

  public override fun observerToutes(): Flow<List<DetteE>> {
    // Rows with a non-null `supprimeLe`, as set by `supprimer`, are left out. Rows with equal
    // `dateMillis` come back in no defined order.
    val _sql: String = "SELECT * FROM dettes WHERE supprimeLe IS NULL ORDER BY dateMillis DESC"
    // `createFlow` re-runs this block whenever Room notices a change to the listed "dettes" table,
    // so every `ecrire`, `supprimer` or `effacer` leads to a new list.
    return createFlow(__db, false, arrayOf("dettes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name once per query, so the column order of `SELECT *` does not
        // matter. A column missing from the result throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSens: Int = getColumnIndexOrThrow(_stmt, "sens")
        val _columnIndexOfMontantInitial: Int = getColumnIndexOrThrow(_stmt, "montantInitial")
        val _columnIndexOfPersonneId: Int = getColumnIndexOrThrow(_stmt, "personneId")
        val _columnIndexOfCompteConcerneId: Int = getColumnIndexOrThrow(_stmt, "compteConcerneId")
        val _columnIndexOfMotif: Int = getColumnIndexOrThrow(_stmt, "motif")
        val _columnIndexOfEcheanceMillis: Int = getColumnIndexOrThrow(_stmt, "echeanceMillis")
        val _columnIndexOfRappel: Int = getColumnIndexOrThrow(_stmt, "rappel")
        val _columnIndexOfRappelsJours: Int = getColumnIndexOrThrow(_stmt, "rappelsJours")
        val _columnIndexOfDateMillis: Int = getColumnIndexOrThrow(_stmt, "dateMillis")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        // An empty table or an all-hidden table yields an empty list, never null.
        val _result: MutableList<DetteE> = mutableListOf()
        while (_stmt.step()) {
          val _item: DetteE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSens: String
          _tmpSens = _stmt.getText(_columnIndexOfSens)
          val _tmpMontantInitial: Long
          _tmpMontantInitial = _stmt.getLong(_columnIndexOfMontantInitial)
          val _tmpPersonneId: String?
          if (_stmt.isNull(_columnIndexOfPersonneId)) {
            _tmpPersonneId = null
          } else {
            _tmpPersonneId = _stmt.getText(_columnIndexOfPersonneId)
          }
          val _tmpCompteConcerneId: String?
          if (_stmt.isNull(_columnIndexOfCompteConcerneId)) {
            _tmpCompteConcerneId = null
          } else {
            _tmpCompteConcerneId = _stmt.getText(_columnIndexOfCompteConcerneId)
          }
          val _tmpMotif: String?
          if (_stmt.isNull(_columnIndexOfMotif)) {
            _tmpMotif = null
          } else {
            _tmpMotif = _stmt.getText(_columnIndexOfMotif)
          }
          val _tmpEcheanceMillis: Long?
          if (_stmt.isNull(_columnIndexOfEcheanceMillis)) {
            _tmpEcheanceMillis = null
          } else {
            _tmpEcheanceMillis = _stmt.getLong(_columnIndexOfEcheanceMillis)
          }
          val _tmpRappel: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfRappel).toInt()
          // Any nonzero integer becomes true: stored 1 gives true, 0 gives false, and 2 would also
          // give true.
          _tmpRappel = _tmp != 0
          val _tmpRappelsJours: String?
          if (_stmt.isNull(_columnIndexOfRappelsJours)) {
            _tmpRappelsJours = null
          } else {
            _tmpRappelsJours = _stmt.getText(_columnIndexOfRappelsJours)
          }
          val _tmpDateMillis: Long
          _tmpDateMillis = _stmt.getLong(_columnIndexOfDateMillis)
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
          // Arguments are passed by position, so their order must match the parameter order of the
          // `DetteE` constructor.
          _item = DetteE(_tmpId,_tmpSens,_tmpMontantInitial,_tmpPersonneId,_tmpCompteConcerneId,_tmpMotif,_tmpEcheanceMillis,_tmpRappel,_tmpRappelsJours,_tmpDateMillis,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Performs a soft delete by setting both `supprimeLe` and `modifieLe` to `quand`, keeping the
   * row but removing it from `observerToutes`. An unknown id updates zero rows without error.
   */
  public override suspend fun supprimer(
    id: String,
    quand: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE dettes SET supprimeLe = ?, modifieLe = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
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
   * Removes the row for good, unlike `supprimer`. An unknown id deletes nothing and raises no
   * error.
   */
  public override suspend fun effacer(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM dettes WHERE id = ?"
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
     * Returns an empty list because no type converters are needed; every column maps to text, long
     * or a Boolean stored as an integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
