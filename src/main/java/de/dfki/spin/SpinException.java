package de.dfki.spin;

/**
 * Unchecked, so callers need not declare it; all constructors end up in the String one.
 */
public class SpinException extends RuntimeException
{
  static final long serialVersionUID = 18L;
  
  /**
   * Default constructor
   */
  SpinException()
  {
    this("internal error");
  }

  /**
   * Constructor
   *
   * @param object  Object to be printed in the error message
   */
  SpinException(final Object object)
  {
    this("internal error processing this:" + object);
  }

  SpinException(final String errMsg, final Object object)
  {
    this(errMsg + " this: " + object);
  }
  
  /**
   * Constructor
   *
   * @param errMsg  error message text
   */
  SpinException(final String errMsg)
  {
    super(errMsg);
  }
}
