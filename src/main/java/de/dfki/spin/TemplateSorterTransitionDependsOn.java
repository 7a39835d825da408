/*
 * Transition subtype that also carries two int type fields its constructor leaves at zero.
 */
package de.dfki.spin;

class TemplateSorterTransitionDependsOn extends TemplateSorterTransition {
  int m_typeSource,  m_typeTarget;

  TemplateSorterTransitionDependsOn(int start, int end, StringBuffer reason) {
    init(start, end, reason);
  }
}
