/*
 * Holds an ordered list of JSON values, with chained put overloads, opt readers that fall back to
 * a default, and get readers that throw. Ints are stored as Long, so all integer reads go through
 * the same Long conversion.
 */
package tg.milawe.geze.domain

/**
 * JsonTableau — équivalent minimal de org.json.JSONArray, en Kotlin pur.
 *
 * Le mutateur est surchargé pour tout type courant afin que
 * .put(valeur) fonctionne sans caster.
 */
class JsonTableau() {
  /**
   * Typed as non-null Any, so elementAt yields null only for an index outside the list.
   */
  private val elements = ArrayList<Any>()

  constructor(contenu: Collection<Any?>) : this() {
    for (o in contenu) elements.add(normaliser(o))
  }

  /**
   * Adds the values as given, without normalising them; the parser passes values it has already
   * built.
   */
  internal constructor(contenu: MutableList<Any>) : this() {
    elements.addAll(contenu)
  }

  // ── Mutateurs (surchargés par type pour éviter l'ambiguïté) ──

  fun put(valeur: String): JsonTableau = aussi { elements.add(valeur) }
  fun put(valeur: Long): JsonTableau = aussi { elements.add(valeur) }
  /**
   * Stored widened, so put(5) then optLong(0) gives 5L; optInt and getInt narrow back with
   * toInt(), which keeps only the low 32 bits of a larger Long.
   */
  fun put(valeur: Int): JsonTableau = aussi { elements.add(valeur.toLong()) }
  fun put(valeur: Boolean): JsonTableau = aussi { elements.add(valeur) }
  fun put(valeur: JsonObjet): JsonTableau = aussi { elements.add(valeur) }
  fun put(valeur: JsonTableau): JsonTableau = aussi { elements.add(valeur) }

  /** Filet de sécurité : normalise tout autre type et place en bout de chaîne. */
  fun put(valeur: Any?): JsonTableau = aussi { elements.add(normaliser(valeur)) }

  private inline fun aussi(bloc: () -> Unit): JsonTableau { bloc(); return this }

  // ── Lecteurs souples ──

  fun length(): Int = elements.size

  private fun elementAt(i: Int): Any? = elements.getOrNull(i)

  fun optString(i: Int, defaut: String = ""): String = enTexte(elementAt(i), defaut)
  fun optLong(i: Int, defaut: Long = 0L): Long = enEntier(elementAt(i), defaut)
  fun optInt(i: Int, defaut: Int = 0): Int = enEntier(elementAt(i), defaut.toLong()).toInt()
  fun optBoolean(i: Int, defaut: Boolean = false): Boolean = enBooleen(elementAt(i), defaut)

  /**
   * The as? cast gives null both for a missing index and for an element of another type.
   */
  fun optJSONObject(i: Int): JsonObjet? = elementAt(i) as? JsonObjet
  fun optJSONArray(i: Int): JsonTableau? = elementAt(i) as? JsonTableau

  // ── Lecteurs stricts ──

  fun getString(i: Int): String = enTexte(exige(i), "")
  fun getLong(i: Int): Long = enEntier(exige(i), 0L)
  fun getInt(i: Int): Int = enEntier(exige(i), 0L).toInt()
  fun getBoolean(i: Int): Boolean = enBooleen(exige(i), false)
  /**
   * Unlike optJSONObject, an element of another type fails the cast with ClassCastException.
   */
  fun getJSONObject(i: Int): JsonObjet = exige(i) as JsonObjet
  fun getJSONArray(i: Int): JsonTableau = exige(i) as JsonTableau

  fun isNull(i: Int): Boolean = elementAt(i) === JsonNul

  /**
   * Because no element is null, this throws only when i is outside 0 until length().
   */
  private fun exige(i: Int): Any =
    elementAt(i) ?: throw IndexOutOfBoundsException("Hors du tableau : $i")

  // ── Sérialisation ──

  override fun toString(): String = buildString { ecrireTableau(this, elements, 0, 0) }
  fun toString(indentation: Int): String = buildString { ecrireTableau(this, elements, indentation, 0) }

  /**
   * Returns the backing list itself, so the caller sees later puts on this instance.
   */
  internal fun contenuInterne(): List<Any> = elements
}
