/*
 * Implements LignesVenteDao on top of a RoomDatabase by hand-binding and hand-reading each column
 * of the lignes_vente table. Writes go through one insert adapter built at construction, while the
 * soft-delete update assembles its SQL on each call. Both writes run suspending on a writable
 * connection inside a transaction. The two readers return flows that re-run their query when the
 * tables they watch change. Each run rebuilds a fresh list of LigneVenteE, mapping columns by name
 * and checking nullable ones with isNull before reading them.
 */
package tg.milawe.geze.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class LignesVenteDao_Impl(
  __db: RoomDatabase,
) : LignesVenteDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfLigneVenteE: EntityInsertAdapter<LigneVenteE>
  init {
    this.__db = __db
    // Built once in init and reused by every ecrire call; only the per-row binding changes between
    // calls.
    this.__insertAdapterOfLigneVenteE = object : EntityInsertAdapter<LigneVenteE>() {
      // INSERT OR REPLACE means a row whose id already exists is overwritten in full, so writing a
      // line with supprimeLe set (or cleared) replaces the stored state rather than failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `lignes_vente` (`id`,`venteId`,`designation`,`quantite`,`prixUnitaire`,`articleId`,`creeLe`,`modifieLe`,`supprimeLe`,`renduPar`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Bind positions are 1-based and must match the column order listed in createQuery; adding a
      // column to LigneVenteE needs both updated together.
      protected override fun bind(statement: SQLiteStatement, entity: LigneVenteE) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.venteId)
        statement.bindText(3, entity.designation)
        // quantite is widened to a 64-bit integer on write and narrowed back with toInt when read.
        statement.bindLong(4, entity.quantite.toLong())
        statement.bindLong(5, entity.prixUnitaire)
        val _tmpArticleId: String? = entity.articleId
        // Nullable fields are bound with bindNull, which is what lets the IS NULL / IS NOT NULL
        // filters in the readers see them as absent.
        if (_tmpArticleId == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpArticleId)
        }
        statement.bindLong(7, entity.creeLe)
        statement.bindLong(8, entity.modifieLe)
        val _tmpSupprimeLe: Long? = entity.supprimeLe
        if (_tmpSupprimeLe == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpSupprimeLe)
        }
        val _tmpRenduPar: String? = entity.renduPar
        if (_tmpRenduPar == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpRenduPar)
        }
      }
    }
  }

  /**
   * The false, true arguments ask for a writable connection and a transaction around the insert.
   */
  public override suspend fun ecrire(ligne: LigneVenteE): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfLigneVenteE.insert(_connection, ligne)
  }

  public override fun observerToutes(): Flow<List<LigneVenteE>> {
    val _sql: String = "SELECT * FROM lignes_vente WHERE supprimeLe IS NULL"
    // Only lignes_vente is watched, so the flow re-queries after any insert or update to that
    // table, including supprimerLignes, which makes soft-deleted rows drop out of the next
    // emission.
    return createFlow(__db, false, arrayOf("lignes_vente")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name once per query run, so the SELECT * column order does not
        // matter; a missing column throws instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVenteId: Int = getColumnIndexOrThrow(_stmt, "venteId")
        val _columnIndexOfDesignation: Int = getColumnIndexOrThrow(_stmt, "designation")
        val _columnIndexOfQuantite: Int = getColumnIndexOrThrow(_stmt, "quantite")
        val _columnIndexOfPrixUnitaire: Int = getColumnIndexOrThrow(_stmt, "prixUnitaire")
        val _columnIndexOfArticleId: Int = getColumnIndexOrThrow(_stmt, "articleId")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _columnIndexOfRenduPar: Int = getColumnIndexOrThrow(_stmt, "renduPar")
        val _result: MutableList<LigneVenteE> = mutableListOf()
        while (_stmt.step()) {
          val _item: LigneVenteE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVenteId: String
          _tmpVenteId = _stmt.getText(_columnIndexOfVenteId)
          val _tmpDesignation: String
          _tmpDesignation = _stmt.getText(_columnIndexOfDesignation)
          val _tmpQuantite: Int
          // toInt keeps only the low 32 bits, so a stored value outside the Int range would come
          // back altered.
          _tmpQuantite = _stmt.getLong(_columnIndexOfQuantite).toInt()
          val _tmpPrixUnitaire: Long
          _tmpPrixUnitaire = _stmt.getLong(_columnIndexOfPrixUnitaire)
          val _tmpArticleId: String?
          if (_stmt.isNull(_columnIndexOfArticleId)) {
            _tmpArticleId = null
          } else {
            _tmpArticleId = _stmt.getText(_columnIndexOfArticleId)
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
          val _tmpRenduPar: String?
          if (_stmt.isNull(_columnIndexOfRenduPar)) {
            _tmpRenduPar = null
          } else {
            _tmpRenduPar = _stmt.getText(_columnIndexOfRenduPar)
          }
          // Arguments are positional and follow the declaration order of LigneVenteE's
          // constructor.
          _item = LigneVenteE(_tmpId,_tmpVenteId,_tmpDesignation,_tmpQuantite,_tmpPrixUnitaire,_tmpArticleId,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe,_tmpRenduPar)
          _result.add(_item)
        }
        _result
      } finally {
        // The finally block closes the statement even when a column lookup or row read throws.
        _stmt.close()
      }
    }
  }

  public override fun observerDesAnnulees(): Flow<List<LigneVenteE>> {
    val _sql: String =
        "SELECT * FROM lignes_vente WHERE supprimeLe IS NOT NULL AND venteId IN (SELECT id FROM ventes WHERE supprimeLe IS NOT NULL)"
    // Both tables are watched because the result also depends on ventes.supprimeLe: soft-deleting
    // a sale re-runs this query even when none of its lines changed.
    return createFlow(__db, false, arrayOf("lignes_vente", "ventes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVenteId: Int = getColumnIndexOrThrow(_stmt, "venteId")
        val _columnIndexOfDesignation: Int = getColumnIndexOrThrow(_stmt, "designation")
        val _columnIndexOfQuantite: Int = getColumnIndexOrThrow(_stmt, "quantite")
        val _columnIndexOfPrixUnitaire: Int = getColumnIndexOrThrow(_stmt, "prixUnitaire")
        val _columnIndexOfArticleId: Int = getColumnIndexOrThrow(_stmt, "articleId")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _columnIndexOfRenduPar: Int = getColumnIndexOrThrow(_stmt, "renduPar")
        val _result: MutableList<LigneVenteE> = mutableListOf()
        while (_stmt.step()) {
          val _item: LigneVenteE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVenteId: String
          _tmpVenteId = _stmt.getText(_columnIndexOfVenteId)
          val _tmpDesignation: String
          _tmpDesignation = _stmt.getText(_columnIndexOfDesignation)
          val _tmpQuantite: Int
          _tmpQuantite = _stmt.getLong(_columnIndexOfQuantite).toInt()
          val _tmpPrixUnitaire: Long
          _tmpPrixUnitaire = _stmt.getLong(_columnIndexOfPrixUnitaire)
          val _tmpArticleId: String?
          if (_stmt.isNull(_columnIndexOfArticleId)) {
            _tmpArticleId = null
          } else {
            _tmpArticleId = _stmt.getText(_columnIndexOfArticleId)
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
          val _tmpRenduPar: String?
          if (_stmt.isNull(_columnIndexOfRenduPar)) {
            _tmpRenduPar = null
          } else {
            _tmpRenduPar = _stmt.getText(_columnIndexOfRenduPar)
          }
          _item = LigneVenteE(_tmpId,_tmpVenteId,_tmpDesignation,_tmpQuantite,_tmpPrixUnitaire,_tmpArticleId,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe,_tmpRenduPar)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The IN list must be built per call since its placeholder count follows ids.size. For three ids
   * the SQL ends in "WHERE id IN (?,?,?)", quand takes slots 1 and 2, and the ids take slots 3 to
   * 5.
   */
  public override suspend fun supprimerLignes(ids: List<String>, quand: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE lignes_vente SET supprimeLe = ")
    _stringBuilder.append("?")
    _stringBuilder.append(", modifieLe = ")
    _stringBuilder.append("?")
    _stringBuilder.append(" WHERE id IN (")
    val _inputSize: Int = ids.size
    // With an empty ids list nothing is appended, giving "IN ()", which SQLite accepts and which
    // matches no row.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The same quand fills both slots, so a line deleted here ends with modifieLe equal to
      // supprimeLe.
      _stmt.bindLong(_argIndex, quand)
      _argIndex = 2
      _stmt.bindLong(_argIndex, quand)
      _argIndex = 3
      // _argIndex starts at 3 and advances once per id, keeping each id aligned with its
      // placeholder in the order of the list.
      for (_item: String in ids) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      // A single step executes the UPDATE; the number of affected rows is not returned to the
      // caller.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Every column maps to a String, Int or Long, or its nullable form, so no type converter
     * classes are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
