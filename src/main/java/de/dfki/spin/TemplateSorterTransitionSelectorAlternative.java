/*
 * Accepts only depends-on and subsume transitions, the same kinds computeMaxDistance follows when
 * measuring path length.
 */
package de.dfki.spin;

class TemplateSorterTransitionSelectorAlternative implements LatticeTransitionSelector {
  public boolean member(LatticeTransition trans) {
    if (trans instanceof TemplateSorterTransitionDependsOn || trans instanceof TemplateSorterTransitionSubsume)
      return true;
    else
      return false;
  }
}
