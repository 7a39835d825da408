/*
 * Transition subtype whose class marks subsumption edges for selectors and distance computation.
 */
package de.dfki.spin;

class TemplateSorterTransitionSubsume extends TemplateSorterTransition {

  TemplateSorterTransitionSubsume(int start, int end, StringBuffer reason) {
    init(start, end, reason);
  }
}
