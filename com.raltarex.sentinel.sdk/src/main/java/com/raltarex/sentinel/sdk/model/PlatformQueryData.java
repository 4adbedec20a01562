/*
 * Answers questions about platforms and their query data types by running XPath expressions over
 * PlatformQueryConfig.xml through one shared XMLFileReader created at class load. Each method
 * catches XPathExpressionException, prints the stack trace and returns a fallback: null for query
 * types, an empty array for platform lists, the display name, a fixed default name, or false.
 * Platform and type names are placed between single quotes in the expressions and must match the
 * attributes exactly.
 */
package com.raltarex.sentinel.sdk.model;

import com.raltarex.sentinel.sdk.XMLFileReader;

import java.util.ArrayList;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

public class PlatformQueryData
{
  private static String FName           = "PlatformQueryConfig.xml";
  private static Document File          = null;  
  /**
   * Static initializers run in text order, so Reader is built from FName before the static block
   * below calls getDocment on it; moving the block above these fields would leave Reader null
   * there.
   */
  private static XMLFileReader Reader   = new XMLFileReader(FName);
  
  
  static
  {
    // Read document during class init
      File = Reader.getDocment();
  }
  
  /**
   * Returns the name attributes of the query-data-type elements under the platform whose name
   * matches, or null if the expression fails.
   */
  public static ArrayList<String> getSupportedQueryTypes(String platform)
  {
      ArrayList<String> queryDataTypes = null;
      try{
      queryDataTypes = Reader.getNodeList("//platforms/platform[@name='" + platform + "']/query-data-type/@name");          
      } catch (XPathExpressionException e) {
          e.printStackTrace();
    }
      return queryDataTypes;
  }
  
  public static String[] getDisplayPlatforms()
  {
      ArrayList<String> platforms = new ArrayList<String>();
      
      try{
          platforms = Reader.getNodeList("//platforms/platform/@name");          
      } catch (XPathExpressionException e) {
          e.printStackTrace();
    }    
      
      return platforms.toArray(new String[0]);
  }
  
  /**
   * Each platform array holds only platforms that carry the attribute read, so this array and
   * getDisplayPlatforms line up by index only while every platform has both name and
   * reference-name.
   */
  public static String[] getAntPlatforms()
  {
      ArrayList<String> platforms = new ArrayList<String>();
      
      try{
          platforms = Reader.getNodeList("//platforms/platform/@reference-name");          
      } catch (XPathExpressionException e) {
          e.printStackTrace();
    }    
      
      return platforms.toArray(new String[0]);
  }
  
  /**
   * Maps a display name to its reference-name. For example, with name='X' reference-name='Y' in
   * the file, getAntPlatform("X") returns Y, while an unknown name or an empty attribute returns
   * the input unchanged.
   */
  public static String getAntPlatform(String displayName)
  {
      String platform = displayName;
      
      try{
          platform = Reader.getString("//platforms/platform[@name='" + displayName + "']/@reference-name");          
          
          //If ant platform name cannot be found, then use the display name
          if ((platform == null) || (platform.length() == 0)) {
              platform = displayName;
          }
      } catch (XPathExpressionException e) {
          e.printStackTrace();
    }   
      
      return platform;
  }
  
  public static String getDefaultPlatform()
  {
      //If default platform cannot be found, use Sentinel 7 only
      String platform = "Sentinel 7 Only";
      
      try{
          // XPath compares the default attribute as the exact string true, so default='TRUE' is
          // not found.
          String value = Reader.getString("//platforms/platform[@default='true']/@name");
          
          if ((value != null) && (value.length() > 0)) {
              platform = value;
          }
      } catch (XPathExpressionException e) {
          e.printStackTrace();
    }
      return platform;
  }

	
	/**
	 * Retrieves value of the "rdd-supported" attribute for this platform and query data type.
	 * 
	 * @return Value indicating if rdd files are supported
	 */
  public static boolean getRddSupported(String platform, String queryDataType)
 {
     Boolean rddSupported = new Boolean(false);
     
     try{
         String value = Reader.getString("//platforms/platform[@name='" + platform + "']/query-data-type[@name='" + queryDataType + "']/@rdd-supported");
         // Only an attribute equal to true, ignoring case, yields true; a missing attribute, other
         // text or an expression error leaves false. The Boolean is unboxed on return.
         if ((value != null) && (value.length() > 0) && value.equalsIgnoreCase("true")) {
			  rddSupported = new Boolean(value);
         }
     } catch (XPathExpressionException e) {
         e.printStackTrace();
   }
   return rddSupported;
 }

	
	/**
	 * Retrieves value of the "event-type-supported" attribute for this platform and query data type.
	 * 
	 * @return Value indicating if event types are supported
	 */
 public static boolean getEventTypeSupported(String platform, String queryDataType)
{
	Boolean eventTypeSupported = new Boolean(false);
     
    try{
        String value = Reader.getString("//platforms/platform[@name='" + platform + "']/query-data-type[@name='" + queryDataType + "']/@event-type-supported");
        // Same rule as getRddSupported, applied to the event-type-supported attribute.
        if ((value != null) && (value.length() > 0) && value.equalsIgnoreCase("true")) {
        	eventTypeSupported = new Boolean(value);
        }
    } catch (XPathExpressionException e) {
        e.printStackTrace();
  }
  return eventTypeSupported;

}

}
