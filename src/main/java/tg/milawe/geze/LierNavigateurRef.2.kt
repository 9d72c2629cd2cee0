package tg.milawe.geze

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

/**
 * In the descriptor, "Z" is the JVM code for Boolean, the second parameter passed to
 * lierNavigateur.
 */
internal class LierNavigateurRef(r: Any) :
    FunctionReferenceImpl(2, r, GezeViewModel::class.java, "lierNavigateur", "lierNavigateur(Ljava/lang/String;Z)V", 0),
    Function2<String, Boolean, Unit> { override fun invoke(p1: String, p2: Boolean) = (receiver as GezeViewModel).lierNavigateur(p1, p2) }
