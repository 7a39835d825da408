/*
 * Transition subtype with no added behaviour; only its class distinguishes it.
 */
package de.dfki.spin;

class TemplateSorterTransitionSeqModification extends TemplateSorterTransition {
  TemplateSorterTransitionSeqModification(int start, int end, StringBuffer reason) {
    init(start, end, reason);
  }
}
