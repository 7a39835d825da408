/*
 * Transition subtype with no added behaviour; its class alone marks the edge kind.
 */
package de.dfki.spin;

class TemplateSorterTransitionAbsOrder extends TemplateSorterTransition {

  TemplateSorterTransitionAbsOrder(int start, int end, StringBuffer reason) {
    init(start, end, reason);
  }
}
