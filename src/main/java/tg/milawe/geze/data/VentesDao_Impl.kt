/*
 * Implements VentesDao over a RoomDatabase for the `ventes` table: writes go through an
 * insert-or-replace adapter, and reads come back either as Flows that re-run their query whenever
 * Room reports a change to `ventes`, or as one-shot suspending queries. Deletion is logical.
 * supprimer and annuler only stamp `supprimeLe` and `modifieLe`, so observerToutes (rows with null
 * `supprimeLe`) and observerAnnulees (rows with a non-null one) split the table between them.
 * Every query prepares its statement on the connection Room hands in and closes it in a finally
 * block. Both row mappers read the same fifteen columns by name into VenteE in constructor order.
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
 * One insert adapter is built at construction and reused for every write, while each query method
 * prepares and closes its own statement per call.
 */
@Suppress("ArrayInDataClass", "EnumEntryName", "RemoveRedundantQualifierName", "UNCHECKED_CAST", "DoubleNegation")
public class VentesDao_Impl(
  __db: RoomDatabase,
) : VentesDao {
  /**
   * The database whose connections every method borrows through performSuspending or createFlow.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfVenteE: EntityInsertAdapter<VenteE>
  init {
    this.__db = __db
    // Binds a VenteE to the fifteen placeholders of an INSERT OR REPLACE, so writing a sale whose
    // `id` already exists overwrites that row instead of failing on the primary key.
    this.__insertAdapterOfVenteE = object : EntityInsertAdapter<VenteE>() {
      // Placeholder order must match both this column list and the bind indexes below; a new
      // VenteE field means changing all three plus both row mappers and the constructor calls.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `ventes` (`id`,`numero`,`prefixe`,`operationId`,`remise`,`creeLe`,`modifieLe`,`supprimeLe`,`remisePourcent`,`modifiePar`,`remisePar`,`annulePar`,`gracie`,`graciePar`,`gracieLe`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: VenteE) {
        // Bind indexes are 1-based: index 1 is `id` and index 15 is `gracieLe`.
        statement.bindText(1, entity.id)
        // `numero` is an Int widened to Long, because SQLite integers are bound as 64-bit values.
        statement.bindLong(2, entity.numero.toLong())
        val _tmpPrefixe: String? = entity.prefixe
        // Each nullable field is tested and bound as SQL NULL explicitly, since bindText and
        // bindLong take non-null values.
        if (_tmpPrefixe == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpPrefixe)
        }
        val _tmpOperationId: String? = entity.operationId
        if (_tmpOperationId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpOperationId)
        }
        // remise, creeLe and modifieLe are non-null Longs, so they are bound without a null check.
        statement.bindLong(5, entity.remise)
        statement.bindLong(6, entity.creeLe)
        statement.bindLong(7, entity.modifieLe)
        val _tmpSupprimeLe: Long? = entity.supprimeLe
        if (_tmpSupprimeLe == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpSupprimeLe)
        }
        val _tmpRemisePourcent: Int? = entity.remisePourcent
        if (_tmpRemisePourcent == null) {
          statement.bindNull(9)
        } else {
          // remisePourcent is widened here and narrowed back with toInt() when rows are read.
          statement.bindLong(9, _tmpRemisePourcent.toLong())
        }
        val _tmpModifiePar: String? = entity.modifiePar
        if (_tmpModifiePar == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpModifiePar)
        }
        val _tmpRemisePar: String? = entity.remisePar
        if (_tmpRemisePar == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpRemisePar)
        }
        val _tmpAnnulePar: String? = entity.annulePar
        if (_tmpAnnulePar == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpAnnulePar)
        }
        // `gracie` is stored as a non-null Long rather than a Boolean.
        statement.bindLong(13, entity.gracie)
        val _tmpGraciePar: String? = entity.graciePar
        if (_tmpGraciePar == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpGraciePar)
        }
        val _tmpGracieLe: Long? = entity.gracieLe
        if (_tmpGracieLe == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpGracieLe)
        }
      }
    }
  }

  /**
   * Runs the insert as a write (read-only flag false) inside a transaction (third argument true),
   * suspending until Room has a writer connection.
   */
  public override suspend fun ecrire(vente: VenteE): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfVenteE.insert(_connection, vente)
  }

  /**
   * Emits the sales that are not logically deleted, newest first by `creeLe`. createFlow re-runs
   * the block whenever `ventes` is invalidated, so ecrire, supprimer and annuler each push a fresh
   * list to collectors.
   */
  public override fun observerToutes(): Flow<List<VenteE>> {
    val _sql: String = "SELECT * FROM ventes WHERE supprimeLe IS NULL ORDER BY creeLe DESC"
    return createFlow(__db, false, arrayOf("ventes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name, so the mapping does not depend on the order SELECT *
        // returns them, and a missing column throws instead of silently filling the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumero: Int = getColumnIndexOrThrow(_stmt, "numero")
        val _columnIndexOfPrefixe: Int = getColumnIndexOrThrow(_stmt, "prefixe")
        val _columnIndexOfOperationId: Int = getColumnIndexOrThrow(_stmt, "operationId")
        val _columnIndexOfRemise: Int = getColumnIndexOrThrow(_stmt, "remise")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _columnIndexOfRemisePourcent: Int = getColumnIndexOrThrow(_stmt, "remisePourcent")
        val _columnIndexOfModifiePar: Int = getColumnIndexOrThrow(_stmt, "modifiePar")
        val _columnIndexOfRemisePar: Int = getColumnIndexOrThrow(_stmt, "remisePar")
        val _columnIndexOfAnnulePar: Int = getColumnIndexOrThrow(_stmt, "annulePar")
        val _columnIndexOfGracie: Int = getColumnIndexOrThrow(_stmt, "gracie")
        val _columnIndexOfGraciePar: Int = getColumnIndexOrThrow(_stmt, "graciePar")
        val _columnIndexOfGracieLe: Int = getColumnIndexOrThrow(_stmt, "gracieLe")
        // No matching row yields an empty list, never null.
        val _result: MutableList<VenteE> = mutableListOf()
        while (_stmt.step()) {
          val _item: VenteE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNumero: Int
          // toInt() keeps only the low 32 bits of the stored value; for example, 4294967297 would
          // read back as 1.
          _tmpNumero = _stmt.getLong(_columnIndexOfNumero).toInt()
          val _tmpPrefixe: String?
          if (_stmt.isNull(_columnIndexOfPrefixe)) {
            _tmpPrefixe = null
          } else {
            _tmpPrefixe = _stmt.getText(_columnIndexOfPrefixe)
          }
          val _tmpOperationId: String?
          if (_stmt.isNull(_columnIndexOfOperationId)) {
            _tmpOperationId = null
          } else {
            _tmpOperationId = _stmt.getText(_columnIndexOfOperationId)
          }
          val _tmpRemise: Long
          _tmpRemise = _stmt.getLong(_columnIndexOfRemise)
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
          val _tmpRemisePourcent: Int?
          if (_stmt.isNull(_columnIndexOfRemisePourcent)) {
            _tmpRemisePourcent = null
          } else {
            _tmpRemisePourcent = _stmt.getLong(_columnIndexOfRemisePourcent).toInt()
          }
          val _tmpModifiePar: String?
          if (_stmt.isNull(_columnIndexOfModifiePar)) {
            _tmpModifiePar = null
          } else {
            _tmpModifiePar = _stmt.getText(_columnIndexOfModifiePar)
          }
          val _tmpRemisePar: String?
          if (_stmt.isNull(_columnIndexOfRemisePar)) {
            _tmpRemisePar = null
          } else {
            _tmpRemisePar = _stmt.getText(_columnIndexOfRemisePar)
          }
          val _tmpAnnulePar: String?
          if (_stmt.isNull(_columnIndexOfAnnulePar)) {
            _tmpAnnulePar = null
          } else {
            _tmpAnnulePar = _stmt.getText(_columnIndexOfAnnulePar)
          }
          val _tmpGracie: Long
          _tmpGracie = _stmt.getLong(_columnIndexOfGracie)
          val _tmpGraciePar: String?
          if (_stmt.isNull(_columnIndexOfGraciePar)) {
            _tmpGraciePar = null
          } else {
            _tmpGraciePar = _stmt.getText(_columnIndexOfGraciePar)
          }
          val _tmpGracieLe: Long?
          if (_stmt.isNull(_columnIndexOfGracieLe)) {
            _tmpGracieLe = null
          } else {
            _tmpGracieLe = _stmt.getLong(_columnIndexOfGracieLe)
          }
          // Arguments follow VenteE's constructor order, which is also the column order of the
          // insert.
          _item =
              VenteE(_tmpId,_tmpNumero,_tmpPrefixe,_tmpOperationId,_tmpRemise,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe,_tmpRemisePourcent,_tmpModifiePar,_tmpRemisePar,_tmpAnnulePar,_tmpGracie,_tmpGraciePar,_tmpGracieLe)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when getColumnIndexOrThrow or a getter
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Emits every logically deleted sale, whether it went through supprimer or annuler. Unlike
   * observerToutes there is no ORDER BY, so row order is whatever SQLite returns.
   */
  public override fun observerAnnulees(): Flow<List<VenteE>> {
    val _sql: String = "SELECT * FROM ventes WHERE supprimeLe IS NOT NULL"
    return createFlow(__db, false, arrayOf("ventes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Row mapping is identical to observerToutes; a change to one must be repeated in the
        // other.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumero: Int = getColumnIndexOrThrow(_stmt, "numero")
        val _columnIndexOfPrefixe: Int = getColumnIndexOrThrow(_stmt, "prefixe")
        val _columnIndexOfOperationId: Int = getColumnIndexOrThrow(_stmt, "operationId")
        val _columnIndexOfRemise: Int = getColumnIndexOrThrow(_stmt, "remise")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _columnIndexOfRemisePourcent: Int = getColumnIndexOrThrow(_stmt, "remisePourcent")
        val _columnIndexOfModifiePar: Int = getColumnIndexOrThrow(_stmt, "modifiePar")
        val _columnIndexOfRemisePar: Int = getColumnIndexOrThrow(_stmt, "remisePar")
        val _columnIndexOfAnnulePar: Int = getColumnIndexOrThrow(_stmt, "annulePar")
        val _columnIndexOfGracie: Int = getColumnIndexOrThrow(_stmt, "gracie")
        val _columnIndexOfGraciePar: Int = getColumnIndexOrThrow(_stmt, "graciePar")
        val _columnIndexOfGracieLe: Int = getColumnIndexOrThrow(_stmt, "gracieLe")
        val _result: MutableList<VenteE> = mutableListOf()
        while (_stmt.step()) {
          val _item: VenteE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNumero: Int
          _tmpNumero = _stmt.getLong(_columnIndexOfNumero).toInt()
          val _tmpPrefixe: String?
          if (_stmt.isNull(_columnIndexOfPrefixe)) {
            _tmpPrefixe = null
          } else {
            _tmpPrefixe = _stmt.getText(_columnIndexOfPrefixe)
          }
          val _tmpOperationId: String?
          if (_stmt.isNull(_columnIndexOfOperationId)) {
            _tmpOperationId = null
          } else {
            _tmpOperationId = _stmt.getText(_columnIndexOfOperationId)
          }
          val _tmpRemise: Long
          _tmpRemise = _stmt.getLong(_columnIndexOfRemise)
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
          val _tmpRemisePourcent: Int?
          if (_stmt.isNull(_columnIndexOfRemisePourcent)) {
            _tmpRemisePourcent = null
          } else {
            _tmpRemisePourcent = _stmt.getLong(_columnIndexOfRemisePourcent).toInt()
          }
          val _tmpModifiePar: String?
          if (_stmt.isNull(_columnIndexOfModifiePar)) {
            _tmpModifiePar = null
          } else {
            _tmpModifiePar = _stmt.getText(_columnIndexOfModifiePar)
          }
          val _tmpRemisePar: String?
          if (_stmt.isNull(_columnIndexOfRemisePar)) {
            _tmpRemisePar = null
          } else {
            _tmpRemisePar = _stmt.getText(_columnIndexOfRemisePar)
          }
          val _tmpAnnulePar: String?
          if (_stmt.isNull(_columnIndexOfAnnulePar)) {
            _tmpAnnulePar = null
          } else {
            _tmpAnnulePar = _stmt.getText(_columnIndexOfAnnulePar)
          }
          val _tmpGracie: Long
          _tmpGracie = _stmt.getLong(_columnIndexOfGracie)
          val _tmpGraciePar: String?
          if (_stmt.isNull(_columnIndexOfGraciePar)) {
            _tmpGraciePar = null
          } else {
            _tmpGraciePar = _stmt.getText(_columnIndexOfGraciePar)
          }
          val _tmpGracieLe: Long?
          if (_stmt.isNull(_columnIndexOfGracieLe)) {
            _tmpGracieLe = null
          } else {
            _tmpGracieLe = _stmt.getLong(_columnIndexOfGracieLe)
          }
          _item =
              VenteE(_tmpId,_tmpNumero,_tmpPrefixe,_tmpOperationId,_tmpRemise,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe,_tmpRemisePourcent,_tmpModifiePar,_tmpRemisePar,_tmpAnnulePar,_tmpGracie,_tmpGraciePar,_tmpGracieLe)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Read-only (true) and outside a transaction (false). MAX scans all rows, including logically
   * deleted ones, so a number once used by a cancelled sale still counts toward the maximum.
   */
  public override suspend fun maxNumero(): Int? {
    val _sql: String = "SELECT MAX(numero) FROM ventes"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int?
        if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0).toInt()
          }
          _result = _tmp
        } else {
          // Covers a statement that yields no row, which this aggregate does not do.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Soft delete: writes `quand` into both supprimeLe and modifieLe, so the row leaves
   * observerToutes and appears in observerAnnulees. annulePar keeps whatever value it already had.
   */
  public override suspend fun supprimer(id: String, quand: Long): Unit {
    val _sql: String = "UPDATE ventes SET supprimeLe = ?, modifieLe = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, quand)
        _stmt.bindLong(2, quand)
        _stmt.bindText(3, id)
        // One step executes the UPDATE. An unknown id matches no row and changes nothing, without
        // raising an error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same as supprimer, but also records `par` in annulePar within the same statement, so the
   * timestamp and the author are written together or not at all.
   */
  public override suspend fun annuler(
    id: String,
    quand: Long,
    par: String,
  ): Unit {
    val _sql: String = "UPDATE ventes SET supprimeLe = ?, modifieLe = ?, annulePar = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Binds follow the placeholders: 1 and 2 take quand, 3 takes par, and 4 takes the id in
        // the WHERE clause.
        _stmt.bindLong(1, quand)
        _stmt.bindLong(2, quand)
        _stmt.bindText(3, par)
        _stmt.bindText(4, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty, because every VenteE field is a String, Int or Long that binds directly without a
     * type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
