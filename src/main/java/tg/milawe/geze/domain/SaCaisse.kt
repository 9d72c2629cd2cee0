package tg.milawe.geze.domain

/**
 * La caisse personnelle d'un opérateur, un compte en espèces créé à la demande, et la caisse
 * partagée de chaque PC.
 */
object SaCaisse {

    /** Le nom de la caisse partagée du PC. */
    const val NOM_DU_PC = "Caisse du PC"

    /** L'identifiant de la caisse personnelle d'un opérateur. */
    fun id(operateurId: String) = "caisse-$operateurId"

    /** Vrai si ce compte est une caisse personnelle (ou celle d'un PC, qui partage le préfixe). */
    fun estSaCaisse(compteId: String) = compteId.startsWith("caisse-")

    /** L'identifiant de la caisse partagée d'un PC. */
    fun idDuPC(numero: String) = "caisse-pc-$numero"

    /** Vrai si c'est la caisse d'un PC. */
    fun estDuPC(compteId: String) = compteId.startsWith("caisse-pc-")

    /**
     * Ce qu'il faut faire de la caisse du PC : rien sans numéro ou si le tiroir est ouvert
     * ailleurs, rien si elle est supprimée, la choisir si elle existe, et sinon la créer, mais
     * seulement si le PC est partagé.
     */
    fun pourLePC(
        comptes: List<Compte>,
        numero: String?,
        partage: Boolean,
        tiroirOuvertAilleurs: Boolean,
        maintenant: Long,
    ): Geste = when {
        // A blank number counts as none, and a drawer open elsewhere stops everything, even
        // choosing an existing till.
        numero.isNullOrBlank() || tiroirOuvertAilleurs -> Geste.Rien
        else -> {
            val id = idDuPC(numero)
            // Only the first account with this id is taken.
            val existant = comptes.firstOrNull { it.id == id }
            when {
                // This is checked before the two branches below, so a deleted till is neither
                // chosen again nor recreated under the same id.
                existant?.supprimeLe != null -> Geste.Rien
                existant != null -> Geste.Choisir(existant.id)
                // Sharing only gates creation, so an existing till is chosen on an unshared PC
                // too.
                !partage -> Geste.Rien
                else -> Geste.Creer(
                    Compte(
                        id = id, nom = NOM_DU_PC, type = TypeCompte.STANDARD, source = SourceCompte.CASH,
                        soldeInitial = 0, creeLe = maintenant, modifieLe = maintenant,
                        activite = Activite.BOUTIQUE,
                    ),
                )
            }
        }
    }

    /** Ce qu'il faut faire d'une caisse : rien, choisir un compte existant, ou en créer un. */
    sealed interface Geste {
        /** Rien à faire. */
        data object Rien : Geste
        /** Choisir ce compte. */
        data class Choisir(val compteId: String) : Geste
        /** Créer ce compte. */
        data class Creer(val compte: Compte) : Geste
    }

    /**
     * Quoi faire de la caisse personnelle du titulaire : rien sans titulaire vivant ou pour une
     * activité privée, rien si sa caisse est supprimée, la choisir si elle existe, et sinon la
     * créer, à cette activité.
     */
    fun decider(
        comptes: List<Compte>,
        titulaire: Operateur?,
        activite: Activite,
        maintenant: Long,
    ): Geste {
        // Un titulaire supprimé compte comme absent.
        val titulaireVivant = titulaire?.takeIf { it.supprimeLe == null } ?: return Geste.Rien

        // Une activité privée n'a pas de caisse personnelle.
        if (activite.privee) return Geste.Rien

        val id = id(titulaireVivant.id)
        val existant = comptes.firstOrNull { it.id == id }
        return when {
            // Unlike pourLePC, creating needs only a live holder and a non-private activity, and
            // the new till takes the activity passed in.
            existant == null -> Geste.Creer(
                Compte(
                    id = id,
                    nom = PortesDuPoste.caisseDe(titulaireVivant.nom),
                    type = TypeCompte.STANDARD,
                    source = SourceCompte.CASH,
                    soldeInitial = 0,
                    creeLe = maintenant,
                    modifieLe = maintenant,
                    activite = activite,
                ),
            )
            // Supprimée : on ne la reprend pas.
            existant.supprimeLe != null -> Geste.Rien
            else -> Geste.Choisir(existant.id)
        }
    }
}
