/*
 * Maps a function name and a Spin instance to an ActionFunctionNode.
 */
package de.dfki.spin;

public interface ActionFunctionFactory {
  ActionFunctionNode getInstance(String functionName, Spin spin);
}
