package tg.milawe.geze

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

/**
 * Arity 1 and the String descriptor must agree with choisirLogo; the bound receiver is cast on
 * every call.
 */
internal class ChoisirLogoRef(r: Any) :
    FunctionReferenceImpl(1, r, GezeViewModel::class.java, "choisirLogo", "choisirLogo(Ljava/lang/String;)V", 0),
    Function1<String, Unit> { override fun invoke(p1: String) = (receiver as GezeViewModel).choisirLogo(p1) }
