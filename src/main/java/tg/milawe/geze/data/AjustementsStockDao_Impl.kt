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
public class AjustementsStockDao_Impl(
  private val __db: RoomDatabase,
) : AjustementsStockDao {
  private val __insertAdapterOfAjustementStockE: EntityInsertAdapter<AjustementStockE> = object :
      EntityInsertAdapter<AjustementStockE>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `ajustements_stock` (`id`,`articleId`,`ecart`,`motif`,`prixUnitaire`,`transfertId`,`modifiePar`,`dateMillis`,`creeLe`,`modifieLe`,`supprimeLe`,`compte`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: AjustementStockE) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.articleId)
      statement.bindLong(3, entity.ecart.toLong())
      val _tmpMotif: String? = entity.motif
      if (_tmpMotif == null) statement.bindNull(4) else statement.bindText(4, _tmpMotif)
      val _tmpPrixUnitaire: Long? = entity.prixUnitaire
      if (_tmpPrixUnitaire == null) statement.bindNull(5) else statement.bindLong(5, _tmpPrixUnitaire)
      val _tmpTransfertId: String? = entity.transfertId
      if (_tmpTransfertId == null) statement.bindNull(6) else statement.bindText(6, _tmpTransfertId)
      val _tmpModifiePar: String? = entity.modifiePar
      if (_tmpModifiePar == null) statement.bindNull(7) else statement.bindText(7, _tmpModifiePar)
      statement.bindLong(8, entity.dateMillis)
      statement.bindLong(9, entity.creeLe)
      statement.bindLong(10, entity.modifieLe)
      val _tmpSupprimeLe: Long? = entity.supprimeLe
      if (_tmpSupprimeLe == null) statement.bindNull(11) else statement.bindLong(11, _tmpSupprimeLe)
      val _tmpCompte: Int? = entity.compte
      if (_tmpCompte == null) statement.bindNull(12) else statement.bindLong(12, _tmpCompte.toLong())
    }
  }

  public override suspend fun ecrire(ajustement: AjustementStockE): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAjustementStockE.insert(_connection, ajustement)
  }

  public override fun tous(): Flow<List<AjustementStockE>> {
    val _sql: String = "SELECT * FROM ajustements_stock ORDER BY dateMillis"
    return createFlow(__db, false, arrayOf("ajustements_stock")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfArticleId: Int = getColumnIndexOrThrow(_stmt, "articleId")
        val _columnIndexOfEcart: Int = getColumnIndexOrThrow(_stmt, "ecart")
        val _columnIndexOfMotif: Int = getColumnIndexOrThrow(_stmt, "motif")
        val _columnIndexOfPrixUnitaire: Int = getColumnIndexOrThrow(_stmt, "prixUnitaire")
        val _columnIndexOfTransfertId: Int = getColumnIndexOrThrow(_stmt, "transfertId")
        val _columnIndexOfModifiePar: Int = getColumnIndexOrThrow(_stmt, "modifiePar")
        val _columnIndexOfDateMillis: Int = getColumnIndexOrThrow(_stmt, "dateMillis")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _columnIndexOfCompte: Int = getColumnIndexOrThrow(_stmt, "compte")
        val _result: MutableList<AjustementStockE> = mutableListOf()
        while (_stmt.step()) {
          val _item: AjustementStockE = AjustementStockE(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfArticleId), _stmt.getLong(_columnIndexOfEcart).toInt(),
              if (_stmt.isNull(_columnIndexOfMotif)) null else _stmt.getText(_columnIndexOfMotif),
              if (_stmt.isNull(_columnIndexOfPrixUnitaire)) null else _stmt.getLong(_columnIndexOfPrixUnitaire),
              if (_stmt.isNull(_columnIndexOfTransfertId)) null else _stmt.getText(_columnIndexOfTransfertId),
              if (_stmt.isNull(_columnIndexOfModifiePar)) null else _stmt.getText(_columnIndexOfModifiePar),
              _stmt.getLong(_columnIndexOfDateMillis), _stmt.getLong(_columnIndexOfCreeLe),
              _stmt.getLong(_columnIndexOfModifieLe),
              if (_stmt.isNull(_columnIndexOfSupprimeLe)) null else _stmt.getLong(_columnIndexOfSupprimeLe),
              if (_stmt.isNull(_columnIndexOfCompte)) null else _stmt.getLong(_columnIndexOfCompte).toInt())
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
