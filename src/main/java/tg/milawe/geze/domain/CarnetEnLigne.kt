package tg.milawe.geze.domain

/**
 * Règles du carnet en ligne : le rattachement d'un appareil à un espace, la
 * nature d'un espace selon ses activités, et le libellé des clés.
 */
object CarnetEnLigne {

  /**
   * Le rattachement qu'un réglage apporte. `relier` : l'appareil se relie à
   * l'espace. `patron` : il s'y relie comme patron.
   */
  data class Rattachement(val relier: Boolean, val patron: Boolean)

  /**
   * Le rattachement qu'apporte le réglage de l'activité `activiteAppareil`.
   * Sans `peutPersonnel`, rien n'est relié. Sinon l'appareil est relié, et
   * patron au premier lien, ou quand son activité et toutes celles (non
   * vides) de l'espace sont privées.
   */
  fun rattachement(
      activiteAppareil: String,
      peutPersonnel: Boolean,
      activitesDeLEspace: Collection<String>,
      premierLien: Boolean,
  ): Rattachement {
    /**
     * Without peutPersonnel, there is neither a link nor a patron, even on a first link.
     */
    if (!peutPersonnel) return Rattachement(relier = false, patron = false)
    /**
     * The emptiness check matters because all() is true on an empty collection; unknown names read
     * as BOUTIQUE.
     */
    val nuDe = activitesDeLEspace.isNotEmpty() && activitesDeLEspace.all { lire(it).privee }
    /**
     * A first link alone makes the device patron, whatever its activity.
     */
    return Rattachement(
        relier = true, patron = premierLien || (lire(activiteAppareil).privee && nuDe))
  }

  /**
   * La nature d'un espace d'après ses activités : personnel si toutes sont
   * privées ; sinon boutique s'il en a une, parking s'il en a un, et
   * boutique par défaut (y compris sans activité).
   */
  fun nature(activitesDeLEspace: Collection<String>): Activite {
    // Names are trimmed and uppercased, so " parking " reads as PARKING.
    val apres = activitesDeLEspace.map(::lire)
    return when {
      // Without isNotEmpty, an empty space would be PERSONNEL, since all() holds on nothing.
      apres.isNotEmpty() && apres.all { it.privee } -> Activite.PERSONNEL
      // BOUTIQUE is checked first, so a space with both a shop and a parking is BOUTIQUE.
      Activite.BOUTIQUE in apres -> Activite.BOUTIQUE
      Activite.PARKING in apres -> Activite.PARKING
      else -> Activite.BOUTIQUE
    }
  }

  /**
   * Le libellé d'une clé : une clé tirée affiche son nom (rogné, vide s'il
   * manque) ; les autres clés s'affichent telles quelles.
   */
  fun etiquette(id: String, nom: String?): String =
      if (!cleTiree(id)) id else nom?.trim().orEmpty()

  /** `true` quand la clé porte le préfixe `gz-`. */
  fun cleTiree(id: String): Boolean = id.startsWith("gz-")

  /**
   * L'activité à récupérer pour la clé `id` : celle du récupérable de même
   * clé, sinon l'activité affichée.
   */
  fun activiteARecuperer(
      recuperables: List<Recuperable>,
      id: String,
      affichee: Activite,
  ): Activite = recuperables.firstOrNull { it.id == id }?.activite ?: affichee

  /** Lit une activité par son nom, boutique si elle est inconnue. */
  private fun lire(activite: String): Activite =
      Activite.entries.firstOrNull { it.name == activite.trim().uppercase() }
          ?: Activite.BOUTIQUE
}
