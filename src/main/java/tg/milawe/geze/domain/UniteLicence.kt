package tg.milawe.geze.domain

// ─── Licences (métier pur) ──────────────────────────────────────────────────

/** Unité de durée de la licence. */
enum class UniteLicence { JOUR, SEMAINE, MOIS, AN, ILLIMITEE }
