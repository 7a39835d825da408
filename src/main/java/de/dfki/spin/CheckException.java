package de.dfki.spin;

/**
 * Exception class for internal checks.
 **/
class CheckException extends RuntimeException {

  /**
   * Needed for serialization.
   **/
  static final long serialVersionUID = 17L;
  
  /**
   * Instantiates an exception.
   * @param errMsg the error message
   **/
  CheckException(String errMsg ) {
    // Unchecked, so callers need not declare it.
    super( errMsg );
  }
  
  /** 
   * Returns the error message as string. 
   **/
  String getErrMsg() { return getMessage(); }
}
