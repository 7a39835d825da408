/*
 * Public transition subtype with no added behaviour beyond its class.
 */
package de.dfki.spin;

public class TemplateSorterTransitionRelOrder extends TemplateSorterTransition {

  TemplateSorterTransitionRelOrder(int start, int end, StringBuffer reason) {
    init(start, end, reason);
  }
}
