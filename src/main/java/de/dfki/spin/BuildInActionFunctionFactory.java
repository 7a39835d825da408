/*
 * Maps a built-in action name, such as "@copy" or "@foreach", to a new action node instance. Each
 * call creates a fresh object, so callers never share action state. Names are matched exactly and
 * case-sensitively, and an unknown name yields null.
 */
package de.dfki.spin;

/**
 * Factory for action function node instances that are built-in.
 **/
public class BuildInActionFunctionFactory implements ActionFunctionFactory {

  
  public ActionFunctionNode getInstance(String name, Spin spin) {
    // The comparisons run in order until one matches. A null name throws at this first equals
    // call.
    if (name.equals("@if")) { return new IfAction(); }
    if (name.equals("@copy")) { return new CopyAction(); }
    if (name.equals("@exchange")) { return new ExchangeAction(); }
    if (name.equals("@syn")) { return new SynAction(); }
    if (name.equals("@genSymbol")) { return new GenSymbolAction(); }
    if (name.equals("@genSlot")) { return new GenSlotAction(); }
    if (name.equals("@removeSlots")) { return new RemoveSlotsAction(); }
    if (name.equals("@nothing")) { return new NothingAction(); }
    if (name.equals("@concat")) { return new ConcatAction(); }
    if (name.equals("@date")) { return new DateAction(); }
    if (name.equals("@list")) { return new ListAction(); }
    if (name.equals("@first")) { return new FirstAction(); }
    if (name.equals("@rest")) { return new RestAction(); }
    if (name.equals("@toUpperCase")) { return new ToUpperCaseAction(); }
    if (name.equals("@throwException")) { return new ThrowExceptionAction(); }
    if (name.equals("@translation")) { return new TranslationAction(); }
    if (name.equals("@format")) { return new FormatAction(); }
    if (name.equals("@cut")) { return new CutAction(); }
    if (name.equals("@oov")) { return new OOVAction(); }
    if (name.equals("@print")) { return new PrintAction(); }
    // "@foreach" is the only built-in that reads the Spin argument, taking its type system. Every
    // other name ignores spin.
    if (name.equals("@foreach")) { return new ForeachAction(spin.getSpinTypeSystem()); }
    if (name.equals("@size")) { return new SizeAction(); }
    if (name.equals("@sort")) { return new SortAction(); }
    if (name.equals("@setContext")) { return new SetContextAction(); }
    if (name.equals("@getContext")) { return new GetContextAction(); }
    if (name.equals("@incr")) { return new IncrAction(); }
    if (name.equals("@equal")) { return new EqualAction(); }
    
    // Null signals an unrecognised name.
    return null;
  }
}
