/*
 * Reads an XML exclusion configuration through the inherited XMLFile document and keeps, for the
 * global scope and for each project nature, a list of excluded file and folder names and a list of
 * excluded file extensions. The constructor runs all the list queries once, so the two lookup
 * methods only choose a cached list by nature string. A hideEmptyFolders attribute sets a flag
 * that callers can still change through the setter. The plugin folder depth is not cached; it is
 * queried again on each call.
 */
package com.raltarex.sentinel.sdk.views.providers;

import com.raltarex.sentinel.sdk.XMLFileReader;

import java.util.ArrayList;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;

public class ReadExcludedFiles extends XMLFileReader {
    
    /**
     * Set from the hideEmptyFolders attribute during construction; it stays false if an earlier
     * query in setArrayValues throws.
     */
    private boolean ignoreEmptyFolders;
	
	/**
	 * Each nature has a pair of lists: the Files list merges File and Folder name texts, and the
	 * Ext list holds FileExtension Ext texts.
	 */
	private ArrayList<String> GlobalFilesElementList;
    private ArrayList<String> GlobalExtElementList;
    private ArrayList<String> CollectorFilesElementList;
    private ArrayList<String> CollectorExtElementList;
    private ArrayList<String> ActionFilesElementList;
    private ArrayList<String> ActionExtElementList;
    private ArrayList<String> ReportFilesElementList;
    private ArrayList<String> ReportExtElementList;
    private ArrayList<String> SolutionFilesElementList;
    private ArrayList<String> SolutionExtElementList;
    private ArrayList<String> RDDFilesElementList;
    private ArrayList<String> RDDExtElementList;

	/**
	 * setArrayValues evaluates its queries against this.XMLFile, so it has to run after the
	 * superclass constructor.
	 */
	ReadExcludedFiles(String FName)
	{
		super(FName);
        
		setArrayValues();		
	}

	private void setArrayValues() 
	{
		// One try covers every assignment, so a failing expression skips all later ones, leaving
		// those lists null and the flag false.
		try
        {
            // The union operator merges File and Folder name text nodes into a single list in
            // document order.
            GlobalFilesElementList=getExcludeList("//global/File/Name/text() | //global/Folder/Name/text()");
            GlobalExtElementList=getExcludeList("//global/FileExtension/Ext/text()");
            CollectorFilesElementList=getExcludeList("//project[@nature='com.raltarex.sentinel.sdk.SentinelCollectorProjectNature']/File/Name/text() | //project[@nature='com.raltarex.sentinel.sdk.SentinelCollectorProjectNature']/Folder/Name/text()");
            CollectorExtElementList=getExcludeList("//project[@nature='com.raltarex.sentinel.sdk.SentinelCollectorProjectNature']/FileExtension/Ext/text()");
            ActionFilesElementList=getExcludeList("//project[@nature='com.raltarex.sentinel.sdk.SentinelActionProjectNature']/File/Name/text() | //project[@nature='com.raltarex.sentinel.sdk.SentinelActionProjectNature']/Folder/Name/text()");
            ActionExtElementList=getExcludeList("//project[@nature='com.raltarex.sentinel.sdk.SentinelActionProjectNature']/FileExtension/Ext/text()");
            ReportFilesElementList=getExcludeList("//project[@nature='com.raltarex.sentinel.sdk.SentinelReportProjectNature']/File/Name/text() | //project[@nature='com.raltarex.sentinel.sdk.SentinelReportProjectNature']/Folder/Name/text()");
            ReportExtElementList=getExcludeList("//project[@nature='com.raltarex.sentinel.sdk.SentinelReportProjectNature']/FileExtension/Ext/text()");
            SolutionFilesElementList=getExcludeList("//project[@nature='com.raltarex.sentinel.sdk.SentinelSolutionProjectNature']/File/Name/text() | //project[@nature='com.raltarex.sentinel.sdk.SentinelSolutionProjectNature']/Folder/Name/text()");
            SolutionExtElementList=getExcludeList("//project[@nature='com.raltarex.sentinel.sdk.SentinelSolutionProjectNature']/FileExtension/Ext/text()");
            RDDFilesElementList=getExcludeList("//project[@nature='com.raltarex.sentinel.sdk.SentinelRDDProjectNature']/File/Name/text() | //project[@nature='com.raltarex.sentinel.sdk.SentinelRDDProjectNature']/Folder/Name/text()");
            RDDExtElementList=getExcludeList("//project[@nature='com.raltarex.sentinel.sdk.SentinelRDDProjectNature']/FileExtension/Ext/text()");
            getIgnoreEmptyFolders();
        }
        catch (XPathExpressionException e)
        {
            e.printStackTrace();
            e.toString();
        }

	}
	
	/**
	 * Builds a fresh XPath, evaluates the expression as a node set and copies each node's value in
	 * order. No match gives an empty list, not null; two Name text nodes "a.txt" and "bin" give
	 * ["a.txt", "bin"].
	 */
	private ArrayList<String> getExcludeList(String strXPath) throws XPathExpressionException 
	{	
		XPath xpath = XPathFactory.newInstance().newXPath();
        XPathExpression expr = xpath.compile(strXPath);
        Object result = expr.evaluate(this.XMLFile, XPathConstants.NODESET);
        org.w3c.dom.NodeList Names = (NodeList) result;
        ArrayList<String> tempList=new ArrayList<String>(Names.getLength());
        for(int i=0;i<Names.getLength();i++)
        {
            // Index i always equals the current size here, so this add appends.
            tempList.add(i, Names.item(i).getNodeValue());
        }

        return tempList;
	}
    
    private void getIgnoreEmptyFolders() throws XPathExpressionException
    {
        XPath xpath = XPathFactory.newInstance().newXPath();
        XPathExpression expr = xpath.compile("//FilesToExclude/@hideEmptyFolders");
        String result = (String) expr.evaluate(this.XMLFile, XPathConstants.STRING);
        // Only a case-insensitive "true" turns the flag on: "TRUE" gives true, while "yes" or a
        // missing attribute gives false.
        if(result.equalsIgnoreCase("true"))
            this.setIgnoreEmptyFolders(true);
        else 
            this.setIgnoreEmptyFolders(false);
    }
	
	/**
	 * "Global" is matched case-insensitively, then each full nature id. An unknown nature returns
	 * null, and a null argument throws NullPointerException on the first test. The cached list
	 * object itself is returned, so a caller that changes it changes what later calls see.
	 */
	public ArrayList<String> getFilesandFolders(String strNature) {
		
		if(strNature.equalsIgnoreCase("Global"))		
			return GlobalFilesElementList;
    	
		if("com.raltarex.sentinel.sdk.SentinelActionProjectNature".equalsIgnoreCase(strNature))
        	return ActionFilesElementList;
        
		if("com.raltarex.sentinel.sdk.SentinelReportProjectNature".equalsIgnoreCase(strNature) )
        	return ReportFilesElementList;
        
        if("com.raltarex.sentinel.sdk.SentinelCollectorProjectNature".equalsIgnoreCase(strNature) )
        	return CollectorFilesElementList;
        
        if("com.raltarex.sentinel.sdk.SentinelSolutionProjectNature".equalsIgnoreCase(strNature))
        	return SolutionFilesElementList;
        
        if("com.raltarex.sentinel.sdk.SentinelRDDProjectNature".equalsIgnoreCase(strNature))
        	return RDDFilesElementList;
        
		return null;
	}
	/**
	 * Same mapping as getFilesandFolders, but returns the extension lists.
	 */
	public ArrayList<String> getExtensions(String strNature) {
		
		if(strNature.equalsIgnoreCase("Global"))	
			return GlobalExtElementList;
			
		if("com.raltarex.sentinel.sdk.SentinelActionProjectNature".equalsIgnoreCase(strNature) )
        	return ActionExtElementList;
        
		if("com.raltarex.sentinel.sdk.SentinelReportProjectNature".equalsIgnoreCase(strNature) )
        	return ReportExtElementList;
        
        if("com.raltarex.sentinel.sdk.SentinelCollectorProjectNature".equalsIgnoreCase(strNature) )
        	return CollectorExtElementList;
        
		if("com.raltarex.sentinel.sdk.SentinelSolutionProjectNature".equalsIgnoreCase(strNature))
        	return SolutionExtElementList;
        
		if("com.raltarex.sentinel.sdk.SentinelRDDProjectNature".equalsIgnoreCase(strNature))
        	return RDDExtElementList;
        
		return null;
	}

    public boolean isIgnoreEmptyFolders()
    {
        return ignoreEmptyFolders;
    }

    public void setIgnoreEmptyFolders(boolean ignoreEmptyFolders)
    {
        this.ignoreEmptyFolders = ignoreEmptyFolders;
    }

    /**
     * Looks up the plugin-folder-depth attribute of the project element with the given nature. For
     * example, "3" returns 3, while a missing or non-integer value returns -1.
     */
    public int getPluginProjectDepths(String nature)
    {
        int depth=-1;
        try {

            XPath xpath = XPathFactory.newInstance().newXPath();
            // the nature is bound as an XPath variable instead of being spliced into the expression
            xpath.setXPathVariableResolver(variableName -> nature);
            String path ="//project[@nature=$nature]/@plugin-folder-depth";
            XPathExpression expr = xpath.compile(path);
            String result = (String) expr.evaluate(this.XMLFile, XPathConstants.STRING);
            // parseInt throws for a missing attribute or a value like "2.5", and the catch then
            // turns that into -1.
            depth=Integer.parseInt(result);
            }catch(Exception e1) {
                depth=-1;
            }
            return depth;
    }
}
