/*
 * Implements ArticlesDao on a RoomDatabase with prepared SQLite statements. ecrire hands the
 * article to an insert adapter built once in init, which binds twelve columns in the order of its
 * INSERT OR REPLACE text. observerTous wraps a query in a Flow registered on the articles table,
 * so a write through ecrire or archiver makes it re-read the rows and emit a new list. archiver
 * runs one UPDATE by id, and the archived row then drops out of the observed list because of its
 * WHERE clause.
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

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ArticlesDao_Impl(
  __db: RoomDatabase,
) : ArticlesDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfArticleE: EntityInsertAdapter<ArticleE>
  init {
    this.__db = __db
    // Bind positions must match the column list in createQuery. A field added to ArticleE needs
    // both updated, or values land in the wrong column.
    this.__insertAdapterOfArticleE = object : EntityInsertAdapter<ArticleE>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `articles` (`id`,`nom`,`prix`,`prixAchat`,`stock`,`creeLe`,`modifieLe`,`supprimeLe`,`rayonId`,`photo`,`seuilAlerte`,`reference`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ArticleE) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.nom)
        statement.bindLong(3, entity.prix)
        // Each nullable field is checked and bound as NULL when absent, so a null prixAchat leaves
        // column 4 NULL rather than 0.
        val _tmpPrixAchat: Long? = entity.prixAchat
        if (_tmpPrixAchat == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpPrixAchat)
        }
        // Int fields such as stock and seuilAlerte are stored as 64-bit integers and narrowed with
        // toInt when read back.
        statement.bindLong(5, entity.stock.toLong())
        statement.bindLong(6, entity.creeLe)
        statement.bindLong(7, entity.modifieLe)
        val _tmpSupprimeLe: Long? = entity.supprimeLe
        if (_tmpSupprimeLe == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpSupprimeLe)
        }
        val _tmpRayonId: String? = entity.rayonId
        if (_tmpRayonId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpRayonId)
        }
        val _tmpPhoto: String? = entity.photo
        if (_tmpPhoto == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpPhoto)
        }
        val _tmpSeuilAlerte: Int? = entity.seuilAlerte
        if (_tmpSeuilAlerte == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpSeuilAlerte.toLong())
        }
        val _tmpReference: String? = entity.reference
        if (_tmpReference == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpReference)
        }
      }
    }
  }

  /**
   * Runs as a write inside a transaction. With REPLACE, an existing id is overwritten as a whole
   * row, so writing an archived article with supprimeLe null makes it active again.
   */
  public override suspend fun ecrire(article: ArticleE): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfArticleE.insert(_connection, article)
  }

  public override fun observerTous(): Flow<List<ArticleE>> {
    val _sql: String = "SELECT * FROM articles WHERE supprimeLe IS NULL ORDER BY nom"
    // The table array lists what the Flow watches: any change to articles re-runs the block, and
    // each run emits a fresh list, empty when no active row exists.
    return createFlow(__db, false, arrayOf("articles")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are looked up by name once per run, so the mapping does not depend on the column
        // order of SELECT *. A missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfPrix: Int = getColumnIndexOrThrow(_stmt, "prix")
        val _columnIndexOfPrixAchat: Int = getColumnIndexOrThrow(_stmt, "prixAchat")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _columnIndexOfRayonId: Int = getColumnIndexOrThrow(_stmt, "rayonId")
        val _columnIndexOfPhoto: Int = getColumnIndexOrThrow(_stmt, "photo")
        val _columnIndexOfSeuilAlerte: Int = getColumnIndexOrThrow(_stmt, "seuilAlerte")
        val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
        val _result: MutableList<ArticleE> = mutableListOf()
        // Each step moves to the next row in nom order, and the loop ends when step returns false.
        while (_stmt.step()) {
          val _item: ArticleE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNom: String
          _tmpNom = _stmt.getText(_columnIndexOfNom)
          val _tmpPrix: Long
          _tmpPrix = _stmt.getLong(_columnIndexOfPrix)
          val _tmpPrixAchat: Long?
          if (_stmt.isNull(_columnIndexOfPrixAchat)) {
            _tmpPrixAchat = null
          } else {
            _tmpPrixAchat = _stmt.getLong(_columnIndexOfPrixAchat)
          }
          val _tmpStock: Int
          // toInt keeps only the low 32 bits. For example, a stored 4294967301 reads back as 5.
          _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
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
          val _tmpRayonId: String?
          if (_stmt.isNull(_columnIndexOfRayonId)) {
            _tmpRayonId = null
          } else {
            _tmpRayonId = _stmt.getText(_columnIndexOfRayonId)
          }
          val _tmpPhoto: String?
          if (_stmt.isNull(_columnIndexOfPhoto)) {
            _tmpPhoto = null
          } else {
            _tmpPhoto = _stmt.getText(_columnIndexOfPhoto)
          }
          val _tmpSeuilAlerte: Int?
          if (_stmt.isNull(_columnIndexOfSeuilAlerte)) {
            _tmpSeuilAlerte = null
          } else {
            _tmpSeuilAlerte = _stmt.getLong(_columnIndexOfSeuilAlerte).toInt()
          }
          val _tmpReference: String?
          if (_stmt.isNull(_columnIndexOfReference)) {
            _tmpReference = null
          } else {
            _tmpReference = _stmt.getText(_columnIndexOfReference)
          }
          _item =
              ArticleE(_tmpId,_tmpNom,_tmpPrix,_tmpPrixAchat,_tmpStock,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe,_tmpRayonId,_tmpPhoto,_tmpSeuilAlerte,_tmpReference)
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
    val _sql: String = "UPDATE articles SET supprimeLe = ?, modifieLe = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Positions follow the placeholders in order: quand twice, for supprimeLe and modifieLe,
      // then id.
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, quand)
      _argIndex = 2
      _stmt.bindLong(_argIndex, quand)
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      // A single step executes the UPDATE. An id with no matching row changes nothing and raises
      // no error.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps directly to String, Long or Int.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
