package tg.milawe.geze.domain

/** Ce que l'appareil sait de sa licence : modules ouverts et date de fin éventuelle. */
data class LicenceVue(
    val modules: Set<Module>,
    val fin: Long?,
)
