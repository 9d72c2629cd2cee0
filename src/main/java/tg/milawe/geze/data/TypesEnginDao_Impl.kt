package tg.milawe.geze.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class TypesEnginDao_Impl(
  private val __db: RoomDatabase,
) : TypesEnginDao {
  private val __insertAdapterOfTypeEnginE: EntityInsertAdapter<TypeEnginE> = object :
      EntityInsertAdapter<TypeEnginE>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `types_engin` (`id`,`nom`,`icone`,`mode`,`prixPassage`,`premiereHeure`,`heureSuivante`,`prixJour`,`ordre`,`creeLe`,`modifieLe`,`supprimeLe`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: TypeEnginE) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.nom)
      statement.bindText(3, entity.icone)
      statement.bindText(4, entity.mode)
      statement.bindLong(5, entity.prixPassage)
      statement.bindLong(6, entity.premiereHeure)
      statement.bindLong(7, entity.heureSuivante)
      statement.bindLong(8, entity.prixJour)
      statement.bindLong(9, entity.ordre.toLong())
      statement.bindLong(10, entity.creeLe)
      statement.bindLong(11, entity.modifieLe)
      val _tmpSupprimeLe: Long? = entity.supprimeLe
      if (_tmpSupprimeLe == null) {
        statement.bindNull(12)
      } else {
        statement.bindLong(12, _tmpSupprimeLe)
      }
    }
  }

  public override fun observerTous(): Flow<List<TypeEnginE>> {
    val _sql: String = "SELECT * FROM types_engin WHERE supprimeLe IS NULL ORDER BY ordre, nom"
    return createFlow(__db, false, arrayOf("types_engin")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfIcone: Int = getColumnIndexOrThrow(_stmt, "icone")
        val _columnIndexOfMode: Int = getColumnIndexOrThrow(_stmt, "mode")
        val _columnIndexOfPrixPassage: Int = getColumnIndexOrThrow(_stmt, "prixPassage")
        val _columnIndexOfPremiereHeure: Int = getColumnIndexOrThrow(_stmt, "premiereHeure")
        val _columnIndexOfHeureSuivante: Int = getColumnIndexOrThrow(_stmt, "heureSuivante")
        val _columnIndexOfPrixJour: Int = getColumnIndexOrThrow(_stmt, "prixJour")
        val _columnIndexOfOrdre: Int = getColumnIndexOrThrow(_stmt, "ordre")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _result: MutableList<TypeEnginE> = mutableListOf()
        while (_stmt.step()) {
          val _tmpSupprimeLe: Long?
          if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
            _tmpSupprimeLe = null
          } else {
            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
          }
          val _item: TypeEnginE = TypeEnginE(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfNom), _stmt.getText(_columnIndexOfIcone),
              _stmt.getText(_columnIndexOfMode), _stmt.getLong(_columnIndexOfPrixPassage),
              _stmt.getLong(_columnIndexOfPremiereHeure), _stmt.getLong(_columnIndexOfHeureSuivante),
              _stmt.getLong(_columnIndexOfPrixJour), _stmt.getLong(_columnIndexOfOrdre).toInt(),
              _stmt.getLong(_columnIndexOfCreeLe), _stmt.getLong(_columnIndexOfModifieLe),
              _tmpSupprimeLe)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observerIdsSupprimes(): Flow<List<String>> {
    val _sql: String = "SELECT id FROM types_engin WHERE supprimeLe IS NOT NULL"
    return createFlow(__db, false, arrayOf("types_engin")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_stmt.getText(0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun ecrire(type: TypeEnginE): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfTypeEnginE.insert(_connection, type)
  }

  public override suspend fun supprimer(id: String, quand: Long) {
    val _sql: String = "UPDATE types_engin SET supprimeLe = ?, modifieLe = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, quand)
        _stmt.bindLong(2, quand)
        _stmt.bindText(3, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
