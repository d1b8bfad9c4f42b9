/*
 * An unchecked exception that carries only a message, for failed file checks against the patch's
 * own files.
 */
package oracle.opatch;

/**
 * Thrown when the files of a patch in the home are missing or differ from the patch's own.
 * Unchecked, so that sessions need not declare it.
 */
public class VerifyFailedException
  extends RuntimeException
{

  public VerifyFailedException(String msg)
  {
    super(msg);
  }
}
