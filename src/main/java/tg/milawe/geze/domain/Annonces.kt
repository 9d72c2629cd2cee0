package tg.milawe.geze.domain

/** Logique pure des annonces et mises à jour. */
object Annonces {

    /** Un lien d'annonce doit être en https. */
    fun lienAcceptable(lien: String?): Boolean =
        lien?.trim()?.startsWith("https://", ignoreCase = true) == true

    /**
     * Le corps de la notification d'une mise à jour. Volontairement rassurant.
     */
    fun texteNotification(annonce: AnnonceMaj): String {
        // A blank or whitespace-only note becomes null, so no stray space or empty sentence is
        // appended.
        val note = annonce.note.trim().ifEmpty { null }
        return buildString {
            append("Gézé ${annonce.versionNom} est disponible.")
            if (note != null) append(" $note")
            // The backup warning and the install-source notice are always appended, whether or not
            // there is a note.
            append(" ⚠ Faites une sauvegarde AVANT d'installer. Android vous demandera d'autoriser l'installation depuis cette source : c'est normal.")
        }
    }

    /**
     * Les seules bannières qu'on ose afficher : image en https, lien vérifié,
     * triées par ordre. Une bannière d'image non sûre est écartée d'un
     * bloc ; une bannière au lien non sûr perd son lien.
     */
    fun bannieresServables(brutes: List<BanniereServeur>): List<BanniereServeur> =
        brutes.filter { lienAcceptable(it.urlImage) }
            .map { b -> if (lienAcceptable(b.lien)) b else b.copy(lien = null) }
            .sortedBy { it.ordre }

    /** Faut-il signaler cette nouveauté ? Seulement une version STRICTEMENT
     *  supérieure à celle de l'app. */
    fun doitAnnoncer(installee: Int, annoncee: Int): Boolean =
        annoncee > installee
}
