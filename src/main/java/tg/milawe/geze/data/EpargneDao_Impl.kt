/*
 * Stores and reads two kinds of rows, `objectifs` and `versements`, in a Room database through a
 * single `RoomDatabase` handle shared by all methods. Writes go through insert adapters that bind
 * every field of an entity to a numbered placeholder. Deletions are soft: an UPDATE stamps
 * `supprimeLe`, and both observing queries filter those rows out. The two observing methods return
 * Flows that re-run their SELECT whenever Room reports a change to their table, so any write here
 * makes the matching list emit again. No call order is required; each method opens and closes its
 * own statement on the connection Room provides.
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

@Suppress("UNCHECKED_CAST")
public class EpargneDao_Impl(
  private val db: RoomDatabase,
) : EpargneDao {
  /**
   * Turns an `ObjectifE` into one INSERT OR REPLACE row; an existing row with the same key is
   * replaced rather than causing a conflict error.
   */
  private val insertAdapterOfObjectifE: EntityInsertAdapter<ObjectifE> = object :
      EntityInsertAdapter<ObjectifE>() {
    // The 23 column names here must stay in the same order as the 1-based indexes used in `bind`
    // below; adding a column means adding it in both places.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `objectifs` (`id`,`nom`,`dessin`,`photo`,`cible`,`deja`,`creationJour`,`finJour`,`rythme`,`montant`,`rattrapageMontant`,`rattrapageDepuisJour`,`rattrapageJusquauJour`,`serieDepuisJour`,`lieu`,`compteId`,`cadenasJusquauJour`,`temoinNom`,`temoinNumero`,`atteintLe`,`creeLe`,`modifieLe`,`supprimeLe`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Nullable fields are bound with `bindNull` when absent so the column stores SQL NULL;
    // non-null fields are bound directly as text or long.
    protected override fun bind(statement: SQLiteStatement, entity: ObjectifE) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.nom)
      statement.bindText(3, entity.dessin)
      val _tmpPhoto: String? = entity.photo
      if (_tmpPhoto == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpPhoto)
      }
      // Integer fields from here on are bound as SQLite integers through `bindLong`.
      statement.bindLong(5, entity.cible)
      statement.bindLong(6, entity.deja)
      statement.bindLong(7, entity.creationJour)
      statement.bindLong(8, entity.finJour)
      statement.bindText(9, entity.rythme)
      statement.bindLong(10, entity.montant)
      val _tmpRattrapageMontant: Long? = entity.rattrapageMontant
      if (_tmpRattrapageMontant == null) {
        statement.bindNull(11)
      } else {
        statement.bindLong(11, _tmpRattrapageMontant)
      }
      val _tmpRattrapageDepuisJour: Long? = entity.rattrapageDepuisJour
      if (_tmpRattrapageDepuisJour == null) {
        statement.bindNull(12)
      } else {
        statement.bindLong(12, _tmpRattrapageDepuisJour)
      }
      val _tmpRattrapageJusquauJour: Long? = entity.rattrapageJusquauJour
      if (_tmpRattrapageJusquauJour == null) {
        statement.bindNull(13)
      } else {
        statement.bindLong(13, _tmpRattrapageJusquauJour)
      }
      statement.bindLong(14, entity.serieDepuisJour)
      statement.bindText(15, entity.lieu)
      val _tmpCompteId: String? = entity.compteId
      if (_tmpCompteId == null) {
        statement.bindNull(16)
      } else {
        statement.bindText(16, _tmpCompteId)
      }
      val _tmpCadenasJusquauJour: Long? = entity.cadenasJusquauJour
      if (_tmpCadenasJusquauJour == null) {
        statement.bindNull(17)
      } else {
        statement.bindLong(17, _tmpCadenasJusquauJour)
      }
      val _tmpTemoinNom: String? = entity.temoinNom
      if (_tmpTemoinNom == null) {
        statement.bindNull(18)
      } else {
        statement.bindText(18, _tmpTemoinNom)
      }
      val _tmpTemoinNumero: String? = entity.temoinNumero
      if (_tmpTemoinNumero == null) {
        statement.bindNull(19)
      } else {
        statement.bindText(19, _tmpTemoinNumero)
      }
      val _tmpAtteintLe: Long? = entity.atteintLe
      if (_tmpAtteintLe == null) {
        statement.bindNull(20)
      } else {
        statement.bindLong(20, _tmpAtteintLe)
      }
      // Index 21 and 22 are always set, while 23 (`supprimeLe`) is normally null for a live row; a
      // non-null value here writes a row that the observe queries will hide.
      statement.bindLong(21, entity.creeLe)
      statement.bindLong(22, entity.modifieLe)
      val _tmpSupprimeLe: Long? = entity.supprimeLe
      if (_tmpSupprimeLe == null) {
        statement.bindNull(23)
      } else {
        statement.bindLong(23, _tmpSupprimeLe)
      }
    }
  }

  /**
   * Same pattern as the objectifs adapter, for the 9 columns of `versements`; placeholder order
   * must match the column list.
   */
  private val insertAdapterOfVersementE: EntityInsertAdapter<VersementE> = object :
      EntityInsertAdapter<VersementE>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `versements` (`id`,`objectifId`,`montant`,`dateMillis`,`operationId`,`source`,`creeLe`,`modifieLe`,`supprimeLe`) VALUES (?,?,?,?,?,?,?,?,?)"

    // Only `operationId` and `supprimeLe` may be NULL; every other column is always bound with a
    // value.
    protected override fun bind(statement: SQLiteStatement, entity: VersementE) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.objectifId)
      statement.bindLong(3, entity.montant)
      statement.bindLong(4, entity.dateMillis)
      val _tmpOperationId: String? = entity.operationId
      if (_tmpOperationId == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpOperationId)
      }
      statement.bindText(6, entity.source)
      statement.bindLong(7, entity.creeLe)
      statement.bindLong(8, entity.modifieLe)
      val _tmpSupprimeLe: Long? = entity.supprimeLe
      if (_tmpSupprimeLe == null) {
        statement.bindNull(9)
      } else {
        statement.bindLong(9, _tmpSupprimeLe)
      }
    }
  }

  /**
   * `performSuspending(db, false, true)` runs the insert as a write inside a transaction on a
   * connection Room supplies, suspending the caller until it finishes; calling again with the same
   * key replaces the earlier row.
   */
  public override suspend fun ecrireObjectif(objectif: ObjectifE): Unit = performSuspending(db,
      false, true) { _connection ->
    insertAdapterOfObjectifE.insert(_connection, objectif)
  }

  /**
   * Same write path as `ecrireObjectif`, for one `VersementE`.
   */
  public override suspend fun ecrireVersement(versement: VersementE): Unit = performSuspending(db,
      false, true) { _connection ->
    insertAdapterOfVersementE.insert(_connection, versement)
  }

  /**
   * Returns a Flow of live objectifs; once collected it queries once, then runs the query again
   * each time the `objectifs` table is invalidated by a write through `db`.
   */
  public override fun observerObjectifs(): Flow<List<ObjectifE>> {
    // Soft-deleted rows are excluded here, and rows come back in ascending `creeLe` order.
    val _sql: String = "SELECT * FROM objectifs WHERE supprimeLe IS NULL ORDER BY creeLe"
    // The array names the only table whose changes trigger a new emission; `false` means the read
    // is not wrapped in a transaction.
    return createFlow(db, false, arrayOf("objectifs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The try/finally closes the prepared statement even when a column lookup or read throws.
      try {
        // Indexes are looked up by name once per query instead of assumed by position, because
        // `SELECT *` returns columns in table order; a missing column throws here before any row
        // is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfDessin: Int = getColumnIndexOrThrow(_stmt, "dessin")
        val _columnIndexOfPhoto: Int = getColumnIndexOrThrow(_stmt, "photo")
        val _columnIndexOfCible: Int = getColumnIndexOrThrow(_stmt, "cible")
        val _columnIndexOfDeja: Int = getColumnIndexOrThrow(_stmt, "deja")
        val _columnIndexOfCreationJour: Int = getColumnIndexOrThrow(_stmt, "creationJour")
        val _columnIndexOfFinJour: Int = getColumnIndexOrThrow(_stmt, "finJour")
        val _columnIndexOfRythme: Int = getColumnIndexOrThrow(_stmt, "rythme")
        val _columnIndexOfMontant: Int = getColumnIndexOrThrow(_stmt, "montant")
        val _columnIndexOfRattrapageMontant: Int = getColumnIndexOrThrow(_stmt, "rattrapageMontant")
        val _columnIndexOfRattrapageDepuisJour: Int = getColumnIndexOrThrow(_stmt,
            "rattrapageDepuisJour")
        val _columnIndexOfRattrapageJusquauJour: Int = getColumnIndexOrThrow(_stmt,
            "rattrapageJusquauJour")
        val _columnIndexOfSerieDepuisJour: Int = getColumnIndexOrThrow(_stmt, "serieDepuisJour")
        val _columnIndexOfLieu: Int = getColumnIndexOrThrow(_stmt, "lieu")
        val _columnIndexOfCompteId: Int = getColumnIndexOrThrow(_stmt, "compteId")
        val _columnIndexOfCadenasJusquauJour: Int = getColumnIndexOrThrow(_stmt,
            "cadenasJusquauJour")
        val _columnIndexOfTemoinNom: Int = getColumnIndexOrThrow(_stmt, "temoinNom")
        val _columnIndexOfTemoinNumero: Int = getColumnIndexOrThrow(_stmt, "temoinNumero")
        val _columnIndexOfAtteintLe: Int = getColumnIndexOrThrow(_stmt, "atteintLe")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        // Stays empty when no row matches, so the Flow emits an empty list rather than null.
        val _result: MutableList<ObjectifE> = mutableListOf()
        // `step()` advances one row at a time and returns false after the last row.
        while (_stmt.step()) {
          val _item: ObjectifE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNom: String
          _tmpNom = _stmt.getText(_columnIndexOfNom)
          val _tmpDessin: String
          _tmpDessin = _stmt.getText(_columnIndexOfDessin)
          // Each nullable column is tested with `isNull` first, so a NULL in the table becomes
          // Kotlin null instead of being read as text or a number.
          val _tmpPhoto: String?
          if (_stmt.isNull(_columnIndexOfPhoto)) {
            _tmpPhoto = null
          } else {
            _tmpPhoto = _stmt.getText(_columnIndexOfPhoto)
          }
          val _tmpCible: Long
          _tmpCible = _stmt.getLong(_columnIndexOfCible)
          val _tmpDeja: Long
          _tmpDeja = _stmt.getLong(_columnIndexOfDeja)
          val _tmpCreationJour: Long
          _tmpCreationJour = _stmt.getLong(_columnIndexOfCreationJour)
          val _tmpFinJour: Long
          _tmpFinJour = _stmt.getLong(_columnIndexOfFinJour)
          val _tmpRythme: String
          _tmpRythme = _stmt.getText(_columnIndexOfRythme)
          val _tmpMontant: Long
          _tmpMontant = _stmt.getLong(_columnIndexOfMontant)
          val _tmpRattrapageMontant: Long?
          if (_stmt.isNull(_columnIndexOfRattrapageMontant)) {
            _tmpRattrapageMontant = null
          } else {
            _tmpRattrapageMontant = _stmt.getLong(_columnIndexOfRattrapageMontant)
          }
          val _tmpRattrapageDepuisJour: Long?
          if (_stmt.isNull(_columnIndexOfRattrapageDepuisJour)) {
            _tmpRattrapageDepuisJour = null
          } else {
            _tmpRattrapageDepuisJour = _stmt.getLong(_columnIndexOfRattrapageDepuisJour)
          }
          val _tmpRattrapageJusquauJour: Long?
          if (_stmt.isNull(_columnIndexOfRattrapageJusquauJour)) {
            _tmpRattrapageJusquauJour = null
          } else {
            _tmpRattrapageJusquauJour = _stmt.getLong(_columnIndexOfRattrapageJusquauJour)
          }
          val _tmpSerieDepuisJour: Long
          _tmpSerieDepuisJour = _stmt.getLong(_columnIndexOfSerieDepuisJour)
          val _tmpLieu: String
          _tmpLieu = _stmt.getText(_columnIndexOfLieu)
          val _tmpCompteId: String?
          if (_stmt.isNull(_columnIndexOfCompteId)) {
            _tmpCompteId = null
          } else {
            _tmpCompteId = _stmt.getText(_columnIndexOfCompteId)
          }
          val _tmpCadenasJusquauJour: Long?
          if (_stmt.isNull(_columnIndexOfCadenasJusquauJour)) {
            _tmpCadenasJusquauJour = null
          } else {
            _tmpCadenasJusquauJour = _stmt.getLong(_columnIndexOfCadenasJusquauJour)
          }
          val _tmpTemoinNom: String?
          if (_stmt.isNull(_columnIndexOfTemoinNom)) {
            _tmpTemoinNom = null
          } else {
            _tmpTemoinNom = _stmt.getText(_columnIndexOfTemoinNom)
          }
          val _tmpTemoinNumero: String?
          if (_stmt.isNull(_columnIndexOfTemoinNumero)) {
            _tmpTemoinNumero = null
          } else {
            _tmpTemoinNumero = _stmt.getText(_columnIndexOfTemoinNumero)
          }
          val _tmpAtteintLe: Long?
          if (_stmt.isNull(_columnIndexOfAtteintLe)) {
            _tmpAtteintLe = null
          } else {
            _tmpAtteintLe = _stmt.getLong(_columnIndexOfAtteintLe)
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
          // Arguments are positional, so their order must match the `ObjectifE` constructor
          // parameter order exactly.
          _item =
              ObjectifE(_tmpId,_tmpNom,_tmpDessin,_tmpPhoto,_tmpCible,_tmpDeja,_tmpCreationJour,_tmpFinJour,_tmpRythme,_tmpMontant,_tmpRattrapageMontant,_tmpRattrapageDepuisJour,_tmpRattrapageJusquauJour,_tmpSerieDepuisJour,_tmpLieu,_tmpCompteId,_tmpCadenasJusquauJour,_tmpTemoinNom,_tmpTemoinNumero,_tmpAtteintLe,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe)
          _result.add(_item)
        }
        // The built list is the value of the lambda and becomes the next Flow emission.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same observing pattern as `observerObjectifs`, reacting to changes to `versements` only.
   */
  public override fun observerVersements(): Flow<List<VersementE>> {
    // Rows sort by `dateMillis`, and `creeLe` breaks ties: two rows with `dateMillis` 500 and
    // `creeLe` 20 and 10 come out with the 10 row first.
    val _sql: String = "SELECT * FROM versements WHERE supprimeLe IS NULL ORDER BY dateMillis, creeLe"
    // A write to `objectifs` alone does not make this Flow emit, since only `versements` is
    // listed.
    return createFlow(db, false, arrayOf("versements")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfObjectifId: Int = getColumnIndexOrThrow(_stmt, "objectifId")
        val _columnIndexOfMontant: Int = getColumnIndexOrThrow(_stmt, "montant")
        val _columnIndexOfDateMillis: Int = getColumnIndexOrThrow(_stmt, "dateMillis")
        val _columnIndexOfOperationId: Int = getColumnIndexOrThrow(_stmt, "operationId")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _result: MutableList<VersementE> = mutableListOf()
        while (_stmt.step()) {
          val _item: VersementE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpObjectifId: String
          _tmpObjectifId = _stmt.getText(_columnIndexOfObjectifId)
          val _tmpMontant: Long
          _tmpMontant = _stmt.getLong(_columnIndexOfMontant)
          val _tmpDateMillis: Long
          _tmpDateMillis = _stmt.getLong(_columnIndexOfDateMillis)
          val _tmpOperationId: String?
          if (_stmt.isNull(_columnIndexOfOperationId)) {
            _tmpOperationId = null
          } else {
            _tmpOperationId = _stmt.getText(_columnIndexOfOperationId)
          }
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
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
          // Positional arguments must follow the `VersementE` constructor parameter order.
          _item =
              VersementE(_tmpId,_tmpObjectifId,_tmpMontant,_tmpDateMillis,_tmpOperationId,_tmpSource,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Soft-deletes one objectif by stamping it, inside a write transaction, so it stays in the table
   * but drops out of `observerObjectifs`.
   */
  public override suspend fun supprimerObjectif(
    id: String,
    quand: Long,
  ): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE objectifs SET supprimeLe = ?, modifieLe = ? WHERE id = ?"
    // The SQL has three placeholders: the first two both receive `quand`, the third receives `id`.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // With `quand` = 1000 and `id` = "a", the row "a" ends with `supprimeLe` = 1000 and
      // `modifieLe` = 1000.
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, quand)
      _argIndex = 2
      _stmt.bindLong(_argIndex, quand)
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      // One `step()` runs the UPDATE; when no row has that `id`, zero rows change and no error is
      // raised.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Soft-deletes one versement in the same way, hiding it from `observerVersements` without
   * removing the row.
   */
  public override suspend fun supprimerVersement(
    id: String,
    quand: Long,
  ): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE versements SET supprimeLe = ?, modifieLe = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, quand)
      _argIndex = 2
      _stmt.bindLong(_argIndex, quand)
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      // Runs the UPDATE; an unknown `id` leaves the table unchanged without failing.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty because every column in this class is bound and read as plain text or long, so no type
     * converter is needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
