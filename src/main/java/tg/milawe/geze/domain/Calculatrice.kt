package tg.milawe.geze.domain

import java.math.BigDecimal
import kotlin.math.abs
import kotlin.math.round

/**
 * Machine à états de la calculatrice.
 *
 * Rien d'Android ici : on reçoit un état, on applique une touche, on rend le
 * nouvel état.
 */
object Calculatrice {

    enum class Operateur { PLUS, MOINS, FOIS, DIVISE }

    /**
     * @property affichage ce que l'écran montre (nombre ou message d'erreur)
     * @property enAttente la valeur du calcul en cours, en attente de l'opérande
     *  suivante, null si aucun calcul n'est en cours
     * @property operateur l'opération en attente
     * @property remplacer si la prochaine touche repart d'un affichage vierge
     *  (vrai au départ, et juste après un opérateur ou un résultat)
     * @property erreur si l'affichage est un message d'erreur (ex. division par zéro)
     * @property formule le calcul complet en cours, pour le montrer au-dessus de
     *  l'affichage (ex. « 8,3 + » puis « 8,3 + 72 = » une fois le calcul fait)
     */
    data class Etat(
        val affichage: String = "0",
        val enAttente: Double? = null,
        val operateur: Operateur? = null,
        val remplacer: Boolean = true,
        val erreur: Boolean = false,
        val formule: String = "",
    )

    /** Message montré quand le calcul n'a pas de résultat (division par zéro). */
    const val MESSAGE_ERREUR = "On ne divise pas par zéro"

    /** Nombre maximal de chiffres saisis : au-delà, on bloque la saisie. */
    private const val MAX_CHIFFRES = 12

    /**
     * Saisit un chiffre. Au-delà de [MAX_CHIFFRES] chiffres, l'état est rendu inchangé.
     */
    fun chiffre(etat: Etat, chiffre: Char): Etat {
        // Keys other than '0' to '9' leave the state as it is.
        if (chiffre !in '0'..'9') return etat
        val courant = if (etat.erreur || etat.remplacer) "" else etat.affichage
        // A lone "0" is replaced rather than extended, so typing 5 on "0" gives "5" and not "05".
        val base = if (courant == "0") "" else courant
        // Only digits count toward the limit; the comma and the minus sign do not, so "−1234,5"
        // counts 5.
        if (base.count { it in '0'..'9' } >= MAX_CHIFFRES) return etat
        // On recommence une saisie : si l'affichage venait d'un résultat (« = »), on
        // repart d'une formule vierge au lieu de concaténer la nouvelle saisie à l'ancien calcul.
        val formule = if (etat.formule.endsWith("=")) "" else etat.formule
        // Clearing erreur means a digit typed over the error message starts a new number.
        return etat.copy(affichage = base + chiffre, remplacer = false, erreur = false, formule = formule)
    }

    /** Ajoute une virgule décimale (une seule par nombre). */
    fun virgule(etat: Etat): Etat {
        // After a result, an operator or an error, the comma starts a new number "0,".
        if (etat.erreur || etat.remplacer) return etat.copy(affichage = "0,", remplacer = false, erreur = false)
        // A second comma in the same number is ignored.
        return if (","  in etat.affichage) etat else etat.copy(affichage = etat.affichage + ",")
    }

    /**
     * Choisit l'opération. Si un calcul est déjà en attente avec son opérande, on le
     * résout d'abord et son résultat sert de nouveau gauche (« 2 + 3 + 4 » vaut 9).
     * Sinon, l'affichage courant devient le gauche et on attend l'opérande.
     */
    fun operateur(etat: Etat, op: Operateur): Etat {
        if (etat.erreur) return etat
        // Changer d'avis sur l'opérateur avant d'avoir saisi de nombre : on ne fige pas
        // la suite avec une valeur inventée, on remplace simplement l'opérateur en attente.
        if (etat.remplacer && etat.operateur != null) {
            // Only the trailing sign of the formula is swapped, so "8,3 +" becomes "8,3 −" while
            // the left operand is kept.
            return etat.copy(
                operateur = op,
                formule = etat.formule.removeSuffix(signeDe(etat.operateur)) + signeDe(op),
            )
        }
        // An unreadable display counts as 0; "5," reads as 5.
        var gauche = lire(etat.affichage)
        if (etat.enAttente != null && etat.operateur != null) {
            // Chaining: a division by zero here ends in the error state, not in a new left
            // operand.
            gauche = appliquer(etat.enAttente, gauche, etat.operateur) ?: return enErreur()
        }
        // The formula restarts from the result, so "2 + 3 +" shows "5 +".
        return Etat(affichage = ecrire(gauche), enAttente = gauche, operateur = op, remplacer = true,
            formule = "${ecrire(gauche)} ${signeDe(op)}")
    }

    /**
     * Donne le résultat du calcul en cours. Sans calcul en attente, ne fait que
     * « figer » l'état sans rien calculer.
     */
    fun egal(etat: Etat): Etat {
        if (etat.erreur) return etat
        // With no pending calculation, only remplacer is set, so the next digit starts a new
        // number.
        val gauche = etat.enAttente ?: return etat.copy(remplacer = true)
        val op = etat.operateur ?: return etat.copy(remplacer = true)
        val droite = lire(etat.affichage)
        val resultat = appliquer(gauche, droite, op) ?: return enErreur()
        // The right operand is appended as typed, so "8,3 +" becomes "8,3 + 72 =".
        return Etat(affichage = ecrire(resultat), enAttente = null, operateur = null, remplacer = true,
            formule = "${etat.formule} ${etat.affichage} =")
    }

    /**
     * Pourcentage. Après « + » ou « − », « 50 + 10 % » affiche 5 (dix pour cent de
     * l'opérande gauche), et « = » donne 55. Après « × » ou « ÷ », « 200 × 15 % »
     * affiche 0,15, et « = » donne 30. Sans opérateur en attente, « 150 % » donne 1,5.
     */
    fun pourcent(etat: Etat): Etat {
        if (etat.erreur) return etat
        val valeur = lire(etat.affichage)
        val resultat = when (etat.operateur) {
            // A percentage of the left operand: 50 + 10 gives 50 × 10 / 100 = 5. With no left
            // value, the result is 0.
            Operateur.PLUS, Operateur.MOINS -> (etat.enAttente ?: 0.0) * valeur / 100.0
            else -> valeur / 100.0
        }
        // remplacer stays false, so digits typed next are appended to the percentage.
        return etat.copy(affichage = ecrire(resultat), remplacer = false)
    }

    /** Bascule le signe de ce qui est affiché. Sans effet sur un message d'erreur. */
    fun signe(etat: Etat): Etat {
        // "0" is never given a sign, so "−0" is never shown.
        if (etat.erreur || etat.affichage == "0") return etat
        val courant = etat.affichage
        // Uses the typographic minus, which lire and ecrire convert.
        val inverse = if (courant.startsWith("−")) courant.drop(1) else "−$courant"
        return etat.copy(affichage = inverse)
    }

    /**
     * Efface le dernier chiffre saisi (corriger une faute de frappe). La touche AC
     * remet tout à zéro ([tout]) : efface aussi un calcul en attente.
     */
    fun retour(etat: Etat): Etat {
        // Backspace on an error message resets everything.
        if (etat.erreur) return Etat()
        if (etat.remplacer) return etat        // après un = ou un opérateur, rien à effacer
        val reduit = etat.affichage.dropLast(1)
        return when {
            // Removing the last digit of "−5" leaves only "−", which is shown as "0".
            reduit.isEmpty() || reduit == "−" -> etat.copy(affichage = "0", remplacer = true)
            else -> etat.copy(affichage = reduit)
        }
    }

    /** Remet la calculatrice à zéro (la touche AC). */
    fun tout(): Etat = Etat()

    /**
     * L'affichage converti en montant entier en unités mineures. Null si l'écran ne
     * porte pas un montant exploitable : c'est le cas d'un message d'erreur et des
     * négatifs.
     */
    fun montantMineur(etat: Etat, decimales: Int): Long? {
        if (etat.erreur) return null
        val valeur = lire(etat.affichage)
        if (valeur < 0.0 || valeur.isNaN() || valeur.isInfinite()) return null
        var facteur = 1.0
        // facteur is 10^decimales, so with 2 decimals "12,5" gives 1250. A negative decimales
        // leaves facteur at 1.
        repeat(decimales) { facteur *= 10.0 }
        val mineur = kotlin.math.round(valeur * facteur)
        // A value beyond the Long range gives null instead of being clamped by toLong.
        if (mineur > Long.MAX_VALUE.toDouble()) return null
        return mineur.toLong()
    }

    /** Signe d'un opérateur, tel qu'il figure dans la formule affichée au-dessus du résultat. */
    fun signeDe(op: Operateur): String = when (op) {
        Operateur.PLUS -> "+"
        Operateur.MOINS -> "−"
        Operateur.FOIS -> "×"
        Operateur.DIVISE -> "÷"
    }

    /**
     * The error state drops the pending calculation and empties the formula.
     */
    private fun enErreur(): Etat = Etat(affichage = MESSAGE_ERREUR, enAttente = null, operateur = null, remplacer = true, erreur = true)

    /** Applique l'opérateur, ou null en cas d'erreur (division par zéro). */
    private fun appliquer(gauche: Double, droite: Double, op: Operateur): Double? = when (op) {
        Operateur.PLUS -> gauche + droite
        Operateur.MOINS -> gauche - droite
        Operateur.FOIS -> gauche * droite
        // Only an exact zero is refused. The null result leads the callers to the error state.
        Operateur.DIVISE -> if (droite == 0.0) null else gauche / droite
    }

    /** Lit un affichage tel que « 1234,5 » ou « −12 », avec le signe typographique ; 0 si illisible. */
    private fun lire(affichage: String): Double =
        affichage.replace("−", "-").replace(',', '.').toDoubleOrNull() ?: 0.0

    /** Écrit un nombre en français : pas de « .0 » inutile, virgule décimale, arrondi propre. */
    private fun ecrire(valeur: Double): String {
        if (valeur.isNaN() || valeur.isInfinite()) return MESSAGE_ERREUR
        // With 10 decimals, 0.1 + 0.2 is shown as "0,3".
        // Past about 1e298 the rounding overflows, and the value is taken as it is.
        val arrondi = arrondirA(valeur, 10).takeIf { it.isFinite() } ?: valeur // évite 0.30000000000000004
        // A value within 1e-9 of an integer is shown without a fraction: 5.0 gives "5".
        val texte = if (abs(arrondi - round(arrondi)) < 1e-9) {
            BigDecimal.valueOf(round(arrondi)).stripTrailingZeros().toPlainString()
        } else {
            BigDecimal.valueOf(arrondi).toPlainString().trimEnd('0').trimEnd('.')
        }
        return texte.replace("-", "−").replace('.', ',')
    }

    /**
     * kotlin.math.round rounds half to even.
     */
    private fun arrondirA(valeur: Double, decimales: Int): Double {
        var facteur = 1.0
        repeat(decimales) { facteur *= 10.0 }
        return round(valeur * facteur) / facteur
    }
}
