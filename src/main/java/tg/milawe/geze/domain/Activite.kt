package tg.milawe.geze.domain

/**
 * Toutes les activités connues, chacune liée à son [module] ; [privee] marque
 * l'activité personnelle.
 */
enum class Activite(val nom: String, val resume: String, val module: Module, val privee: Boolean = false) {
    /**
     * Only PERSONNEL is private. Affaires.modulesDe lists it only when avecPersonnel is true or as
     * the fallback.
     */
    PERSONNEL("Personnel", "Mon carnet : dépenses, entrées, dettes", Module.PERSONNEL, privee = true),
    BOUTIQUE("Boutique", "Je vends : ventes, crédits clients, stock", Module.BOUTIQUE),
    PARKING("Parking", "Je garde des engins : entrées, sorties, tickets", Module.PARKING),
}
