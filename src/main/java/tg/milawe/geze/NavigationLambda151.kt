/*
 * Holds a GestesAppareil and hands each Set<*> it receives to applyGestes along with it.
 */
package tg.milawe.geze

public class NavigationLambda151(public val appareil: GestesAppareil) : Function1<Set<*>, Any?> {
  public override fun invoke(p1: Set<*>): Any? = applyGestes(appareil, p1)

  public companion object {
    public fun create(appareil: GestesAppareil): NavigationLambda151 =
        NavigationLambda151(appareil)
  }
}
