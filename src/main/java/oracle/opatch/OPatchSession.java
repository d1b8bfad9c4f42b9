/*
 * Contract of a command session: subclasses implement process, which does the work on one home,
 * and the help pair that LsPatches consults for -help. The name and readOnly flag are fixed at
 * construction.
 */
package oracle.opatch;

/**
 * Base of the sessions: a named command that works on one home, and that may only read it.
 */
public abstract class OPatchSession
{

  private String name;
  private boolean readOnly;

  protected OPatchSession(String name, boolean readOnly)
  {
    this.name = name;
    this.readOnly = readOnly;
  }

  /**
   * True when the session must not change the home, so it takes no lock on it.
   */
  public boolean isReadOnly()
  {
    return readOnly;
  }

  protected abstract void process(String oracleHomePath)
    throws NotFoundException;

  public abstract boolean helpPresent();

  public abstract void displayHelp();
}
