/*
 * Stores and reads `CategorieE` rows in the `categories` SQLite table through Room. Writes go
 * through an insert adapter built once in `init`. Reads return flows that re-run their SELECT
 * whenever Room reports a change to `categories`. The two read queries split rows by whether
 * `supprimeLe` is NULL (active) or set (archived), both sorted by `nom`. `archiver` only stamps
 * `supprimeLe` and `modifieLe`, which moves a row from the `observerToutes` flow to the
 * `observerArchivees` flow without deleting it.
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

@Suppress(
    "CAST_NEVER_SUCCEEDS",
    "UNCHECKED_CAST",
    "REDUNDANT_PROJECTION",
    "REMOVAL",
)
public class CategoriesDao_Impl(
    __db: RoomDatabase,
) : CategoriesDao {
  private val __db: RoomDatabase

  /**
   * Built once in `init` and reused for every `ecrire` call. Its `bind` positions must match the
   * column order in `createQuery`.
   */
  private val __insertAdapterOfCategorieE: EntityInsertAdapter<CategorieE>

  init {
    this.__db = __db
    this.__insertAdapterOfCategorieE = object : EntityInsertAdapter<CategorieE>() {
      // OR REPLACE means writing an existing `id` overwrites all seven columns. An entity with a
      // null `supprimeLe` therefore brings an archived row back into the active list.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `categories` (`id`,`nom`,`icone`,`pour`,`creeLe`,`modifieLe`,`supprimeLe`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CategorieE) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.nom)
        statement.bindText(3, entity.icone)
        statement.bindText(4, entity.pour)
        statement.bindLong(5, entity.creeLe)
        statement.bindLong(6, entity.modifieLe)
        // The value is bound as SQL NULL when absent, because NULL is what marks a category as
        // active for both read queries.
        val _tmpSupprimeLe: Long? = entity.supprimeLe
        if (_tmpSupprimeLe == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpSupprimeLe)
        }
      }
    }
  }

  /**
   * The insert runs as a suspending, non-read-only call inside a transaction.
   */
  public override suspend fun ecrire(categorie: CategorieE): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfCategorieE.insert(_connection, categorie)
  }

  public override fun observerToutes(): Flow<List<CategorieE>> {
    val _sql: String = "SELECT * FROM categories WHERE supprimeLe IS NULL ORDER BY nom"
    // Registering only the `categories` table means the query is run again, and a fresh list
    // emitted, after any write to that table.
    return createFlow(__db, false, arrayOf("categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name once per run, not per row. A missing column throws before
        // any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfIcone: Int = getColumnIndexOrThrow(_stmt, "icone")
        val _columnIndexOfPour: Int = getColumnIndexOrThrow(_stmt, "pour")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _result: MutableList<CategorieE> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategorieE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNom: String
          _tmpNom = _stmt.getText(_columnIndexOfNom)
          val _tmpIcone: String
          _tmpIcone = _stmt.getText(_columnIndexOfIcone)
          val _tmpPour: String
          _tmpPour = _stmt.getText(_columnIndexOfPour)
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
              CategorieE(_tmpId,_tmpNom,_tmpIcone,_tmpPour,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in `finally` releases the statement even if mapping a row throws.
        _stmt.close()
      }
    }
  }

  public override fun observerArchivees(): Flow<List<CategorieE>> {
    // Same mapping as `observerToutes`, but only archived rows are kept, so `supprimeLe` is never
    // null in this list.
    val _sql: String = "SELECT * FROM categories WHERE supprimeLe IS NOT NULL ORDER BY nom"
    return createFlow(__db, false, arrayOf("categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfIcone: Int = getColumnIndexOrThrow(_stmt, "icone")
        val _columnIndexOfPour: Int = getColumnIndexOrThrow(_stmt, "pour")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _result: MutableList<CategorieE> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategorieE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNom: String
          _tmpNom = _stmt.getText(_columnIndexOfNom)
          val _tmpIcone: String
          _tmpIcone = _stmt.getText(_columnIndexOfIcone)
          val _tmpPour: String
          _tmpPour = _stmt.getText(_columnIndexOfPour)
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
              CategorieE(_tmpId,_tmpNom,_tmpIcone,_tmpPour,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun archiver(
    id: String,
    quand: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE categories SET supprimeLe = ?, modifieLe = ? WHERE id = ?"
    // Both placeholders get the same instant. For example, `quand = 1000` sets `supprimeLe = 1000`
    // and `modifieLe = 1000`. An unknown `id` matches no row and raises no error, since the result
    // of `step()` is not checked.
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

  public companion object {
    /**
     * The list is empty because every column maps straight to text, a long, or a nullable long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
