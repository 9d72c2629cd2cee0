package tg.milawe.geze.ui

import tg.milawe.geze.domain.RythmeSauvegarde

/**
 * Le bilan de la **sauvegarde automatique périodique**.
 *
 * @property rythme           le rythme de sauvegarde choisi.
 * @property dossier          le dossier d'écriture, prêt à afficher — `null` si aucun.
 * @property dossierDistant   vrai si [dossier] désigne une racine distante.
 * @property derniereReussie  l'instant de la dernière sauvegarde automatique réussie.
 * @property dernierEchec     le message court du plus récent échec ; `null` = aucun échec
 *   à signaler.
 * @property enCours          une sauvegarde est en cours.
 * @property message          la notice courte à afficher, `null` sinon.
 * @property reussi           vrai = succès, faux = échec.
 */
data class SauvegardeAutoEtat(
    val rythme: RythmeSauvegarde,
    val dossier: String?,
    val dossierDistant: Boolean = false,
    val derniereReussie: Long?,
    val dernierEchec: String?,
    val enCours: Boolean = false,
    val message: String? = null,
    val reussi: Boolean = false,
)
