/*
 * Stores PersonneE rows in the personnes table of a Room database and streams the rows that are
 * not soft-deleted. ecrire passes each entity to one shared insert adapter, which binds its seven
 * fields to an INSERT OR REPLACE, so a row that conflicts on a unique key is replaced instead of
 * failing. observerToutes builds a Flow that reruns its SELECT whenever the personnes table
 * changes, and reads each row back into a PersonneE with the same columns the adapter writes.
 */
package tg.milawe.geze.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_PROJECTION")
public class PersonnesDao_Impl(
  private val db: RoomDatabase,
) : PersonnesDao {
  /**
   * Built once per DAO and reused for every write; bind must fill placeholders 1 to 7 in the
   * column order of the INSERT.
   */
  private val insertAdapterOfPersonneE: EntityInsertAdapter<PersonneE> = object :
      EntityInsertAdapter<PersonneE>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `personnes` (`id`,`nom`,`creeLe`,`modifieLe`,`supprimeLe`,`telephone`,`activite`) VALUES (?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PersonneE) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.nom)
      statement.bindLong(3, entity.creeLe)
      statement.bindLong(4, entity.modifieLe)
      // A nullable field is bound as SQL NULL rather than skipped, because every placeholder needs
      // a value; a null supprimeLe keeps the row visible to observerToutes.
      val _tmpSupprimeLe: Long? = entity.supprimeLe
      if (_tmpSupprimeLe == null) {
        statement.bindNull(5)
      } else {
        statement.bindLong(5, _tmpSupprimeLe)
      }
      val _tmpTelephone: String? = entity.telephone
      if (_tmpTelephone == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpTelephone)
      }
      val _tmpActivite: String? = entity.activite
      if (_tmpActivite == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpActivite)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction, and suspends the caller until the insert
   * completes.
   */
  public override suspend fun ecrire(personne: PersonneE): Unit = performSuspending(db, false, true) { _connection ->
    insertAdapterOfPersonneE.insert(_connection, personne)
  }

  public override fun observerToutes(): Flow<List<PersonneE>> {
    // SQLite filters out soft-deleted rows and sorts by nom, so each list arrives already ordered.
    val _sql: String = "SELECT * FROM personnes WHERE supprimeLe IS NULL ORDER BY nom"
    // Room reruns the query when it sees changes to the tables named here; false means the read
    // does not run inside a transaction.
    return createFlow(db, false, arrayOf("personnes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are looked up by name on each run; a missing column throws rather than
        // reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _columnIndexOfTelephone: Int = getColumnIndexOrThrow(_stmt, "telephone")
        val _columnIndexOfActivite: Int = getColumnIndexOrThrow(_stmt, "activite")
        val _result: MutableList<PersonneE> = mutableListOf()
        // Each step reads one row, so an empty result gives an empty list, not null.
        while (_stmt.step()) {
          val _item: PersonneE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNom: String
          _tmpNom = _stmt.getText(_columnIndexOfNom)
          val _tmpCreeLe: Long
          _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
          val _tmpModifieLe: Long
          _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
          // isNull is checked first because getLong cannot return null, so a NULL is kept apart
          // from a stored 0.
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          val _tmpTelephone: String?
          if (_stmt.isNull(_columnIndexOfTelephone)) {
            _tmpTelephone = null
          } else {
            _tmpTelephone = _stmt.getText(_columnIndexOfTelephone)
          }
          val _tmpActivite: String?
          if (_stmt.isNull(_columnIndexOfActivite)) {
            _tmpActivite = null
          } else {
            _tmpActivite = _stmt.getText(_columnIndexOfActivite)
          }
          _item = PersonneE(_tmpId,_tmpNom,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe,_tmpTelephone,_tmpActivite)
          _result.add(_item)
        }
        _result
      } finally {
        // The finally block closes the statement even when a column lookup throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps directly to String or Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
