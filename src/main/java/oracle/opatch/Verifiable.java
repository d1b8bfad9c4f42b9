package oracle.opatch;

/**
 * Something of a patch whose effect on a home can be checked against the staged patch.
 */
public interface Verifiable
{

  /**
   * True when what the home holds is what the patch staged at patchLoc puts there.
   */
  boolean verify(String oracleHomePath, String patchLoc);
}
