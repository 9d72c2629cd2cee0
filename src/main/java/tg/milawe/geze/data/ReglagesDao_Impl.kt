/*
 * Stores and reads one settings row in the Room table reglages. ecrire binds a ReglagesE into an
 * insert-or-replace statement, and both readers select only the row whose id is 1. observer wraps
 * that query in a Flow that runs again whenever the table changes, while lire runs it once.
 * Booleans are stored as 0 or 1 integers and decoded as true for any nonzero value. The init block
 * must set the database and build the adapter before any method is called.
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

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ReglagesDao_Impl(
  __db: RoomDatabase,
) : ReglagesDao {
  /**
   * Database that every read and write in this class runs against.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every ecrire call.
   */
  private val __insertAdapterOfReglagesE: EntityInsertAdapter<ReglagesE>
  init {
    this.__db = __db
    this.__insertAdapterOfReglagesE = object : EntityInsertAdapter<ReglagesE>() {
      // With OR REPLACE, a second write with the same id replaces the earlier row instead of
      // failing on the primary key.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `reglages` (`id`,`devise`,`compteParDefautId`,`premium`,`montantsMasques`,`monde`,`modeSombre`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ReglagesE) {
        // Placeholder indices start at 1 and follow the column order in the query, so changing one
        // without the other would put values in the wrong columns.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.devise)
        statement.bindText(3, entity.compteParDefautId)
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        val _tmp: Int = if (entity.premium) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmp_1: Int = if (entity.montantsMasques) 1 else 0
        statement.bindLong(5, _tmp_1.toLong())
        statement.bindText(6, entity.monde)
        // The integer is stored unchanged, so the default -1 reads back as -1.
        statement.bindLong(7, entity.modeSombre.toLong())
      }
    }
  }

  /**
   * The flags make this a write (not read-only) that runs inside a transaction.
   */
  public override suspend fun ecrire(reglages: ReglagesE): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfReglagesE.insert(_connection, reglages)
  }

  /**
   * Emits null while no row with id 1 exists, then emits again after each change to reglages, such
   * as an ecrire call.
   */
  public override fun observer(): Flow<ReglagesE?> {
    // A row written with any id other than 1 is never returned by this query.
    val _sql: String = "SELECT * FROM reglages WHERE id = 1"
    return createFlow(__db, false, arrayOf("reglages")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are looked up by column name, and a missing column throws here rather than
        // giving a wrong read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDevise: Int = getColumnIndexOrThrow(_stmt, "devise")
        val _columnIndexOfCompteParDefautId: Int = getColumnIndexOrThrow(_stmt,
            "compteParDefautId")
        val _columnIndexOfPremium: Int = getColumnIndexOrThrow(_stmt, "premium")
        val _columnIndexOfMontantsMasques: Int = getColumnIndexOrThrow(_stmt, "montantsMasques")
        val _columnIndexOfMonde: Int = getColumnIndexOrThrow(_stmt, "monde")
        val _columnIndexOfModeSombre: Int = getColumnIndexOrThrow(_stmt, "modeSombre")
        val _result: ReglagesE?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpDevise: String
          _tmpDevise = _stmt.getText(_columnIndexOfDevise)
          val _tmpCompteParDefautId: String
          _tmpCompteParDefautId = _stmt.getText(_columnIndexOfCompteParDefautId)
          val _tmpPremium: Boolean
          val _tmp: Int
          // Any nonzero value decodes as true, so a stored 2 also gives true.
          _tmp = _stmt.getLong(_columnIndexOfPremium).toInt()
          _tmpPremium = _tmp != 0
          val _tmpMontantsMasques: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfMontantsMasques).toInt()
          _tmpMontantsMasques = _tmp_1 != 0
          val _tmpMonde: String
          _tmpMonde = _stmt.getText(_columnIndexOfMonde)
          val _tmpModeSombre: Int
          _tmpModeSombre = _stmt.getLong(_columnIndexOfModeSombre).toInt()
          _result = ReglagesE(_tmpId,_tmpDevise,_tmpCompteParDefautId,_tmpPremium,_tmpMontantsMasques,_tmpMonde,_tmpModeSombre)
        } else {
          _result = null
        }
        _result
      } finally {
        // Runs even when a column lookup throws, so the statement is always closed.
        _stmt.close()
      }
    }
  }

  /**
   * Reads the same row as observer once, as a read-only query outside a transaction.
   */
  public override suspend fun lire(): ReglagesE? {
    val _sql: String = "SELECT * FROM reglages WHERE id = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDevise: Int = getColumnIndexOrThrow(_stmt, "devise")
        val _columnIndexOfCompteParDefautId: Int = getColumnIndexOrThrow(_stmt,
            "compteParDefautId")
        val _columnIndexOfPremium: Int = getColumnIndexOrThrow(_stmt, "premium")
        val _columnIndexOfMontantsMasques: Int = getColumnIndexOrThrow(_stmt, "montantsMasques")
        val _columnIndexOfMonde: Int = getColumnIndexOrThrow(_stmt, "monde")
        val _columnIndexOfModeSombre: Int = getColumnIndexOrThrow(_stmt, "modeSombre")
        val _result: ReglagesE?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpDevise: String
          _tmpDevise = _stmt.getText(_columnIndexOfDevise)
          val _tmpCompteParDefautId: String
          _tmpCompteParDefautId = _stmt.getText(_columnIndexOfCompteParDefautId)
          val _tmpPremium: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPremium).toInt()
          _tmpPremium = _tmp != 0
          val _tmpMontantsMasques: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfMontantsMasques).toInt()
          _tmpMontantsMasques = _tmp_1 != 0
          val _tmpMonde: String
          _tmpMonde = _stmt.getText(_columnIndexOfMonde)
          val _tmpModeSombre: Int
          _tmpModeSombre = _stmt.getLong(_columnIndexOfModeSombre).toInt()
          _result = ReglagesE(_tmpId,_tmpDevise,_tmpCompteParDefautId,_tmpPremium,_tmpMontantsMasques,_tmpMonde,_tmpModeSombre)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps directly to an Int, String or Boolean.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
