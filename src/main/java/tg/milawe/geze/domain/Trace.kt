package tg.milawe.geze.domain

/** Interface de marquage, sans membre. */
interface Trace
