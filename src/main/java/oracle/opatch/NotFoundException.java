/*
 * Checked exception carrying only a message; OPatchSession.process declares it.
 */
package oracle.opatch;

/**
 * Thrown when a patch, a home inventory or patch metadata that a session needs cannot be found.
 */
public class NotFoundException
  extends Exception
{

  public NotFoundException(String msg)
  {
    super(msg);
  }
}
