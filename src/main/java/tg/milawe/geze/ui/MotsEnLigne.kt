package tg.milawe.geze.ui

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.CarnetEnLigne

/**
 * Les mots que GÉZÉ dit sur le carnet en ligne, selon l'activité.
 */
data class MotsEnLigne(
    /** L'invitation : elle dit ce que la sauvegarde en ligne apporte. */
    val invitation: String,
    /** La demande à faire pour brancher le carnet. */
    val demande: String,
    /** L'intitulé du champ du nom. */
    val champNom: String,
    /** L'exemple de nom proposé dans le champ. */
    val exempleNom: String,
    /** Ce qu'on affiche quand le carnet est branché. */
    val branche: String,
    /** Ce qu'on affiche quand le carnet ne part plus au serveur. */
    val brancheArrete: String,
    /** Le message affiché une fois le branchement fait. */
    val reussite: String,
    /** L'explication de la restauration après une perte ou un changement de téléphone. */
    val restaurer: String,
    /** Le titre affiché quand le carnet est retrouvé. */
    val retrouve: String,
    /** Le sous-texte qui dit ce qui revient et ce qui reste. */
    val revient: String,
    /** Le rappel pour se connecter avec Google. */
    val sansGoogle: String,
    /** Vrai si l'écran propose l'interrupteur du carnet personnel. */
    val interrupteurCarnet: Boolean,
    /** Ce que couvre la sauvegarde quand le carnet personnel suit aussi. */
    private val porteeAvec: String?,
    /** Ce que couvre la sauvegarde quand le carnet personnel reste sur le téléphone. */
    private val porteeSans: String?,
    /** Le nom du lieu, affiché devant l'identifiant de l'espace. */
    private val enseigne: String?
) {
    /** La portée de la sauvegarde selon que le carnet personnel suit aussi. */
    fun portee(personnelAussi: Boolean): String? =
        if (personnelAussi) porteeAvec else porteeSans

    /**
     * La ligne « enseigne : id », ou null sans enseigne, sans identifiant
     * ou quand la clé est tirée.
     */
    fun ligneEspace(id: String?): String? {
        // Only PERSONNEL has no enseigne, so the personal notebook never shows a space line,
        // whatever its id.
        val au = enseigne ?: return null
        // The enseigne is checked first, so cleTiree is only consulted for PARKING and BOUTIQUE,
        // and only with a non-blank id.
        if (id.isNullOrBlank() || CarnetEnLigne.cleTiree(id)) return null
        // For example, enseigne "Boutique" and id "b42" give "Boutique : b42".
        return "$au : $id"
    }

    companion object {
        /**
         * These fragments are pasted into the texts of every activity, so editing one changes all
         * three at once.
         */
        private const val DEJA_NOTE = "Ce que vous avez déjà noté ici reste."
        private const val RIEN_ECRASE = "Rien n'est écrasé."
        private const val PENDANT = "Vous n'avez rien à installer de plus, et votre carnet continue de marcher normalement pendant ce temps."
        /**
         * GOOGLE starts in lower case because it always follows "téléphone neuf, " in the
         * sansGoogle texts.
         */
        private const val GOOGLE = "connectez-vous avec Google : Réglages → Mon compte."

        /** Les mots propres à chaque activité. */
        fun pour(activite: Activite): MotsEnLigne = when (activite) {
            // PERSONNEL has no switch and leaves both portée texts null, so portee() returns null
            // here whatever the argument.
            Activite.PERSONNEL -> MotsEnLigne(
                invitation = "Votre carnet est sauvegardé en ligne au fur et à mesure : si vous perdez ou changez de téléphone, il revient.",
                demande = "Demandez à Gézé de brancher votre carnet. $PENDANT",
                champNom = "Votre nom, ou celui de votre entreprise",
                exempleNom = "Kossi BTP",
                branche = "Votre carnet est sauvegardé en ligne.",
                brancheArrete = "Votre carnet ne part plus au serveur pour l'instant.",
                reussite = "C'est fait. Votre carnet part maintenant au serveur.",
                restaurer = "Après une perte ou un changement de téléphone : ce que le serveur garde de votre carnet revient ici. $RIEN_ECRASE",
                retrouve = "On a retrouvé votre carnet",
                revient = "Votre carnet revient sur ce téléphone. $DEJA_NOTE",
                sansGoogle = "Pour retrouver votre carnet sur un téléphone neuf, $GOOGLE",
                interrupteurCarnet = false,
                porteeAvec = null,
                porteeSans = null,
                enseigne = null
            )
            // interrupteurCarnet is true only when porteeAvec and porteeSans are both set, so
            // portee() has a text for either position of the switch.
            Activite.PARKING -> MotsEnLigne(
                invitation = "Vos entrées et sorties sont sauvegardées en ligne au fur et à mesure, et vous pouvez suivre ce parking depuis un autre téléphone ou un appareil, même loin d'ici.",
                demande = "Demandez à Gézé de brancher votre parking. $PENDANT",
                champNom = "Le nom de votre parking",
                exempleNom = "Parking du marché",
                branche = "Ce parking est sauvegardé en ligne.",
                brancheArrete = "Ce parking ne part plus au serveur pour l'instant.",
                reussite = "C'est fait. Le parking envoie maintenant ses entrées au serveur.",
                restaurer = "Après une perte ou un changement de téléphone : ce que le serveur garde du parking revient ici. $RIEN_ECRASE",
                retrouve = "On a retrouvé votre parking",
                revient = "Ce que le parking a sauvegardé en ligne revient sur ce téléphone — votre carnet personnel aussi, s'il était sauvegardé. $DEJA_NOTE",
                sansGoogle = "Pour retrouver le parking sur un téléphone neuf, $GOOGLE",
                interrupteurCarnet = true,
                porteeAvec = "Le parking ET votre carnet personnel sont sauvegardés en ligne. Seul le parking s'affiche sur le tableau de bord.",
                porteeSans = "Seul le parking est sauvegardé en ligne. Votre carnet personnel reste uniquement sur ce téléphone.",
                enseigne = "Parking"
            )
            // This when has no else, so any new Activite value needs its own branch here before
            // the code compiles.
            Activite.BOUTIQUE -> MotsEnLigne(
                invitation = "Vos ventes sont sauvegardées en ligne au fur et à mesure, et vous pouvez suivre cette boutique depuis un autre téléphone ou un appareil, même loin d'ici.",
                demande = "Demandez à Gézé de brancher votre boutique. $PENDANT",
                champNom = "Le nom de votre boutique",
                exempleNom = "Ets Lumière",
                branche = "Cette boutique est sauvegardée en ligne.",
                brancheArrete = "Cette boutique ne part plus au serveur pour l'instant.",
                reussite = "C'est fait. La boutique envoie maintenant ses ventes au serveur.",
                restaurer = "Après une perte ou un changement de téléphone : ce que le serveur garde de la boutique revient ici. $RIEN_ECRASE",
                retrouve = "On a retrouvé votre boutique",
                revient = "Ce que la boutique a sauvegardé en ligne revient sur ce téléphone — votre carnet personnel aussi, s'il était sauvegardé. $DEJA_NOTE",
                sansGoogle = "Pour retrouver la boutique sur un téléphone neuf, $GOOGLE",
                interrupteurCarnet = true,
                porteeAvec = "La boutique ET votre carnet personnel sont sauvegardés en ligne. Seule la boutique s'affiche sur le tableau de bord.",
                porteeSans = "Seule la boutique est sauvegardée en ligne. Votre carnet personnel reste uniquement sur ce téléphone.",
                enseigne = "Boutique"
            )
        }
    }
}
