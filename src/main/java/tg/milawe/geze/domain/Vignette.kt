package tg.milawe.geze.domain

/** Vignettes : logo & QR. */
enum class Vignette {
    /**
     * VignetteTrace.quoi holds one of these; renaming a constant changes its name() value.
     */
    LOGO, QR_PAIEMENT, QR_LIEN
}
