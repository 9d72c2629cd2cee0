package tg.milawe.geze.domain

/**
 * Règles de masquage des montants : état initial, besoin de re-authentification et masquage
 * des soldes des comptes.
 */
object Masquage {

    /**
     * État initial affiché : la préférence de masquage à l'ouverture, sauf si l'utilisateur a fait
     * un choix pour la session courante — dans ce cas c'est ce choix qui prime.
     */
    fun montantsCaches(masquerALOuverture: Boolean, choixDeSession: Boolean?): Boolean =
        choixDeSession ?: masquerALOuverture

    /**
     * On ne réclame la re-authentification que si le verrou des montants est actif ET qu'on
     * demande à **révéler** : on ne la réclame jamais pour cacher.
     */
    fun doitAuthentifier(verrouMontantsActif: Boolean, versReveler: Boolean): Boolean =
        verrouMontantsActif && versReveler

    /** Les soldes des comptes restent cachés tant qu'ils n'ont pas été révélés. */
    fun soldesComptesCaches(comptesReveles: Boolean): Boolean = !comptesReveles
}
