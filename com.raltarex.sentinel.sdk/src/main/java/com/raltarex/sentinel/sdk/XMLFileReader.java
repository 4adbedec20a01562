/*
 * Parses one XML file into a DOM when the object is built, then answers XPath queries against that
 * stored Document. Every constructor sets FileName before calling openXMLFile, which builds the
 * path, records it in fullPath and parses the file with external entity and DTD loading turned
 * off. getString and getNodeList compile each expression anew and evaluate it against the same
 * Document.
 */
package com.raltarex.sentinel.sdk;

import com.raltarex.sentinel.sdk.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parses an XML file for the IC Plug-in SDK
 */
public class XMLFileReader {

	protected String FileName = null;
	protected Document XMLFile = null;
	private String fullPath = null;

	/**
	 * Reads FileName from the "resources/" directory under the SDK project.
	 */
	public XMLFileReader(String File) {
		FileName = File;
		openXMLFile("resources/", false);
	}

	public XMLFileReader(String Path, String File) {
		FileName = File;
		openXMLFile(Path, false);
	}

	public XMLFileReader(String Path, String File, boolean absolute) {
		FileName = File;
		openXMLFile(Path, absolute);
	}

	private void openXMLFile(String Path, boolean absolute) {
		String pathName = "";
		if (!absolute) {
			// The SDK project is looked up through SDKUtil, which caches it after the first
			// workspace scan.
			IProject SDKProject = SDKUtil.getSDKProject();
			IPath sdkPath = SDKProject.getLocation();
			sdkPath = sdkPath.uptoSegment(sdkPath.segmentCount());

			sdkPath = sdkPath.append(Path);
			sdkPath = sdkPath.append(FileName);
			pathName = sdkPath.toOSString();
		} else {
			// In absolute mode Path is taken as the whole file path and FileName is not appended
			// to it.
			pathName = Path;
		}
		setFullPath(pathName);
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// Do not resolve external entities or external DTDs
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Entity references are kept as nodes rather than replaced by their text.
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			XMLFile = docBuilder.parse(new File(pathName));
			// Merges adjacent text nodes so that XPath text queries see one node per run of text.
			XMLFile.getDocumentElement().normalize();

		} catch (ParserConfigurationException e) {
			// Parse and configuration errors are logged; XMLFile stays null and the getters then
			// fail.
			Log.error(e.toString());
		} catch (SAXException e) {
			Log.error(e.toString());
		} catch (IOException e) {
			Log.error(e.toString());
		}
	}

	public String getString(String Path) throws XPathExpressionException {
		XPath xpath = XPathFactory.newInstance().newXPath();
		XPathExpression expr = xpath.compile(Path);
		// Evaluating as STRING yields the text of the first matching node, or an empty string when
		// nothing matches.
		Object result = expr.evaluate(XMLFile, XPathConstants.STRING);
		return (String) result;
	}

	public ArrayList<String> getNodeList(String Path)
			throws XPathExpressionException {
		XPath xpath = XPathFactory.newInstance().newXPath();
		XPathExpression expr = xpath.compile(Path);
		Object result = expr.evaluate(XMLFile, XPathConstants.NODESET);
		NodeList Names = (NodeList) result;
		ArrayList<String> tempList = new ArrayList<String>(Names.getLength());

		for (int i = 0; i < Names.getLength(); i++) {
			// Element nodes have a null node value, so expressions should select text or attribute
			// nodes to get real strings.
			tempList.add(i, Names.item(i).getNodeValue());
		}
		return tempList;
	}

	public Document getDocment() {
		return XMLFile;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

}
