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
public class ServicesCaisseDao_Impl(
  __db: RoomDatabase,
) : ServicesCaisseDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfServiceCaisseE: EntityInsertAdapter<ServiceCaisseE>
  init {
    this.__db = __db
    this.__insertAdapterOfServiceCaisseE = object : EntityInsertAdapter<ServiceCaisseE>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `services_caisse` (`id`,`compteId`,`operateurId`,`fondOuverture`,`ouvertLe`,`fermeLe`,`montantCompte`,`attendu`,`fermeture`,`creeLe`,`modifieLe`,`supprimeLe`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ServiceCaisseE) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.compteId)
        statement.bindText(3, entity.operateurId)
        statement.bindLong(4, entity.fondOuverture)
        statement.bindLong(5, entity.ouvertLe)
        val _tmpFermeLe: Long? = entity.fermeLe
        if (_tmpFermeLe == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpFermeLe)
        }
        val _tmpMontantCompte: Long? = entity.montantCompte
        if (_tmpMontantCompte == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpMontantCompte)
        }
        val _tmpAttendu: Long? = entity.attendu
        if (_tmpAttendu == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpAttendu)
        }
        val _tmpFermeture: String? = entity.fermeture
        if (_tmpFermeture == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpFermeture)
        }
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
  }

  public override suspend fun ecrire(service: ServiceCaisseE): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfServiceCaisseE.insert(_connection, service)
  }

  public override fun tous(): Flow<List<ServiceCaisseE>> {
    val _sql: String = "SELECT * FROM services_caisse WHERE supprimeLe IS NULL ORDER BY ouvertLe DESC, creeLe DESC"
    return createFlow(__db, false, arrayOf("services_caisse")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCompteId: Int = getColumnIndexOrThrow(_stmt, "compteId")
        val _columnIndexOfOperateurId: Int = getColumnIndexOrThrow(_stmt, "operateurId")
        val _columnIndexOfFondOuverture: Int = getColumnIndexOrThrow(_stmt, "fondOuverture")
        val _columnIndexOfOuvertLe: Int = getColumnIndexOrThrow(_stmt, "ouvertLe")
        val _columnIndexOfFermeLe: Int = getColumnIndexOrThrow(_stmt, "fermeLe")
        val _columnIndexOfMontantCompte: Int = getColumnIndexOrThrow(_stmt, "montantCompte")
        val _columnIndexOfAttendu: Int = getColumnIndexOrThrow(_stmt, "attendu")
        val _columnIndexOfFermeture: Int = getColumnIndexOrThrow(_stmt, "fermeture")
        val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
        val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
        val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
        val _result: MutableList<ServiceCaisseE> = mutableListOf()
        while (_stmt.step()) {
          val _item: ServiceCaisseE
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCompteId: String
          _tmpCompteId = _stmt.getText(_columnIndexOfCompteId)
          val _tmpOperateurId: String
          _tmpOperateurId = _stmt.getText(_columnIndexOfOperateurId)
          val _tmpFondOuverture: Long
          _tmpFondOuverture = _stmt.getLong(_columnIndexOfFondOuverture)
          val _tmpOuvertLe: Long
          _tmpOuvertLe = _stmt.getLong(_columnIndexOfOuvertLe)
          val _tmpFermeLe: Long?
          if (_stmt.isNull(_columnIndexOfFermeLe)) {
            _tmpFermeLe = null
          } else {
            _tmpFermeLe = _stmt.getLong(_columnIndexOfFermeLe)
          }
          val _tmpMontantCompte: Long?
          if (_stmt.isNull(_columnIndexOfMontantCompte)) {
            _tmpMontantCompte = null
          } else {
            _tmpMontantCompte = _stmt.getLong(_columnIndexOfMontantCompte)
          }
          val _tmpAttendu: Long?
          if (_stmt.isNull(_columnIndexOfAttendu)) {
            _tmpAttendu = null
          } else {
            _tmpAttendu = _stmt.getLong(_columnIndexOfAttendu)
          }
          val _tmpFermeture: String?
          if (_stmt.isNull(_columnIndexOfFermeture)) {
            _tmpFermeture = null
          } else {
            _tmpFermeture = _stmt.getText(_columnIndexOfFermeture)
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
          _item =
              ServiceCaisseE(_tmpId,_tmpCompteId,_tmpOperateurId,_tmpFondOuverture,_tmpOuvertLe,_tmpFermeLe,_tmpMontantCompte,_tmpAttendu,_tmpFermeture,_tmpCreeLe,_tmpModifieLe,_tmpSupprimeLe)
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
