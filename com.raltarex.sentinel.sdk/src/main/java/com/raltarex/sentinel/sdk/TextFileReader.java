package com.raltarex.sentinel.sdk;

import com.raltarex.sentinel.sdk.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses a text file 
 */
public class TextFileReader {

	protected String FileName = null;
	/**
	 * The count keeps growing across repeated getLines calls on the same instance.
	 */
	private int totalLines = 0;

	public TextFileReader(String FName) {
		FileName = FName;
		
	}

	
	public int getTotalLines()
	{
		return totalLines;
	}

	public List<String> getLines() {
		File fileobj = new File(FileName);

		
		ArrayList<String> packages = new ArrayList<String>();
		// When reading fails partway, the lines read so far are still returned. The reader is
		// closed either way.
		try (BufferedReader in = new BufferedReader(new FileReader(fileobj.getAbsolutePath()))) {

			
			String s;
			s = in.readLine();
			while (s != null) {
				totalLines++;
				// Each line is trimmed, so leading and trailing whitespace is lost and blank lines
				// become empty strings.
				packages.add(s.trim());
				s = in.readLine();
			}
		} catch (IOException ex) {
			Log.error(ex.toString());
		}
		return packages;
	}

}
