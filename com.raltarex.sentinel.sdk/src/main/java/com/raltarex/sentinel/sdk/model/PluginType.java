/*
 * Enumerates the five plug-in kinds, each with a fixed int value and a display name. It maps
 * between them by name and by int, and from a kind to its project nature ID. The int constants
 * repeat each kind's value so they can serve as case labels in get and getNature.
 */
package com.raltarex.sentinel.sdk.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum PluginType
{
	 REPORT(0, "Report"),
	 ACTION(1, "Action"),
	 COLLECTOR(2, "Collector"),
	 SOLUTION(3, "Solution"),
	 RDD(4, "RDD");
	
	public static final int REPORT_VALUE = 0;
	public static final int ACTION_VALUE = 1;
	public static final int COLLECTOR_VALUE = 2;
	public static final int SOLUTION_VALUE = 3;
	public static final int RDD_VALUE = 4;

	/**
	 * Listed in value order 0 to 4, which VALUES relies on for index matching.
	 */
	private static final PluginType[] VALUES_ARRAY = new PluginType[]
	                                                                 {
		REPORT,
		ACTION,
		COLLECTOR,
		SOLUTION,
		RDD
	};

	/**
	 * Returns a read-only immutable <code>List</code>
	 * of all the known <code>PluginType</code> instances.  The list's contents
	 * are matched by index to the integer values of these instances.
	 */
	public static final List<PluginType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * An exact, case-sensitive match on the display name: "Action" gives ACTION, but "action"
	 * gives null.
	 */
	public static PluginType getByName(String name)
	{
		for (int i=0; i < VALUES_ARRAY.length; i++)
	      {
	         PluginType result = VALUES_ARRAY[i];
	         if (result.getName().equals(name))
	         {
	            return result;
	         }
	      }
	      return null;
	}

	/**
	 * Any value outside 0 to 4 returns null.
	 */
	public static PluginType get(int value)
	{
		switch (value)
	      {
	         case REPORT_VALUE: return REPORT;
	         case ACTION_VALUE: return ACTION;
	         case COLLECTOR_VALUE: return COLLECTOR;
	         case SOLUTION_VALUE: return SOLUTION;
	         case RDD_VALUE: return RDD;
	         
	      }
	      return null;
	}
	
	private final int value;
	private final String name;
	
	private PluginType(int value, String name)
	{
		this.value = value;
		this.name = name;
	}

	public int getValue()
	{
		return this.value;
	}
	public String getName()
	{
		return this.name;
	}
	/**
	 * A new kind needs a case here and in get, or both return null for it.
	 */
	public String getNature()
	{
		switch (value)
	      {
	         case REPORT_VALUE: return "com.raltarex.sentinel.sdk.SentinelReportProjectNature";
	         case ACTION_VALUE: return "com.raltarex.sentinel.sdk.SentinelActionProjectNature";
	         case COLLECTOR_VALUE: return "com.raltarex.sentinel.sdk.SentinelCollectorProjectNature";
	         case SOLUTION_VALUE: return "com.raltarex.sentinel.sdk.SentinelSolutionProjectNature";
	         case RDD_VALUE: return "com.raltarex.sentinel.sdk.SentinelRDDProjectNature";
	         	         
	      }
	      return null;
	}
	
	
}
