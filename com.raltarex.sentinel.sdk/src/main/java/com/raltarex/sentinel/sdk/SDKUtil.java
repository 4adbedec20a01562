package com.raltarex.sentinel.sdk;

import com.raltarex.sentinel.sdk.model.PluginType;
import com.raltarex.sentinel.sdk.util.Arg;
import com.raltarex.sentinel.sdk.wizards.CommonPropertiesWizard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * Utility class
 */

public class SDKUtil {

	/**
	 * Cached once found; getSDKProject returns this without rescanning, so a closed or deleted SDK
	 * project stays cached until setSDKProject replaces it.
	 */
	private static IProject m_sdkProject = null;
	
	public static String DEV_PROP_COMMENT = "Personal preferences file.\nYou can define personal preferences here, including:\n" +
	"'author': defines the name of the author that is injected into each plug-in's package.xml built from this SDK\n" +
	"'buildroot': provides an alternative location where builds are placed\n" +
	"'sdklocalroot': provides an alternative SDK local extension\n" +
	"'skipupdate': if connected to SVN, this prevents the automatic SVN update of the SDK and content so that local " +
	"edits won't conflict";
	
	/*******************************************************
	* Get the plug-in type of this project
	* @param project project to check
	* @return project plug-in type
	********************************************************/
	public static PluginType getPluginType(IProject project)
	{
		// Natures are tested in a fixed order and the first match wins, so a project carrying
		// several Sentinel natures reports the earliest one here; null means none matched or the
		// project could not be queried.
		PluginType pluginType = null;
		try
		{
			IProjectNature projectNature = null;
			// getNature returns null for a nature the project lacks, and the instanceof test also
			// rejects a nature registered under this id but with a different class.
			projectNature = project.getNature("com.raltarex.sentinel.sdk.SentinelActionProjectNature");
			if (projectNature != null && projectNature instanceof SentinelActionProjectNature)
				pluginType = PluginType.ACTION;
			else
			{
				projectNature = project.getNature("com.raltarex.sentinel.sdk.SentinelReportProjectNature");
				if (projectNature != null && projectNature instanceof SentinelReportProjectNature)
					pluginType = PluginType.REPORT;
				else
				{
					projectNature = project.getNature("com.raltarex.sentinel.sdk.SentinelCollectorProjectNature");
					if (projectNature != null && projectNature instanceof SentinelCollectorProjectNature)
						pluginType = PluginType.COLLECTOR;
					else
					{
						projectNature = project.getNature("com.raltarex.sentinel.sdk.SentinelSolutionProjectNature");
						if (projectNature != null && projectNature instanceof SentinelSolutionProjectNature)
							pluginType = PluginType.SOLUTION;
						else
						{
							projectNature = project.getNature("com.raltarex.sentinel.sdk.SentinelRDDProjectNature");
							if (projectNature != null && projectNature instanceof SentinelRDDProjectNature)
								pluginType = PluginType.RDD;
						}
					}
				}
			}
		}
		catch (CoreException e)
		{

		}
		// A CoreException, for example from a closed or missing project, is swallowed and the
		// result is null, so callers must handle null.
		return pluginType;
	}

    /*******************************************************
	* Set the SDK project
	* @param IProject project Plug-in SDK
	********************************************************/
    public static void setSDKProject(IProject project)
    {
    	m_sdkProject = project;
    }
    
    /*******************************************************
	* Get the Plug-in SDK project
	* @return IProject Plug-in SDK 
	********************************************************/
    public static IProject getSDKProject()
    {
    	// The workspace is scanned only while nothing is cached.
    	if (m_sdkProject != null)
    		return m_sdkProject;
    	
        ResourcesPlugin.getWorkspace().getNatureDescriptors();
        IProject[] Projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        IProjectNature sSDKNature;
        // The loop does not stop at a match, so with several open SDK projects the last one in
        // workspace order is kept.
        for(int i=0; i < Projects.length; i++)
        {
            try
            {
                // Closed projects are skipped because their natures cannot be read.
                if (Projects[i].isOpen())
                {
                	sSDKNature = Projects[i].getNature("com.raltarex.sentinel.sdk.SentinelSDKNature");
                	if (sSDKNature instanceof SentinelSDKNature)
                	{
                		setSDKProject(Projects[i]);
                	}
                }
            }
            catch (Exception e)
            {
            	System.out.println(e.toString());
            }
        }
        // Still null when no open project carries the SDK nature; callers that dereference the
        // result fail then.
        return m_sdkProject;
    }
    
    /*******************************************************
     * Check if operating system is Windows
     * @return true if operating system is windows, false otherwise
     ********************************************************/
    public static boolean isWindows()
    {
    	String os = System.getProperty("os.name");
    	// os.name is assumed to be set; startsWith on a null value would throw.
    	if(os.startsWith("Windows"))
    		return true;
    	else
    		return false;
    }

    /*******************************************************
     * Check if operating system is Linux
     * @return true if operating system is Linux, false otherwise
     ********************************************************/
    public static boolean isLinux()
    {
    	String os = System.getProperty("os.name");
    	if(os.startsWith("Linux"))
    		return true;
    	else
    		return false;
    }
    
    /*******************************************************
     * Check if operating system is Mac
     * @return true if operating system is Mac, false otherwise
     ********************************************************/
    public static boolean isMac()
    {
    	String os = System.getProperty("os.name");
    	if(os.startsWith("Mac OS X"))
    		return true;
    	else
    		return false;
    }
    
    /*******************************************************
	* Wrap a string into the lines it will take with a given width. If the provided list
	* is null, a new one is created; otherwise it is cleared. The list is populated with each line.
	* @param gc Graphic Context
	* @param lines list to populate with each line, may be null
	* @param sentence that will be wrapped
	* @param wrapLength with the sentence will be wrapped to
	* @return list of wrapped lines, or null if wrapLength is less than 1
	********************************************************/
    public static List<String> calcWrapLines(GC gc, List<String> lines, String sentence, int wrapLength)
    {
		// A wrapLength below 1 returns null rather than an empty list, so callers must check for
		// null.
		if (!Arg.checkWithinBounds(wrapLength, 1, -1)) return null;
		if (lines == null)
			lines = new ArrayList<String>();
		else
			lines.clear();
		
		if (sentence != null)
		{
			// Japanese and Chinese text often has no spaces, so spaces are first inserted wherever
			// the accumulated characters would exceed the width; the tokenizer below can then
			// split there.
			if (Locale.getDefault().getLanguage().equals("ja") ||	// Japanese language
					Locale.getDefault().getLanguage().equals("zh"))		// or Chinese language
			{
				// Do extra processing on string for wrapping Japanese and Chinese text glyphs
				StringBuilder goodCharacters = new StringBuilder();	// characters that fit within width
				StringBuilder occuranceString = new StringBuilder(); // test for width of characters
				StringBuilder sentenceString = new StringBuilder(); // processed sentence
				final char[] characters = sentence.toCharArray();
				
				for (char character: characters)
				{
					occuranceString.append(character);
					final Point occuranceSize = gc.stringExtent(occuranceString.toString());
					// The character that overflows is not dropped: it starts the next run through
					// the append below, and occuranceString starts again from it.
					if (occuranceSize.x > wrapLength)
					{
						// Add space between words if there should already be one
						if (sentenceString.length() > 0)
							sentenceString.append(" ");
						
						sentenceString.append(goodCharacters);
						goodCharacters = new StringBuilder();
						occuranceString = new StringBuilder().append(character);
					}
					goodCharacters.append(character);
				}
				
				// Add any leftover characters
				sentenceString.append(" ").append(goodCharacters);
				sentence = sentenceString.toString();
			}
			
			// The tokenizer splits on whitespace, so runs of spaces, tabs and newlines collapse to
			// single spaces in the output.
			final StringTokenizer stringTokenizer = new StringTokenizer(sentence);
			StringBuilder line = new StringBuilder();
			while (stringTokenizer.hasMoreTokens())
			{
				final String previousLine = line.toString();
				final String substring = stringTokenizer.nextToken();
				
				// Add space between words if there should already be one
				if (line.length() > 0)
					line.append(" ");
				line.append(substring);
				
				final Point occuranceSize = gc.stringExtent(line.toString());
				// When adding a word overflows, the line before that word is emitted and the word
				// starts a new line. A single word wider than wrapLength still becomes its own
				// line and is never broken.
				if (occuranceSize.x > wrapLength)
				{
					// This avoids emitting an empty line when the very first word is already too
					// wide.
					if (previousLine.length() > 0)
						lines.add(previousLine);
					line = new StringBuilder(substring);
				}
			}
			
			// Flushes the final partial line. A null or blank sentence leaves the list empty.
			if (line.length() > 0)
				lines.add(line.toString());
		}
		return lines;
   }
    
    /**************************************************
     * Loads the specified properties file and returns the resulting properties.
     * @param propFileName properties file to load
     * @return Properties file properties
     **************************************************/
	public static Properties loadProperties(final String propFileName)
	{
		final Properties props = new Properties();
		FileInputStream inStream = null;
		
		try
		{
			// A missing or unreadable file, or a null name, yields an empty Properties, so callers
			// cannot tell an absent file from an empty one.
			inStream = new FileInputStream(propFileName);
			props.load(inStream);
		}
		catch (final Exception ex)
		{
			// do nothing as we will return an empty propertes
		}
		finally
		{
			if (inStream != null)
			{
				try { inStream.close(); } catch (final IOException ex) { }
			}
		}
		
		return props;
	}


    /**************************************************
     * Saves properties to the specified properties file.
     * @param propFileName properties file to update
     * @param propsToSave properties to write out to the properties file
     **************************************************/
    public static void saveProperties(final String propFileName, final Properties propsToSave)
    {
        saveProperties(propFileName, propsToSave, null);
    }

    
    /**************************************************
     * Saves properties to the specified properties file.
     * @param propFileName properties file to update
     * @param propsToSave properties to write out to the properties file
     * @param comments additional comments to add to the properties file
     **************************************************/
    public static void saveProperties(final String propFileName, final Properties propsToSave, final String comments)
    {
        FileOutputStream outStream = null;
        try
        {
            // FileOutputStream truncates any existing file before store writes it.
            outStream = new FileOutputStream(propFileName);
            propsToSave.store(outStream, comments);
        }
        catch (final Exception ex)
        {
            // outStream is null only when opening the file failed; a failure in store leaves it
            // non-null and is not retried.
            if (outStream == null)
            {
                try
                {
                    final String parentName = (new File(propFileName)).getParent();
                    if (parentName != null)
                    {
                        final File parentDir = new File(parentName);
                        // Retry only once the missing parent directories were created
                        if (!parentDir.exists() && (parentDir.mkdirs()))
                        {
                            // This stream is only closed in the finally block. The recursive call
                            // opens its own stream and does the write.
                            outStream = new FileOutputStream(propFileName);
                            saveProperties(propFileName, propsToSave, comments);
                        }
                    }
                }
                catch (final IOException ex2) { }
            }
        }
        finally
        {
            if (outStream != null)
            {
                try { outStream.close(); } catch (final IOException ex2) { }
            }
        }
    }
	
	/*******************************************************
	* Check if common properties exist. If not, ask user to configure them.
	* @param shell parent shell
	* @param author check for author property
	* @param openOffice check for open office path property
	* @param iReport check for i reporter path property
	* @return true on success, false on error/cancel
	********************************************************/
	public static boolean checkCommonProperties(Shell shell, boolean author, boolean openOffice, boolean iReport)
	{
		// With all three flags false the method returns true without reading any file.
		boolean showWizard = author || openOffice || iReport;
		boolean showAuthor = author;
		boolean showIRport = iReport;
		boolean showOpenOffice = openOffice;
		
		// Relative to the user home directory, for example <home>/.raltarex/pluginsdk/dev.properties.
		// Each property lives in its own file.
		String DEV_PROP_FILE = File.separator + ".raltarex" + File.separator + "pluginsdk" + File.separator + "dev.properties";
		String IREPORT_PROP_FILE = File.separator + ".raltarex" + File.separator + "pluginsdk" + File.separator + "iReport.properties";
		String OPENOFFICE_PROP_FILE = File.separator + ".raltarex" + File.separator + "pluginsdk" + File.separator + "oo.properties";
		
		if (showWizard)
		{
			if (showAuthor)
			{
				String devPropFileName = String.format("%s%s", 
						System.getProperty(SDKConstants.USER_HOME),
						DEV_PROP_FILE);
				Properties authorProperties = SDKUtil.loadProperties(devPropFileName);
				String authorString = authorProperties.getProperty(SDKConstants.PREF_PLUGIN_AUTHOR, "");
				// Only an absent or empty value triggers the prompt; whitespace alone counts as
				// set.
				showAuthor = authorString.isEmpty();
			}
			if (showIRport)
			{
				String devPropFileName = String.format("%s%s", 
						System.getProperty(SDKConstants.USER_HOME),
						IREPORT_PROP_FILE);
				Properties iReportProperties = SDKUtil.loadProperties(devPropFileName);
				String iReportString = iReportProperties.getProperty(SDKConstants.PREF_IREPORT_PATH, "");
				showIRport = iReportString.isEmpty();
			}
			if (showOpenOffice)
			{
				String devPropFileName = String.format("%s%s", 
						System.getProperty(SDKConstants.USER_HOME),
						OPENOFFICE_PROP_FILE);
				Properties openOfficeProperties = SDKUtil.loadProperties(devPropFileName);
				String openOfficeString = openOfficeProperties.getProperty(SDKConstants.PREF_OPENOFFICE_PATH, "");
				showOpenOffice = openOfficeString.isEmpty();
			}
			// The wizard asks only for the values that are still missing.
			showWizard = showAuthor || showOpenOffice || showIRport;

			if (showWizard)
			{
				// Common properties not found, prompt for them
				CommonPropertiesWizard wizard = new CommonPropertiesWizard(showAuthor, showIRport, showOpenOffice);
				WizardDialog dialog = new WizardDialog(shell, wizard);
				dialog.setHelpAvailable(false);
				dialog.create();
				int dialogRc = dialog.open();
				// Any result other than OK, such as cancel or closing the dialog, reports failure.
				if (dialogRc != Window.OK)
					return false;
			}
		}
		return true;
	}
}
