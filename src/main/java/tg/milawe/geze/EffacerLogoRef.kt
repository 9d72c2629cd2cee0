package tg.milawe.geze

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

/**
 * Arity 0 and descriptor "()V" match effacerLogo, which takes no argument.
 */
internal class EffacerLogoRef(r: Any) :
    FunctionReferenceImpl(0, r, GezeViewModel::class.java, "effacerLogo", "effacerLogo()V", 0),
    Function0<Unit> { override fun invoke() = (receiver as GezeViewModel).effacerLogo() }
