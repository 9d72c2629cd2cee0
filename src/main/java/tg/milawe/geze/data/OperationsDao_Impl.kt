/*
 * Implements OperationsDao on top of a RoomDatabase, mapping each OperationE to a row of the
 * `operations` table. All writes run through performSuspending as read-write work inside a
 * transaction. Upserts go through one insert adapter built at construction. A soft delete stamps
 * supprimeLe and modifieLe, while the two hard deletes remove rows by id or by compteId.
 * observerToutes returns a Flow that re-runs its query whenever the `operations` table changes and
 * skips soft-deleted rows, so every write made here is picked up by its observers.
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

/**
 * DAO implementation whose only state is the database and the insert adapter, both assigned once
 * in init and shared by all methods.
 */
@Suppress("ktlint:standard:max-line-length", "ktlint:standard:annotation")
public class OperationsDao_Impl(
    __db: RoomDatabase,
) : OperationsDao {
    /**
     * Database that every read and write in this class runs against.
     */
    private val __db: RoomDatabase

    /**
     * Insert adapter that holds the upsert SQL and the field-to-placeholder binding, reused by
     * every ecrire call.
     */
    private val __insertAdapterOfOperationE: EntityInsertAdapter<OperationE>

    init {
        this.__db = __db
        this.__insertAdapterOfOperationE =
            object : EntityInsertAdapter<OperationE>() {
                // INSERT OR REPLACE makes SQLite delete a row that conflicts on a uniqueness
                // constraint and then insert the new one, so ecrire serves both for creating and
                // for overwriting an operation. The column list and the nineteen placeholders must
                // stay in the same order as the indexes used in bind.
                protected override fun createQuery(): String =
                    "INSERT OR REPLACE INTO `operations` (`id`,`compteId`,`type`,`montant`,`designation`,`categorieId`,`personneId`,`detteId`,`roleDette`,`transfertId`,`dateMillis`,`creeLe`,`modifieLe`,`supprimeLe`,`modifiePar`,`commission`,`numeroClient`,`referenceOperateur`,`moyen`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

                // Binds the entity's fields to placeholders 1 to 19 in column order. Each nullable
                // field is checked and bound as NULL explicitly, so a replaced row never keeps an
                // old value. For example, a null designation leads to bindNull(5).
                protected override fun bind(
                    statement: SQLiteStatement,
                    entity: OperationE,
                ) {
                    statement.bindText(1, entity.id)
                    statement.bindText(2, entity.compteId)
                    statement.bindText(3, entity.type)
                    statement.bindLong(4, entity.montant)
                    val _tmpDesignation = entity.designation
                    if (_tmpDesignation == null) {
                        statement.bindNull(5)
                    } else {
                        statement.bindText(5, _tmpDesignation)
                    }
                    val _tmpCategorieId = entity.categorieId
                    if (_tmpCategorieId == null) {
                        statement.bindNull(6)
                    } else {
                        statement.bindText(6, _tmpCategorieId)
                    }
                    val _tmpPersonneId = entity.personneId
                    if (_tmpPersonneId == null) {
                        statement.bindNull(7)
                    } else {
                        statement.bindText(7, _tmpPersonneId)
                    }
                    val _tmpDetteId = entity.detteId
                    if (_tmpDetteId == null) {
                        statement.bindNull(8)
                    } else {
                        statement.bindText(8, _tmpDetteId)
                    }
                    val _tmpRoleDette = entity.roleDette
                    if (_tmpRoleDette == null) {
                        statement.bindNull(9)
                    } else {
                        statement.bindText(9, _tmpRoleDette)
                    }
                    val _tmpTransfertId = entity.transfertId
                    if (_tmpTransfertId == null) {
                        statement.bindNull(10)
                    } else {
                        statement.bindText(10, _tmpTransfertId)
                    }
                    // dateMillis, creeLe and modifieLe are non-null Longs, so they are bound
                    // directly without a null check.
                    statement.bindLong(11, entity.dateMillis)
                    statement.bindLong(12, entity.creeLe)
                    statement.bindLong(13, entity.modifieLe)
                    // A null supprimeLe marks a live operation, and observerToutes only returns
                    // rows where this column is NULL.
                    val _tmpSupprimeLe = entity.supprimeLe
                    if (_tmpSupprimeLe == null) {
                        statement.bindNull(14)
                    } else {
                        statement.bindLong(14, _tmpSupprimeLe)
                    }
                    val _tmpModifiePar = entity.modifiePar
                    if (_tmpModifiePar == null) {
                        statement.bindNull(15)
                    } else {
                        statement.bindText(15, _tmpModifiePar)
                    }
                    // commission is a nullable Long, so it is bound as an integer or as NULL,
                    // unlike the text fields around it.
                    val _tmpCommission = entity.commission
                    if (_tmpCommission == null) {
                        statement.bindNull(16)
                    } else {
                        statement.bindLong(16, _tmpCommission)
                    }
                    val _tmpNumeroClient = entity.numeroClient
                    if (_tmpNumeroClient == null) {
                        statement.bindNull(17)
                    } else {
                        statement.bindText(17, _tmpNumeroClient)
                    }
                    val _tmpReferenceOperateur = entity.referenceOperateur
                    if (_tmpReferenceOperateur == null) {
                        statement.bindNull(18)
                    } else {
                        statement.bindText(18, _tmpReferenceOperateur)
                    }
                    val _tmpMoyen = entity.moyen
                    if (_tmpMoyen == null) {
                        statement.bindNull(19)
                    } else {
                        statement.bindText(19, _tmpMoyen)
                    }
                }
            }
    }

    /**
     * Upserts one operation through the insert adapter. The flags make this a read-write
     * transaction, and that write invalidates `operations` for any active observerToutes flow.
     */
    override suspend fun ecrire(operation: OperationE): Unit =
        performSuspending(
            __db,
            false,
            true,
        ) { _connection ->
            __insertAdapterOfOperationE.insert(_connection, operation)
        }

    /**
     * Returns a Flow that runs the query again whenever the `operations` table is invalidated and
     * emits the full list each time. Soft-deleted rows are excluded. Rows are sorted newest
     * dateMillis first, then by creeLe and then id, both descending. For example, two rows with
     * dateMillis 1000 and creeLe 5 and 7 come out with creeLe 7 first.
     */
    override fun observerToutes(): Flow<List<OperationE>> {
        val _sql: String =
            "SELECT * FROM operations WHERE supprimeLe IS NULL ORDER BY dateMillis DESC, creeLe DESC, id DESC"
        return createFlow(
            __db,
            false,
            arrayOf<String>("operations"),
            { _connection ->
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                // The finally block closes the statement even if a column lookup or row mapping
                // throws.
                try {
                    // Column positions are resolved by name once per query run.
                    // getColumnIndexOrThrow fails at once if the table lacks a column the entity
                    // expects, instead of reading from a wrong index.
                    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfCompteId: Int = getColumnIndexOrThrow(_stmt, "compteId")
                    val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                    val _columnIndexOfMontant: Int = getColumnIndexOrThrow(_stmt, "montant")
                    val _columnIndexOfDesignation: Int = getColumnIndexOrThrow(_stmt, "designation")
                    val _columnIndexOfCategorieId: Int = getColumnIndexOrThrow(_stmt, "categorieId")
                    val _columnIndexOfPersonneId: Int = getColumnIndexOrThrow(_stmt, "personneId")
                    val _columnIndexOfDetteId: Int = getColumnIndexOrThrow(_stmt, "detteId")
                    val _columnIndexOfRoleDette: Int = getColumnIndexOrThrow(_stmt, "roleDette")
                    val _columnIndexOfTransfertId: Int = getColumnIndexOrThrow(_stmt, "transfertId")
                    val _columnIndexOfDateMillis: Int = getColumnIndexOrThrow(_stmt, "dateMillis")
                    val _columnIndexOfCreeLe: Int = getColumnIndexOrThrow(_stmt, "creeLe")
                    val _columnIndexOfModifieLe: Int = getColumnIndexOrThrow(_stmt, "modifieLe")
                    val _columnIndexOfSupprimeLe: Int = getColumnIndexOrThrow(_stmt, "supprimeLe")
                    val _columnIndexOfModifiePar: Int = getColumnIndexOrThrow(_stmt, "modifiePar")
                    val _columnIndexOfCommission: Int = getColumnIndexOrThrow(_stmt, "commission")
                    val _columnIndexOfNumeroClient: Int = getColumnIndexOrThrow(_stmt, "numeroClient")
                    val _columnIndexOfReferenceOperateur: Int =
                        getColumnIndexOrThrow(
                            _stmt,
                            "referenceOperateur",
                        )
                    val _columnIndexOfMoyen: Int = getColumnIndexOrThrow(_stmt, "moyen")
                    // An empty table or a table with only soft-deleted rows yields an empty list,
                    // never null.
                    val _result: MutableList<OperationE> = mutableListOf<OperationE>()
                    // Each true result from step advances to the next row, and false ends the loop
                    // after the last row.
                    while (_stmt.step()) {
                        val _item: OperationE
                        val _tmpId: String
                        _tmpId = _stmt.getText(_columnIndexOfId)
                        val _tmpCompteId: String
                        _tmpCompteId = _stmt.getText(_columnIndexOfCompteId)
                        val _tmpType: String
                        _tmpType = _stmt.getText(_columnIndexOfType)
                        val _tmpMontant: Long
                        _tmpMontant = _stmt.getLong(_columnIndexOfMontant)
                        // Every nullable column is tested with isNull before reading. SQLite
                        // returns 0 or empty for NULL through getLong or getText, which could not
                        // be told apart from a real value.
                        val _tmpDesignation: String?
                        if (_stmt.isNull(_columnIndexOfDesignation)) {
                            _tmpDesignation = null
                        } else {
                            _tmpDesignation = _stmt.getText(_columnIndexOfDesignation)
                        }
                        val _tmpCategorieId: String?
                        if (_stmt.isNull(_columnIndexOfCategorieId)) {
                            _tmpCategorieId = null
                        } else {
                            _tmpCategorieId = _stmt.getText(_columnIndexOfCategorieId)
                        }
                        val _tmpPersonneId: String?
                        if (_stmt.isNull(_columnIndexOfPersonneId)) {
                            _tmpPersonneId = null
                        } else {
                            _tmpPersonneId = _stmt.getText(_columnIndexOfPersonneId)
                        }
                        val _tmpDetteId: String?
                        if (_stmt.isNull(_columnIndexOfDetteId)) {
                            _tmpDetteId = null
                        } else {
                            _tmpDetteId = _stmt.getText(_columnIndexOfDetteId)
                        }
                        val _tmpRoleDette: String?
                        if (_stmt.isNull(_columnIndexOfRoleDette)) {
                            _tmpRoleDette = null
                        } else {
                            _tmpRoleDette = _stmt.getText(_columnIndexOfRoleDette)
                        }
                        val _tmpTransfertId: String?
                        if (_stmt.isNull(_columnIndexOfTransfertId)) {
                            _tmpTransfertId = null
                        } else {
                            _tmpTransfertId = _stmt.getText(_columnIndexOfTransfertId)
                        }
                        val _tmpDateMillis: Long
                        _tmpDateMillis = _stmt.getLong(_columnIndexOfDateMillis)
                        val _tmpCreeLe: Long
                        _tmpCreeLe = _stmt.getLong(_columnIndexOfCreeLe)
                        val _tmpModifieLe: Long
                        _tmpModifieLe = _stmt.getLong(_columnIndexOfModifieLe)
                        // The query already filters on supprimeLe IS NULL, so this is null for
                        // every row returned here, but it is still read to fill the entity.
                        val _tmpSupprimeLe: Long?
                        if (_stmt.isNull(_columnIndexOfSupprimeLe)) {
                            _tmpSupprimeLe = null
                        } else {
                            _tmpSupprimeLe = _stmt.getLong(_columnIndexOfSupprimeLe)
                        }
                        val _tmpModifiePar: String?
                        if (_stmt.isNull(_columnIndexOfModifiePar)) {
                            _tmpModifiePar = null
                        } else {
                            _tmpModifiePar = _stmt.getText(_columnIndexOfModifiePar)
                        }
                        val _tmpCommission: Long?
                        if (_stmt.isNull(_columnIndexOfCommission)) {
                            _tmpCommission = null
                        } else {
                            _tmpCommission = _stmt.getLong(_columnIndexOfCommission)
                        }
                        val _tmpNumeroClient: String?
                        if (_stmt.isNull(_columnIndexOfNumeroClient)) {
                            _tmpNumeroClient = null
                        } else {
                            _tmpNumeroClient = _stmt.getText(_columnIndexOfNumeroClient)
                        }
                        val _tmpReferenceOperateur: String?
                        if (_stmt.isNull(_columnIndexOfReferenceOperateur)) {
                            _tmpReferenceOperateur = null
                        } else {
                            _tmpReferenceOperateur = _stmt.getText(_columnIndexOfReferenceOperateur)
                        }
                        val _tmpMoyen: String?
                        if (_stmt.isNull(_columnIndexOfMoyen)) {
                            _tmpMoyen = null
                        } else {
                            _tmpMoyen = _stmt.getText(_columnIndexOfMoyen)
                        }
                        // Arguments are passed by position, so their order must match the
                        // OperationE constructor parameters exactly.
                        _item =
                            OperationE(
                                _tmpId,
                                _tmpCompteId,
                                _tmpType,
                                _tmpMontant,
                                _tmpDesignation,
                                _tmpCategorieId,
                                _tmpPersonneId,
                                _tmpDetteId,
                                _tmpRoleDette,
                                _tmpTransfertId,
                                _tmpDateMillis,
                                _tmpCreeLe,
                                _tmpModifieLe,
                                _tmpSupprimeLe,
                                _tmpModifiePar,
                                _tmpCommission,
                                _tmpNumeroClient,
                                _tmpReferenceOperateur,
                                _tmpMoyen,
                            )
                        _result.add(_item)
                    }
                    // The filled list is the value this run of the flow emits.
                    _result
                } finally {
                    _stmt.close()
                }
            },
        )
    }

    /**
     * Soft-deletes an operation by setting both supprimeLe and modifieLe to quand. The row stays
     * in the table but disappears from observerToutes. For example, quand = 500 leaves supprimeLe
     * = 500 and modifieLe = 500. An unknown id updates zero rows and raises no error.
     */
    override suspend fun supprimer(
        id: String,
        quand: Long,
    ) {
        val _sql: String = "UPDATE operations SET supprimeLe = ?, modifieLe = ? WHERE id = ?"
        performSuspending(
            __db,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Argument indexes follow the placeholder order in the SQL: supprimeLe, then
                // modifieLe, then the id in the WHERE clause.
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, quand)
                _argIndex = 2
                _stmt.bindLong(_argIndex, quand)
                _argIndex = 3
                _stmt.bindText(_argIndex, id)
                // A single step runs the UPDATE, which returns no rows to read.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Physically removes the row with this id, whether or not it was soft-deleted. An id that
     * matches nothing leaves the table unchanged without error.
     */
    override suspend fun effacer(id: String) {
        val _sql: String = "DELETE FROM operations WHERE id = ?"
        performSuspending(
            __db,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, id)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Physically removes every operation of the given account, including soft-deleted ones, in a
     * single transaction. Zero matching rows is not an error.
     */
    override suspend fun effacerDuCompte(compteId: String) {
        val _sql: String = "DELETE FROM operations WHERE compteId = ?"
        performSuspending(
            __db,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, compteId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reports that no type converters are required, since every column is read and written as text
     * or integer directly.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
