/*
 * Accepts the same two transition kinds as the alternative selector: depends-on and subsume.
 */
package de.dfki.spin;

class TemplateSorterTransitionSelectorLoop implements LatticeTransitionSelector {
  public boolean member(LatticeTransition trans) {
    if (trans instanceof TemplateSorterTransitionDependsOn || trans instanceof TemplateSorterTransitionSubsume)
      return true;
    else
      return false;
  }
}
