/*
 * Implements the operator account table access over Room's SQLite statement API. Writes go through
 * one insert adapter that replaces conflicting rows, and archiving is a soft delete that stamps
 * supprimeLe instead of removing the row. The two read methods return live flows of active rows
 * (supprimeLe NULL, sorted by nom) and archived rows (newest deletion first). Both flows are tied
 * to the "operateurs" table and re-run their query after any write to it, including the update in
 * archiver. Both map each row to OperateurE with the same column-by-name decoding.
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

@Suppress("ClassName", "RedundantVisibilityModifier", "RedundantUnitReturnType",
        "RemoveRedundantQualifierName", "UNUSED_PARAMETER", "unchecked_cast",
        "REDUNDANT_PROJECTION")
public class OperateursDao_Impl(
  __db: RoomDatabase,
) : OperateursDao {
  private val db: RoomDatabase

  /**
   * Binds the nine columns in the order listed in createQuery. Positions 1 to 9 must stay aligned
   * with that list if a column is added or reordered.
   */
  private val insertAdapterOfOperateurE: EntityInsertAdapter<OperateurE>
  init {
    this.db = __db
    this.insertAdapterOfOperateurE = object : EntityInsertAdapter<OperateurE>() {
      // INSERT OR REPLACE replaces a row that conflicts on a unique or primary key instead of
      // failing. The same call therefore serves both creating and updating an account.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `operateurs` (`id`,`nom`,`codeHash`,`codeSel`,`codeIterations`,`droits`,`creeLe`,`modifieLe`,`supprimeLe`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: OperateurE) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.nom)
        statement.bindText(3, entity.codeHash)
        statement.bindText(4, entity.codeSel)
        statement.bindLong(5, entity.codeIterations.toLong())
        statement.bindText(6, entity.droits)
        statement.bindLong(7, entity.creeLe)
        statement.bindLong(8, entity.modifieLe)
        // A null supprimeLe is bound as SQL NULL. observerTous selects active accounts only by
        // that NULL test.
        val _tmpSupprimeLe: Long? = entity.supprimeLe
        if (_tmpSupprimeLe == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpSupprimeLe)
        }
      }
    }
  }

  /**
   * Runs as a writable operation (read-only flag false) inside a transaction (last flag true).
   */
  public override suspend fun ecrire(operateur: OperateurE): Unit = performSuspending(db, false,
      true) { _connection ->
    insertAdapterOfOperateurE.insert(_connection, operateur)
  }

  public override fun observerTous(): Flow<List<OperateurE>> {
    val _sql: String = "SELECT * FROM operateurs WHERE supprimeLe IS NULL ORDER BY nom"
    // The table list makes Room re-run this block and emit a fresh list whenever "operateurs" is
    // invalidated by a write. An empty table yields an empty list, not null.
    return createFlow(db, false, arrayOf("operateurs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name once per query, so the SELECT * column order does not
        // matter. A missing column throws instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfCodeHash: Int = getColumnIndexOrThrow(_stmt, "codeHash")
        val _columnIndexOfCodeSel: Int = getColumnIndexOrThrow(_stmt, "codeSel")
        val _columnIndexOfCodeIterations: Int = getColumnIndexOrThrow(_stmt, "codeIterations")
        val _columnIndexOfDroits: Int = getColumnIndexOrThrow(_stmt, "droits")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _result: MutableList<OperateurE> = mutableListOf()
        while (_stmt.step()) {
          val _item: OperateurE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNom: String
          _tmpNom = _stmt.getText(_columnIndexOfNom)
          val _tmpCodeHash: String
          _tmpCodeHash = _stmt.getText(_columnIndexOfCodeHash)
          val _tmpCodeSel: String
          _tmpCodeSel = _stmt.getText(_columnIndexOfCodeSel)
          val _tmpCodeIterations: Int
          // Stored as a 64-bit integer and narrowed back to Int, mirroring the toLong widening in
          // bind.
          _tmpCodeIterations = _stmt.getLong(_columnIndexOfCodeIterations).toInt()
          val _tmpDroits: String
          _tmpDroits = _stmt.getText(_columnIndexOfDroits)
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          // NULL must be tested first, because reading a NULL integer column as a long would give
          // 0 and turn an active account into one archived at time 0.
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          _item =
              OperateurE(_tmpId,_tmpNom,_tmpCodeHash,_tmpCodeSel,_tmpCodeIterations,_tmpDroits,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed even when decoding a row throws.
        _stmt.close()
      }
    }
  }

  /**
   * Sorted by supprimeLe descending, so an account archived at 200 is listed before one archived
   * at 100.
   */
  public override fun observerArchives(): Flow<List<OperateurE>> {
    val _sql: String =
        "SELECT * FROM operateurs WHERE supprimeLe IS NOT NULL ORDER BY supprimeLe DESC"
    return createFlow(db, false, arrayOf("operateurs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfCodeHash: Int = getColumnIndexOrThrow(_stmt, "codeHash")
        val _columnIndexOfCodeSel: Int = getColumnIndexOrThrow(_stmt, "codeSel")
        val _columnIndexOfCodeIterations: Int = getColumnIndexOrThrow(_stmt, "codeIterations")
        val _columnIndexOfDroits: Int = getColumnIndexOrThrow(_stmt, "droits")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _result: MutableList<OperateurE> = mutableListOf()
        while (_stmt.step()) {
          val _item: OperateurE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNom: String
          _tmpNom = _stmt.getText(_columnIndexOfNom)
          val _tmpCodeHash: String
          _tmpCodeHash = _stmt.getText(_columnIndexOfCodeHash)
          val _tmpCodeSel: String
          _tmpCodeSel = _stmt.getText(_columnIndexOfCodeSel)
          val _tmpCodeIterations: Int
          _tmpCodeIterations = _stmt.getLong(_columnIndexOfCodeIterations).toInt()
          val _tmpDroits: String
          _tmpDroits = _stmt.getText(_columnIndexOfDroits)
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
          _item =
              OperateurE(_tmpId,_tmpNom,_tmpCodeHash,_tmpCodeSel,_tmpCodeIterations,_tmpDroits,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets both supprimeLe and modifieLe to quand. The "supprimeLe IS NULL" guard makes a second
   * call a no-op: an account archived at 100 keeps 100 when archiver is called again with 200. An
   * unknown id matches no row and raises no error.
   */
  public override suspend fun archiver(
    id: String,
    quand: Long,
  ): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String =
        "UPDATE operateurs SET supprimeLe = ?, modifieLe = ? WHERE id = ? AND supprimeLe IS NULL"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, quand)
      _argIndex = 2
      _stmt.bindLong(_argIndex, quand)
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      // A single step executes the UPDATE. No result rows or affected count are read, so callers
      // cannot tell whether a row changed.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * No type converters are needed, because every field maps directly to TEXT or INTEGER columns.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
