/*
 * Checks that an object file the patch puts into a static library of the home matches the staged
 * copy. verify reads the whole home archive, readMember walks its headers to pull out the named
 * member's bytes, and equalsStaged compares them with the staged file under patchLoc. A read error
 * makes the check fail.
 */
package oracle.opatch;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Puts one object file of the patch into an ar archive (a static library) of the home.
 */
public class ArchiveAction
  extends PatchAction
{

  private static final String AR_MAGIC = "!<arch>\n";
  private static final int AR_HEADER_SIZE = 60;

  /**
   * Matched exactly against the header text before the first "/", with no trimming.
   */
  private String member;

  public ArchiveAction(String path, String member)
  {
    super(path);
    this.member = member;
  }

  /**
   * True when the member of the home archive equals the staged files/path/member.
   */
  public boolean verify(String oracleHomePath, String patchLoc)
  {
    try
    {
      byte[] data = readMember(Files.readAllBytes(Paths.get(getParentFilePath(oracleHomePath))));
      // The staged copy is looked up as path/member, so actions on one archive differ only by
      // member.
      return data != null && equalsStaged(data, patchLoc,
          new StringBuffer(path).append("/").append(member).toString());
    }
    catch (IOException e)
    {
      return false;
    }
  }

  /**
   * The data of the member in the archive, or null when the archive does not hold it. Each member
   * has a 60-byte header whose name ends at "/" and whose size is decimal at bytes 48 to 57; its
   * data is padded to an even length.
   */
  private byte[] readMember(byte[] archive)
  {
    if (!new String(archive, StandardCharsets.US_ASCII).startsWith(AR_MAGIC))
    {
      return null;
    }
    int pos = AR_MAGIC.length();
    // The loop stops when fewer than 60 bytes remain, so a cut-off last header ends the search
    // with null.
    while (pos + AR_HEADER_SIZE <= archive.length)
    {
      String header = new String(archive, pos, AR_HEADER_SIZE, StandardCharsets.US_ASCII);
      String name = header.substring(0, header.indexOf('/'));
      int size = Integer.parseInt(header.substring(48, 58).trim());
      pos += AR_HEADER_SIZE;
      if (name.equals(member))
      {
        return Arrays.copyOfRange(archive, pos, pos + size);
      }
      // Skips the data plus one pad byte when the size is odd: a 13-byte member whose data starts
      // at 68 moves pos to 82, the next header.
      pos += size + size % 2;
    }
    return null;
  }
}
