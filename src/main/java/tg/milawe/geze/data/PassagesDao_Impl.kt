/*
 * Reads and writes the passages table through a RoomDatabase. An insert adapter upserts a passage
 * by binding all seventeen columns. Two Flows re-run their query whenever the passages table
 * changes. A one-shot query reads the highest numero, and supprimer soft-deletes a row by stamping
 * supprimeLe. Rows are never removed: observerTous shows only rows whose supprimeLe is null, and
 * observerIdsSupprimes lists only rows where it is set. Every prepared statement is closed in a
 * finally block, on the connection that performSuspending or createFlow provides.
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
 * Every method goes through the database passed in here; the class holds no other state besides
 * the insert adapter.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "KotlinRedundantDiagnosticSuppress")
public class PassagesDao_Impl(
  private val __db: RoomDatabase,
) : PassagesDao {
  /**
   * With INSERT OR REPLACE, a passage whose id already exists replaces the whole old row, so
   * creeLe and every other column come from the entity passed in.
   */
  private val __insertAdapterOfPassageE: EntityInsertAdapter<PassageE> = object :
      EntityInsertAdapter<PassageE>() {
    // The order of the placeholders defines the bind indices 1 to 17 used below; a column added or
    // moved here must be moved in bind too.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `passages` (`id`,`numero`,`prefixe`,`typeEnginId`,`plaque`,`plaqueRemorque`,`photo`,`couleur`,`entreeMillis`,`sortieMillis`,`montant`,`operationId`,`sansPayer`,`modifiePar`,`creeLe`,`modifieLe`,`supprimeLe`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Each nullable field is checked and bound as SQL NULL when absent, so a null never reaches
    // bindText or bindLong.
    protected override fun bind(statement: SQLiteStatement, entity: PassageE) {
      statement.bindText(1, entity.id)
      // numero is widened to a 64-bit integer for storage, and the read path narrows it back with
      // toInt.
      statement.bindLong(2, entity.numero.toLong())
      val _tmpPrefixe: String? = entity.prefixe
      if (_tmpPrefixe == null) {
        statement.bindNull(3)
      } else {
        statement.bindText(3, _tmpPrefixe)
      }
      statement.bindText(4, entity.typeEnginId)
      statement.bindText(5, entity.plaque)
      val _tmpPlaqueRemorque: String? = entity.plaqueRemorque
      if (_tmpPlaqueRemorque == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpPlaqueRemorque)
      }
      val _tmpPhoto: String? = entity.photo
      if (_tmpPhoto == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpPhoto)
      }
      val _tmpCouleur: String? = entity.couleur
      if (_tmpCouleur == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmpCouleur)
      }
      statement.bindLong(9, entity.entreeMillis)
      val _tmpSortieMillis: Long? = entity.sortieMillis
      if (_tmpSortieMillis == null) {
        statement.bindNull(10)
      } else {
        statement.bindLong(10, _tmpSortieMillis)
      }
      val _tmpMontant: Long? = entity.montant
      if (_tmpMontant == null) {
        statement.bindNull(11)
      } else {
        statement.bindLong(11, _tmpMontant)
      }
      val _tmpOperationId: String? = entity.operationId
      if (_tmpOperationId == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmpOperationId)
      }
      // The Boolean is stored as 1 or 0, and reading tests for != 0, so any nonzero value written
      // elsewhere would read back as true.
      val _tmp: Int = if (entity.sansPayer) 1 else 0
      statement.bindLong(13, _tmp.toLong())
      val _tmpModifiePar: String? = entity.modifiePar
      if (_tmpModifiePar == null) {
        statement.bindNull(14)
      } else {
        statement.bindText(14, _tmpModifiePar)
      }
      statement.bindLong(15, entity.creeLe)
      statement.bindLong(16, entity.modifieLe)
      val _tmpSupprimeLe: Long? = entity.supprimeLe
      if (_tmpSupprimeLe == null) {
        statement.bindNull(17)
      } else {
        statement.bindLong(17, _tmpSupprimeLe)
      }
    }
  }

  /**
   * Runs as a write inside a transaction (read-only false, transaction true), and delegates to the
   * upsert adapter.
   */
  public override suspend fun ecrire(passage: PassageE): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPassageE.insert(_connection, passage)
  }

  /**
   * Emits a new list each time the passages table is invalidated, holding the live passages with
   * the latest entry first; an empty table emits an empty list.
   */
  public override fun observerTous(): Flow<List<PassageE>> {
    // Rows with equal entreeMillis have no defined relative order.
    val _sql: String = "SELECT * FROM passages WHERE supprimeLe IS NULL ORDER BY entreeMillis DESC"
    return createFlow(__db, false, arrayOf("passages")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are resolved once per query run rather than once per row, and a missing
        // column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumero: Int = getColumnIndexOrThrow(_stmt, "numero")
        val _columnIndexOfPrefixe: Int = getColumnIndexOrThrow(_stmt, "prefixe")
        val _columnIndexOfTypeEnginId: Int = getColumnIndexOrThrow(_stmt, "typeEnginId")
        val _columnIndexOfPlaque: Int = getColumnIndexOrThrow(_stmt, "plaque")
        val _columnIndexOfPlaqueRemorque: Int = getColumnIndexOrThrow(_stmt, "plaqueRemorque")
        val _columnIndexOfPhoto: Int = getColumnIndexOrThrow(_stmt, "photo")
        val _columnIndexOfCouleur: Int = getColumnIndexOrThrow(_stmt, "couleur")
        val _columnIndexOfEntreeMillis: Int = getColumnIndexOrThrow(_stmt, "entreeMillis")
        val _columnIndexOfSortieMillis: Int = getColumnIndexOrThrow(_stmt, "sortieMillis")
        val _columnIndexOfMontant: Int = getColumnIndexOrThrow(_stmt, "montant")
        val _columnIndexOfOperationId: Int = getColumnIndexOrThrow(_stmt, "operationId")
        val _columnIndexOfSansPayer: Int = getColumnIndexOrThrow(_stmt, "sansPayer")
        val _columnIndexOfModifiePar: Int = getColumnIndexOrThrow(_stmt, "modifiePar")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _result: MutableList<PassageE> = mutableListOf()
        while (_stmt.step()) {
          val _item: PassageE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNumero: Int
          // The value round-trips because it was written from an Int.
          _tmpNumero = _stmt.getLong(_columnIndexOfNumero).toInt()
          val _tmpPrefixe: String?
          if (_stmt.isNull(_columnIndexOfPrefixe)) {
            _tmpPrefixe = null
          } else {
            _tmpPrefixe = _stmt.getText(_columnIndexOfPrefixe)
          }
          val _tmpTypeEnginId: String
          _tmpTypeEnginId = _stmt.getText(_columnIndexOfTypeEnginId)
          val _tmpPlaque: String
          _tmpPlaque = _stmt.getText(_columnIndexOfPlaque)
          val _tmpPlaqueRemorque: String?
          if (_stmt.isNull(_columnIndexOfPlaqueRemorque)) {
            _tmpPlaqueRemorque = null
          } else {
            _tmpPlaqueRemorque = _stmt.getText(_columnIndexOfPlaqueRemorque)
          }
          val _tmpPhoto: String?
          if (_stmt.isNull(_columnIndexOfPhoto)) {
            _tmpPhoto = null
          } else {
            _tmpPhoto = _stmt.getText(_columnIndexOfPhoto)
          }
          val _tmpCouleur: String?
          if (_stmt.isNull(_columnIndexOfCouleur)) {
            _tmpCouleur = null
          } else {
            _tmpCouleur = _stmt.getText(_columnIndexOfCouleur)
          }
          val _tmpEntreeMillis: Long
          _tmpEntreeMillis = _stmt.getLong(_columnIndexOfEntreeMillis)
          val _tmpSortieMillis: Long?
          if (_stmt.isNull(_columnIndexOfSortieMillis)) {
            _tmpSortieMillis = null
          } else {
            _tmpSortieMillis = _stmt.getLong(_columnIndexOfSortieMillis)
          }
          val _tmpMontant: Long?
          if (_stmt.isNull(_columnIndexOfMontant)) {
            _tmpMontant = null
          } else {
            _tmpMontant = _stmt.getLong(_columnIndexOfMontant)
          }
          val _tmpOperationId: String?
          if (_stmt.isNull(_columnIndexOfOperationId)) {
            _tmpOperationId = null
          } else {
            _tmpOperationId = _stmt.getText(_columnIndexOfOperationId)
          }
          val _tmpSansPayer: Boolean
          _tmpSansPayer = _stmt.getLong(_columnIndexOfSansPayer).toInt() != 0
          val _tmpModifiePar: String?
          if (_stmt.isNull(_columnIndexOfModifiePar)) {
            _tmpModifiePar = null
          } else {
            _tmpModifiePar = _stmt.getText(_columnIndexOfModifiePar)
          }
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
          // Arguments are positional, so their order must follow the PassageE constructor exactly.
          _item =
              PassageE(_tmpId,_tmpNumero,_tmpPrefixe,_tmpTypeEnginId,_tmpPlaque,_tmpPlaqueRemorque,_tmpPhoto,_tmpCouleur,_tmpEntreeMillis,_tmpSortieMillis,_tmpMontant,_tmpOperationId,_tmpSansPayer,_tmpModifiePar,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses a read-only call without a transaction. MAX also counts soft-deleted rows: with numeros 3
   * and 7, where 7 is deleted, the result is still 7. On an empty table, MAX returns one row
   * holding NULL, so the result is null.
   */
  public override suspend fun maxNumero(): Int? {
    val _sql: String = "SELECT MAX(numero) FROM passages"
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
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Re-emits on any change to passages, including changes that leave the set of deleted ids the
   * same; there is no ORDER BY, so the order of ids is not fixed.
   */
  public override fun observerIdsSupprimes(): Flow<List<String>> {
    val _sql: String = "SELECT id FROM passages WHERE supprimeLe IS NOT NULL"
    return createFlow(__db, false, arrayOf("passages")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets supprimeLe and modifieLe to the same instant. An unknown id changes nothing and raises no
   * error, and calling it again overwrites supprimeLe with the newer time.
   */
  public override suspend fun supprimer(id: String, quand: Long) {
    val _sql: String = "UPDATE passages SET supprimeLe = ?, modifieLe = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices 1, 2 and 3 follow the three placeholders in the SQL.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, quand)
        _argIndex = 2
        _stmt.bindLong(_argIndex, quand)
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        // The UPDATE runs in a single step; the result of step is not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps to String, Long, Int or Boolean.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
