/*
 * Holds the option tables of a session and answers three checks on a command line. It tells
 * whether one option is known, whether two options that exclude each other both appear, and
 * whether some option appears without any option it needs.
 */
package oracle.opatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The command-line options of one session: the valid options, the pairs that exclude each
 * other, and the pairs where the first option needs the second.
 */
public class SessionOptionsInfo
{

  private ArrayList validOptions;
  private ArrayList exclusivePairs;
  private ArrayList combinationPairs;

  /**
   * lists holds the option names, then the exclusive pairs, then the combination pairs, the
   * pairs as String[2].
   */
  public SessionOptionsInfo(ArrayList[] lists)
  {
    // The array needs at least three lists in this order. The lists are kept rather than copied,
    // so later changes to them show here.
    validOptions = lists[0];
    exclusivePairs = lists[1];
    combinationPairs = lists[2];
  }

  public boolean isValidOption(String opt)
  {
    return validOptions.contains(opt);
  }

  /**
   * True when both options of some exclusive pair are given.
   */
  public boolean containsMutuallyExclusiveOptions(String[] opts)
  {
    List given = Arrays.asList(opts);
    for (int i = 0; i < exclusivePairs.size(); i++)
    {
      String[] pair = (String[]) exclusivePairs.get(i);
      if (given.contains(pair[0]) && given.contains(pair[1]))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * True when a given option needs another and none of the options it needs is given.
   */
  public boolean containsCombinationOptions(String[] opts)
  {
    List given = Arrays.asList(opts);
    for (int i = 0; i < opts.length; i++)
    {
      boolean needsOther = false;
      boolean otherGiven = false;
      for (int j = 0; j < combinationPairs.size(); j++)
      {
        String[] pair = (String[]) combinationPairs.get(j);
        if (pair[0].equals(opts[i]))
        {
          needsOther = true;
          // An option may have several pairs, and any one partner present satisfies it. Example:
          // with pairs (-required,-id) and (-required,-patchloc), the line -required -patchloc
          // gives otherGiven false, then true, so no error is reported.
          otherGiven = otherGiven || given.contains(pair[1]);
        }
      }
      if (needsOther && !otherGiven)
      {
        return true;
      }
    }
    return false;
  }
}
