/*
 * Filters transitions for reachability and cycle searches in lattices.
 */
package de.dfki.spin;

interface LatticeTransitionSelector {
  boolean member(LatticeTransition transition);
}
