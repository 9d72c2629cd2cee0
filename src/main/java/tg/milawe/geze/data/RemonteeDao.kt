/*
 * A Room DAO with one suspend query for each entity table, each returning every row of that table
 * as a list of its entity type. No query filters or pages its rows, so each call loads the whole
 * table into memory, and an empty table gives an empty list. None of the queries has an ORDER BY,
 * so row order is whatever SQLite returns.
 */
package tg.milawe.geze.data

import androidx.room.Dao
import androidx.room.Query

/**
 * Lectures intégrales des tables locales : chaque méthode renvoie toutes les lignes d'une table.
 */
@Dao
interface RemonteeDao {

    @Query("SELECT * FROM personnes") suspend fun personnes(): List<PersonneE>

    @Query("SELECT * FROM rayons") suspend fun rayons(): List<RayonE>

    @Query("SELECT * FROM operateurs") suspend fun operateurs(): List<OperateurE>

    @Query("SELECT * FROM categories") suspend fun categories(): List<CategorieE>

    @Query("SELECT * FROM types_engin") suspend fun typesEngin(): List<TypeEnginE>

    @Query("SELECT * FROM services_caisse") suspend fun servicesCaisse(): List<ServiceCaisseE>

    @Query("SELECT * FROM articles") suspend fun articles(): List<ArticleE>

    @Query("SELECT * FROM comptes") suspend fun comptes(): List<CompteE>

    @Query("SELECT * FROM ventes") suspend fun ventes(): List<VenteE>

    /**
     * Returns the lines of every sale in one flat list, with no grouping by sale.
     */
    @Query("SELECT * FROM lignes_vente") suspend fun lignesVente(): List<LigneVenteE>

    @Query("SELECT * FROM operations") suspend fun operations(): List<OperationE>

    @Query("SELECT * FROM passages") suspend fun passages(): List<PassageE>

    @Query("SELECT * FROM versements") suspend fun versements(): List<VersementE>

    @Query("SELECT * FROM objectifs") suspend fun objectifs(): List<ObjectifE>

    @Query("SELECT * FROM dettes") suspend fun dettes(): List<DetteE>

    @Query("SELECT * FROM ajustements_stock") suspend fun ajustementsStock(): List<AjustementStockE>
}
