/*
 * Loads two connectionMethods.xml DOM documents, a fixed template and a plugin copy found under
 * the given path, and uses XPath to query the plugin, compare it with the template and edit it. A
 * typical sequence is to check isEditorCompatible, read connectors and modes, apply edits with
 * writeConnection or removeConnections, then call saveFile to write Plugin back to the path it was
 * read from. Every method works on the shared Template and Plugin fields. Edits change Plugin in
 * place, and updatePluginFromDocument replaces it outright. Most XPath and parse errors are
 * printed and swallowed, so callers get empty lists, empty strings or null instead of exceptions.
 */
package com.raltarex.sentinel.sdk.connectionmethods;

import com.raltarex.sentinel.sdk.XMLFileReader;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ConnectionMethodsReader {
	/**
	 * Reference document; it is read, never edited, and is the source of any connection method or
	 * mode copied into Plugin.
	 */
	public Document Template;
	/**
	 * Editable document that every query defaults to and every edit changes.
	 */
	public Document Plugin;
	/**
	 * Full path resolved by the plugin reader; saveFile writes here, so edits overwrite the file
	 * the plugin was loaded from.
	 */
	String outFile;

	public ConnectionMethodsReader(String Path) {
		XMLFileReader plug = null;
		com.raltarex.sentinel.sdk.XMLFileReader templ = new XMLFileReader(
				"2011.1/Collector/var/", "connectionMethods.xml", false);
		Template= templ.getDocment();
		plug = new XMLFileReader(Path, "connectionMethods.xml", true);
		Plugin = plug.getDocment();
		outFile = plug.getFullPath();
	}

	// Serializes the plugin document to an XML string
	public String getXMLDocString()
    {
		try
		{
			DOMSource domSource = new DOMSource(Plugin);
			StringWriter strWriter = new StringWriter();
			StreamResult strmResult = new StreamResult(strWriter);

			TransformerFactory tf = TransformerFactory.newInstance();
			// A transformer created without a stylesheet copies the DOM unchanged into the writer;
			// on failure the method returns null.
			Transformer transformer = tf.newTransformer();
			transformer.transform(domSource, strmResult);
			strWriter.flush(); 
            return strWriter.toString();
		}
		catch (TransformerException ex)
        {
            ex.printStackTrace();
        }
        return null;

    }
	
	// Replaces the plugin document with one parsed from the given XML
	public void updatePluginFromDocument(String XML)
	{
		 DocumentBuilderFactory factory =
		            DocumentBuilderFactory.newInstance();
		 Document document = null;
		        try {
		          // These settings stop the parser from resolving external general or parameter
		          // entities and from loading an external DTD while it parses the supplied string.
		          factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		          factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		          factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		          factory.setExpandEntityReferences(false);
		          DocumentBuilder builder = factory.newDocumentBuilder();
		          document = builder.parse(new InputSource(new StringReader(XML)));
		          // Plugin is assigned only after a successful parse, so a malformed string leaves
		          // the previous document in place. outFile is unchanged, so a later saveFile
		          // writes the new content to the original path.
		          Plugin = document;
		        } catch (SAXException e) {
		          e.printStackTrace();
		        } catch (IOException e) {
		          e.printStackTrace();
		        } catch (ParserConfigurationException e) {
		          e.printStackTrace();
		        }         
		        
	}
	public void saveFile() {
		try {
			Transformer xformer = TransformerFactory.newInstance()
					.newTransformer();
			// Writes Plugin to outFile without any stylesheet, replacing that file's contents;
			// errors are only printed.
			xformer.transform(new DOMSource(Plugin), new StreamResult(new File(
					outFile)));
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}

	}

	public ArrayList<String> getListofConnections(Document srcDoc) {
		// A null document falls back to Plugin. The result holds the text of every ConnectorName
		// in document order, with duplicates kept.
		if (srcDoc ==null)
			srcDoc = Plugin;
		
		ArrayList<String> Connectors = new ArrayList<String>();
		XPath xpath = XPathFactory.newInstance().newXPath();
		NodeList Temp = null;
		try {
			Temp = (NodeList) xpath.evaluate(
					"//ConnectionMethod/ConnectorName", srcDoc,
					XPathConstants.NODESET);
			for (int i = 0; i < Temp.getLength(); i++) {
				Connectors.add(Temp.item(i).getTextContent());
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		return Connectors;
	}

	private ArrayList<String> getConnectorProperties(Document srcDoc,
			String Connector) {
		ArrayList<String> ConnectionModeProperties = new ArrayList<String>();
		XPath xpath = XPathFactory.newInstance().newXPath();
		NodeList Temp = null;
		try {
			// Collects Property Name texts at any depth under the matching connection method, so
			// properties from all of its modes end up in a single list.
			Temp = (NodeList) xpath.evaluate("//ConnectionMethod[ConnectorName='" +
					Connector + "']//Property/Name", srcDoc,
					XPathConstants.NODESET);
			for (int i = 0; i < Temp.getLength(); i++) {
				ConnectionModeProperties.add(Temp.item(i).getTextContent());
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		return ConnectionModeProperties;
	}

	/**
	 * Returns true when Plugin holds a mode InternalName that the template lacks.
	 */
	private boolean extraInternalNames() {
		ArrayList<String> PlugProperties = new ArrayList<String>();
		ArrayList<String> TemplateProperties = new ArrayList<String>();
		XPath xpath = XPathFactory.newInstance().newXPath();
		NodeList Temp = null;
		NodeList Temp2 = null;
		try {
			Temp = (NodeList) xpath.evaluate("//ConnectionMethod//ConnectionMode/InternalName", Plugin,
					XPathConstants.NODESET);
			Temp2 = (NodeList) xpath.evaluate("//ConnectionMethod//ConnectionMode/InternalName", Template,
					XPathConstants.NODESET);
			// Shortcut on counts alone: a plugin with 3 InternalName nodes against a template with
			// 2 is reported as having extras without comparing values.
			if (Temp.getLength() > Temp2.getLength())
				return true;
			else
			{
				for (int i =0 ;i<Temp.getLength();i++)
				{
					PlugProperties.add(Temp.item(i).getTextContent());
				}
				for (int i =0 ;i<Temp2.getLength();i++)
				{
					TemplateProperties.add(Temp2.item(i).getTextContent());
				}
				// Compares by value and ignores multiplicity. For example, plugin [line] against
				// template [line, tcp] gives false, meaning no extras.
				if (!TemplateProperties.containsAll(PlugProperties))
					return true;
				else
					return false;
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			// An XPath error counts as having extra names, which makes isEditorCompatible return
			// false.
			return true;
		}		
	}
	/**
	 * The plugin is compatible when it has no more connectors than the template, no mode
	 * InternalName the template lacks, and, for each of its connectors, only property names the
	 * template's same-named connector also has.
	 */
	public boolean isEditorCompatible() {
		ArrayList<String> templateConnectors = new ArrayList<String>();
		ArrayList<String> pluginConnectors = new ArrayList<String>();
		ArrayList<String> pluginConnectorProperties = new ArrayList<String>();
		ArrayList<String> templateConnectorProperties = new ArrayList<String>();
		boolean isCompatible = true;
		templateConnectors = getListofConnections(Template);
		pluginConnectors = getListofConnections(Plugin);
		// Count check first: 4 plugin connectors against 3 template connectors fails immediately.
		if (templateConnectors.size() < pluginConnectors.size())
			return false;
		else {
			if (templateConnectors.containsAll(pluginConnectors))
				isCompatible = true;
			if (extraInternalNames())
				return false;
			for (int i = 0; i< pluginConnectors.size();i++)
			{
				pluginConnectorProperties=getConnectorProperties(Plugin,pluginConnectors.get(i));
				// Properties are looked up in the template by the plugin's connector name. If the
				// template has no such connector, its list is empty, so any property on that
				// plugin connector returns false.
				templateConnectorProperties=getConnectorProperties(Template,pluginConnectors.get(i));
				if (!templateConnectorProperties.containsAll(pluginConnectorProperties))
					return false;
					
			}
		}
		return isCompatible;
	}

	private String getDisplayNamebyProperty(String Connector, String Property,
			Document srcDoc) {
		if (srcDoc ==null)
			srcDoc = Plugin;
		String Temp;
		XPath xpath = XPathFactory.newInstance().newXPath();
		

		try {
			// From each matching Property the path climbs two levels and reads DisplayName there.
			// A STRING result is the text of the first match in document order, or an empty string
			// when nothing matches.
			Temp = (String) xpath.evaluate("//ConnectionMethod[ConnectorName='" +
					Connector + "']//Property[Name='" + Property
					+ "']/../../DisplayName",srcDoc, XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			Temp = "";
		}
		return Temp;
	}

	private String getDisplayName(String Connector, String UniqueInternalName,
			Document srcDoc) {
		if (srcDoc ==null)
			srcDoc = Plugin;
		String Temp;
		String Path;
		// For SYSLOG the mode is always the one whose InternalName is 'line', whatever
		// UniqueInternalName holds. The Java check ignores case, but the XPath literal uses
		// Connector exactly as passed.
		if (Connector.equalsIgnoreCase("SYSLOG")) {
			Path = "//ConnectionMethods/ConnectionMethod[ConnectorName='"
					+ Connector
					+ "']//ConnectionMode[InternalName='line']/DisplayName";
		} else if (Connector.equalsIgnoreCase("Windows Event (WMI)")) {
			// For this connector the mode is chosen by UniqueInternalName.
			Path = "//ConnectionMethods/ConnectionMethod[ConnectorName='"
					+ Connector + "']//ConnectionMode[InternalName='"
					+ UniqueInternalName + "']/DisplayName";
		} else {
			// For all other connectors the result is the first DisplayName found anywhere under
			// the method, in document order.
			Path = "//ConnectionMethod[ConnectorName='" + Connector
					+ "']//DisplayName";
		}
		XPath xpath = XPathFactory.newInstance().newXPath();
		

		try {
			Temp = (String) xpath.evaluate(Path,srcDoc, XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			Temp = "";
		}
		return Temp;
	}

	public ArrayList<String> getConnectionModeInfobyProperty(String Connector,
			String Property) {
		XPath xpath = XPathFactory.newInstance().newXPath();
		String Temp;
		ArrayList<String> Temp2 = new ArrayList<String>();
		// The display name is resolved in Plugin, because a null document falls back to it.
		String DName = getDisplayNamebyProperty(Connector, Property,null);
		// The path is not limited to the given connector, so the first mode anywhere in Plugin
		// with that display name is used.
		String BasePath = "//ConnectionMethod//ConnectionMode[DisplayName='"
				+ DName + "']";
		try {
			Temp = (String) xpath.evaluate(BasePath + "/InternalName", Plugin,
					XPathConstants.STRING);
			// The list is built as [InternalName, IsDefault, property Value], with an empty string
			// for any value not found. If the XPath fails partway, the list is shorter than three.
			Temp2.add(Temp);
			Temp = (String) xpath.evaluate(BasePath + "/IsDefault", Plugin,
					XPathConstants.STRING);
			Temp2.add(Temp);
			Temp = (String) xpath.evaluate(BasePath + "//Property[Name='" + Property
					+ "']/Value", Plugin, XPathConstants.STRING);
			Temp2.add(Temp);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return Temp2;
	}

	public String getConnectionModeInfo(String Connector, String InternalName) {
		XPath xpath = XPathFactory.newInstance().newXPath();
		
		String Temp = "";
		String BasePath = "//ConnectionMethod[ConnectorName='" + Connector
				+ "']//ConnectionMode[InternalName='" + InternalName + "']";
		try {
			// Returns the mode's IsDefault text, or an empty string when the connector or mode is
			// absent.
			Temp = (String) xpath.evaluate(BasePath + "/IsDefault", Plugin,
					XPathConstants.STRING);			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return Temp;
		
	}

	public ArrayList<String> getListofSyslogConnectionModes(String Connector) {
		ArrayList<String> ConnectionModes = new ArrayList<String>();
		XPath xpath = XPathFactory.newInstance().newXPath();
		NodeList Temp = null;
		try {
			// The query targets the SYSLOG method directly and takes every property Name except
			// DataFormat.
			Temp = (NodeList) xpath
					.evaluate(
							"//ConnectionMethod[ConnectorName='SYSLOG']//Property[Name!='DataFormat']/Name",
							Plugin, XPathConstants.NODESET);
			for (int i = 0; i < Temp.getLength(); i++) {
				ConnectionModes.add(Temp.item(i).getTextContent());
			}
			String Temp2 =""; 
			// Selecting the InternalName of the mode whose InternalName is 'line' yields "line"
			// when that mode exists and "" otherwise, so "line" is appended only when the mode is
			// present.
			Temp2 = (String) xpath.evaluate("//ConnectionMethod[ConnectorName='SYSLOG']//ConnectionMode[InternalName='line']/InternalName",
					Plugin, XPathConstants.STRING);
			if (Temp2 != null && !Temp2.isEmpty())
				ConnectionModes.add(Temp2);
	
			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		return ConnectionModes;
	}

	public ArrayList<String> getListofConnectionModes(String Connector) {
		ArrayList<String> ConnectionModes = new ArrayList<String>();
		XPath xpath = XPathFactory.newInstance().newXPath();
		NodeList Temp = null;
		try {
			Temp = (NodeList) xpath.evaluate("//ConnectionMethod[ConnectorName='" +
					Connector + "']//ConnectionMode/InternalName", 
					Plugin, XPathConstants.NODESET);
			for (int i = 0; i < Temp.getLength(); i++) {
				ConnectionModes.add(Temp.item(i).getTextContent());
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		return ConnectionModes;
	}

	public boolean isDefaultConnector(String Connector) {
		XPath xpath = XPathFactory.newInstance().newXPath();
		
		try {
			// Comparing a node-set with a number is true if any matching IsDefault converts to 1,
			// so "1" and "1.0" both count. A missing connector or IsDefault gives false.
			if (!(Boolean) xpath.evaluate("//ConnectionMethod[ConnectorName='" +
					Connector + "']/IsDefault=1", Plugin,
					XPathConstants.BOOLEAN))
				return false;
			else
				return true;

		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void writeConnection(String Connector, Boolean CDefault,
			String InternalName, Boolean CMDefault, Boolean CMEnabled,
			String PropertyName, String PropertyValue) {
		String DisplayName = "";
		// With a property name, the template mode display name is found through that property;
		// otherwise it is found through the connector and InternalName.
		if (!"".equals(PropertyName)) {
			DisplayName = getDisplayNamebyProperty(Connector, PropertyName,Template);
		} else {
			DisplayName = getDisplayName(Connector, InternalName,Template);
		}
		XPath xpath = XPathFactory.newInstance().newXPath();
		

		try {
			
			// True when any ConnectorName in Plugin has exactly this text.
			if ((Boolean) xpath.evaluate("//ConnectorName='" + Connector + "'",
					Plugin, XPathConstants.BOOLEAN)) {
				updateConnection(Connector, CDefault, DisplayName, CMDefault,
						CMEnabled, PropertyName, PropertyValue);
			} else if (CMEnabled) {
				// Adds the method with no modes; the updateConnection call that follows copies in
				// the single mode needed.
				addNewConnectionMethod(Connector);
				updateConnection(Connector, CDefault, DisplayName, CMDefault,
						CMEnabled, PropertyName, PropertyValue);
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}

	private void updateConnection(String Connector, Boolean CDefault,
			String DisplayName, Boolean CMDefault, Boolean CMEnabled,
			String PropertyName, String PropertyValue)
			throws XPathExpressionException {
		// Sets the connector's IsDefault, then picks one of three cases for the mode: if it exists
		// and is enabled, its values are updated; if it is missing and enabled, it is copied and
		// the values applied; if it exists and is disabled, it is removed. A missing mode that is
		// disabled leaves only the connector flag changed.
		XPath xpath = XPathFactory.newInstance().newXPath();
		
		String BasePath = "//ConnectionMethod[ConnectorName='" + Connector
				+ "']";
		Node CDefaultNode = (Node) xpath.evaluate(BasePath + "/IsDefault",
				Plugin, XPathConstants.NODE);
		if (CDefault)
			CDefaultNode.setTextContent("1");
		else
			CDefaultNode.setTextContent("0");
		// The leading // lets the mode match at any depth under the connection method once
		// appended to BasePath.
		String ConnectionModePath = "//ConnectionMode[DisplayName='"
				+ DisplayName + "']";
		if ((Boolean) xpath.evaluate(BasePath + "//DisplayName='" +
				DisplayName + "'", Plugin, XPathConstants.BOOLEAN)
				&& CMEnabled) {
			Node CMDefaultNode = (Node) xpath.evaluate(BasePath
					+ ConnectionModePath + "/IsDefault", Plugin,
					XPathConstants.NODE);
			if (CMDefault)
				CMDefaultNode.setTextContent("1");
			else
				CMDefaultNode.setTextContent("0");

			if (!(PropertyName.equalsIgnoreCase(""))
					&& !(PropertyName.equalsIgnoreCase(""))) {
				// Only the first Value node of the named property within that mode is overwritten.
				Node PropertyValueNode = (Node) xpath.evaluate(BasePath
						+ ConnectionModePath + "//Property[Name='"
						+ PropertyName + "']/Value", Plugin,
						XPathConstants.NODE);
				PropertyValueNode.setTextContent(PropertyValue);
			}

		} else if (CMEnabled) {
			// Copy the missing mode from the template, then apply the values
			addNewConnectionMode(Connector, DisplayName, PropertyName);
			// The second call finds the copied mode and takes the first case.
			this.updateConnection(Connector, CDefault, DisplayName, CMDefault,
					CMEnabled, PropertyName, PropertyValue);
		} else if ((Boolean) xpath.evaluate(BasePath + "//DisplayName='" +
				DisplayName + "'", Plugin, XPathConstants.BOOLEAN)
				&& !CMEnabled) {
			removeConnectionMode(Connector, DisplayName);
		}

	}

	private void removeConnectionMode(String Connector, String DisplayName) {
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			// A NODE result is the first match, so only one mode with that display name is
			// removed.
			Node node = (Node) xpath.evaluate("//ConnectionMethods/ConnectionMethod[ConnectorName='" +
					Connector + "']//ConnectionMode[DisplayName='"
					+ DisplayName + "']", Plugin, XPathConstants.NODE);
			node.getParentNode().removeChild(node);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}

	private void addNewConnectionMode(String Connector, String DisplayName,
			String PropertyName) throws XPathExpressionException {
		XPath xpath = XPathFactory.newInstance().newXPath();
		String BasePath = "//ConnectionMethod[ConnectorName='" + Connector
				+ "']";
		String ConnectionModePath = "//ConnectionModes/ConnectionMode[DisplayName='"
				+ DisplayName + "']";
		String FullPath = BasePath.concat(ConnectionModePath);
		// The mode is taken from the template and deep-imported, because DOM nodes cannot be
		// appended to a document other than the one that owns them.
		Node ConnectionMode = (Node) xpath.evaluate(FullPath, Template,
					XPathConstants.NODE);
		NodeList ConnectionMethods = (NodeList) xpath.evaluate(BasePath
				+ "/ConnectionModes", Plugin, XPathConstants.NODESET);
		// The copy goes into the first ConnectionModes element under the plugin's connector.
		ConnectionMethods
				.item(0)
				.appendChild(
						ConnectionMethods.item(0).getOwnerDocument()
								.importNode(ConnectionMode, true));

	}

	// Copies the connection method from the template without any of its modes
	private void addNewConnectionMethod(String Connector)
			throws XPathExpressionException {
		XPath xpath = XPathFactory.newInstance().newXPath();
		Node ConnectionMethod = (Node) xpath.evaluate("//ConnectionMethods/ConnectionMethod[ConnectorName='"
				+ Connector + "']", Template, XPathConstants.NODE);
		NodeList ConnectionMethods = (NodeList) xpath.evaluate("//ConnectionMethods",
				Plugin, XPathConstants.NODESET);
		// The imported method is appended to the first ConnectionMethods element in Plugin.
		ConnectionMethods
				.item(0)
				.appendChild(
						ConnectionMethods.item(0).getOwnerDocument()
								.importNode(ConnectionMethod, true));
		// Strips every ConnectionMode under this connector in Plugin, including any that were
		// present before the import.
		NodeList connectionModes = (NodeList) xpath
				.evaluate(
						"//ConnectionMethods/ConnectionMethod[ConnectorName='"
								+ Connector + "']//ConnectionMode", Plugin,
						XPathConstants.NODESET);
		for (int i = 0; i < connectionModes.getLength(); i++) {
			connectionModes.item(i).getParentNode()
					.removeChild(connectionModes.item(i));
		}
	}

	/**
	 * Removes whole connection methods whose ConnectorName is in the list; FILE is handled
	 * separately. Nothing happens when Plugin has no connectors.
	 */
	void removeConnections(ArrayList<String> Connectors) {
		ArrayList<String> currentConnectors = new ArrayList<String>();
		currentConnectors = getListofConnections(null);
		if (currentConnectors.size() != 0) {
			String XPathCondtionals = "";
			boolean deleteFile = false;			
			// For FILE only its line mode is removed, not the whole method
			if (Connectors.indexOf("FILE")!=-1)
			{
				deleteFile = true;
				// Changes the caller's list: the first "FILE" entry is removed from it.
				Connectors.remove("FILE");
			}
			// If FILE was the only entry, the predicate is false(), so no whole method is removed
			// and only the FILE line mode goes.
			for (int i = 0; i < Connectors.size(); i++) {
				// For example, [SYSLOG, FILE, X] becomes the predicate ConnectorName='SYSLOG' or
				// ConnectorName='X'.
				XPathCondtionals = XPathCondtionals.concat("ConnectorName='"
						+ Connectors.get(i) + "'");
				if (i != Connectors.size() - 1) {
					XPathCondtionals = XPathCondtionals.concat(" or ");
				}
			}
			if (XPathCondtionals.isEmpty())
				XPathCondtionals = "false()";
			
			try {
				XPath xpath = XPathFactory.newInstance().newXPath();
				NodeList nodes = (NodeList) xpath
						.evaluate(
								"//ConnectionMethods/ConnectionMethod["
										+ XPathCondtionals + "]", Plugin,
								XPathConstants.NODESET);
				for (int i = 0; i < nodes.getLength(); i++) {
					nodes.item(i).getParentNode().removeChild(nodes.item(i));
				}
				if (deleteFile)
				{
					 // Removes the FILE line mode if it exists, leaving the rest of the FILE
					 // method in place.
					 Node lineMode = (Node) xpath.evaluate("//ConnectionMethods/ConnectionMethod[ConnectorName='FILE']//ConnectionMode[InternalName='line']", Plugin,XPathConstants.NODE);
					 if ( lineMode != null)					 
							lineMode.getParentNode().removeChild(lineMode);
				}
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}

		}

	}
}
