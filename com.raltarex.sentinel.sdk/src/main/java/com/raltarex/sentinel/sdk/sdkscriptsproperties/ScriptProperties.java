package com.raltarex.sentinel.sdk.sdkscriptsproperties;

import com.raltarex.sentinel.sdk.XMLFileReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

/**
 * ScriptProperties reads the contents of ScriptParameters.xml, which holds the 
 * parameters and default information related to the scripts.
 *
 */


public class ScriptProperties {
    
    private static String FName = "ScriptParameters.xml";
    private static  Document File;
    /**
     * Static fields initialise in textual order, so FName must stay above this line to be set when
     * the reader is built.
     */
    private static XMLFileReader Reader = new XMLFileReader(FName);
    
    static {
        File = Reader.getDocment();
    }
    
    /**
     * Get the Default Script File Name based on its reference name.
     * If a file name is not found, an empty string is returned.
     */
    public static String getScriptName( String scriptReferenceName) {
        String script = "";
        try {
            // The reference name sits inside a single-quoted XPath literal, so it must not contain
            // an apostrophe.
            script = Reader.getString("//AntScripts/Script[@reference-name='"+scriptReferenceName+"']/@name");
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        // Also empty when the expression fails, since the exception is only printed.
        return script;
    }
    
    /**
     * Get the name of the target that should be run in the script file.
     */
    public static String getTarget( String scriptReferenceName, String targetReferenceName) {
        String target = "";
        try {
            target = Reader.getString("//AntScripts/Script[@reference-name='"+scriptReferenceName+"']/Target[@reference-name='"+targetReferenceName+"']/@name");
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return target;
    }
    
    
    /**
     * Get the parameters and their values that should be passed to the script file when run.
     */
    public static Map<String, String> getParameters( String scriptReferenceName, String targetReferenceName) {
        Map<String, String> ParamMap = new HashMap<String, String>();
        ArrayList<String> Keys = null;
        ArrayList<String> Values = null;
        try {
            Keys = Reader.getNodeList("//AntScripts/Script[@reference-name='"+scriptReferenceName+"']/Target[@reference-name='"+targetReferenceName+"']/Parameter/@reference-name");
            Values = Reader.getNodeList("//AntScripts/Script[@reference-name='"+scriptReferenceName+"']/Target[@reference-name='"+targetReferenceName+"']/Parameter/@name");
            // Keys and values are paired by position, so both lists must follow the same document
            // order. If their counts differ, nothing is added and an empty map is returned.
            if (Keys.size() == Values.size()) {
                for (int i=0; i < Keys.size(); i++) {
                    ParamMap.put(Keys.get(i), Values.get(i));
                }
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        // Never null, even after a failed query.
        return ParamMap;
    }
}
