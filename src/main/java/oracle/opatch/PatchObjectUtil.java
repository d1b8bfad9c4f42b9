/*
 * Static helpers that parse an XML file into a DOM, build the etc/config path of a patch folder,
 * and collect one attribute from every matching element. They also load a PatchObject, either from
 * a staged folder or from where the home keeps an installed patch's metadata.
 */
package oracle.opatch;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the XML files of patches and homes, and loads patches from a folder or from a home.
 */
public class PatchObjectUtil
{

  public static Document parseXMLFile(File file)
    throws Exception
  {
    // A new factory and builder for each call; namespace awareness and validation stay at their
    // defaults.
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
  }

  /**
   * Loads the patch staged in patchLoc.
   */
  public static PatchObject loadPatch(String patchLoc)
    throws Exception
  {
    return new PatchObject(patchLoc);
  }

  /**
   * Loads the metadata that the home keeps of installed patch patchID.
   */
  public static PatchObject loadPatch(String oracleHomePath, String patchID)
    throws Exception
  {
    return new PatchObject(OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, patchID));
  }

  /**
   * The file name in the etc/config folder of a patch folder.
   */
  static File getConfigFile(String patchDir, String name)
  {
    return new File(patchDir, new StringBuffer("etc").append(File.separator).append("config").
        append(File.separator).append(name).toString());
  }

  /**
   * The value of attribute attr of every element tag below parent, in document order.
   */
  static String[] getAttributeValues(Element parent, String tag, String attr)
  {
    // Searches all descendants, not only children. An element without the attribute yields an
    // empty string, and no match yields an empty array.
    NodeList list = parent.getElementsByTagName(tag);
    String[] values = new String[list.getLength()];
    for (int i = 0; i < values.length; i++)
    {
      values[i] = ((Element) list.item(i)).getAttribute(attr);
    }
    return values;
  }
}
