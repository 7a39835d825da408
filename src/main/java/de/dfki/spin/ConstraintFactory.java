package de.dfki.spin;

/**
 * Interface for constraint factories. Constraint factories create
 * instances of constraints and return the instances for a given
 * constraint name.
 **/
public interface ConstraintFactory {

  /** 
   * Returns an constraint instance that has the given name. 
   * @param name the name of the requested constraint
   * @param spin the Spin instance that maintains the requested constraint
   **/
  ConstraintNode getInstance(String name, Spin spin);
}
