/*
 * Accepts subsume transitions only and rejects every other kind.
 */
package de.dfki.spin;

class TemplateSorterTransitionSelectorMoreGeneral implements LatticeTransitionSelector {
  public boolean member(LatticeTransition trans) {
    return trans instanceof TemplateSorterTransitionSubsume;
  }
}
