/*
 * Transition subtype with no added behaviour; its class marks overlap edges.
 */
package de.dfki.spin;

class TemplateSorterTransitionOverlaps extends TemplateSorterTransition {

  TemplateSorterTransitionOverlaps(int start, int end, StringBuffer reason) {
    init(start, end, reason);
  }
}
