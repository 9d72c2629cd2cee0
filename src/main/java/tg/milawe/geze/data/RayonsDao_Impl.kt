package tg.milawe.geze.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class RayonsDao_Impl(
  __db: RoomDatabase,
) : RayonsDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfRayonE: EntityInsertAdapter<RayonE>
  init {
    this.__db = __db
    this.__insertAdapterOfRayonE = object : EntityInsertAdapter<RayonE>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `rayons` (`id`,`nom`,`creeLe`,`modifieLe`,`supprimeLe`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RayonE) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.nom)
        statement.bindLong(3, entity.creeLe)
        statement.bindLong(4, entity.modifieLe)
        val _tmpSupprimeLe: Long? = entity.supprimeLe
        if (_tmpSupprimeLe == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpSupprimeLe)
        }
      }
    }
  }

  public override suspend fun ecrire(rayon: RayonE): Unit = performSuspending(__db, false, true) {
      _connection ->
    __insertAdapterOfRayonE.insert(_connection, rayon)
  }

  public override fun tous(): Flow<List<RayonE>> {
    val _sql: String =
        "SELECT * FROM rayons WHERE supprimeLe IS NULL ORDER BY nom COLLATE NOCASE"
    return createFlow(__db, false, arrayOf("rayons")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _result: MutableList<RayonE> = mutableListOf()
        while (_stmt.step()) {
          val _item: RayonE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNom: String
          _tmpNom = _stmt.getText(_columnIndexOfNom)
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
          _item = RayonE(_tmpId,_tmpNom,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun supprimer(
    id: String,
    quand: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE rayons SET supprimeLe = ?, modifieLe = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, quand)
      _argIndex = 2
      _stmt.bindLong(_argIndex, quand)
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
