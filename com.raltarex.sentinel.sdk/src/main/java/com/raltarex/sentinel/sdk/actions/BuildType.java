/*
 * Enumerates the Ant build operations the SDK actions can run, each with a fixed integer code and
 * a declared target name. The declared name is a key: getTarget and getParameters pass it to
 * ScriptProperties under the build section, so the target actually sent to Ant comes from those
 * properties. The integer code drives the switch lookups in get and getTitle, and getByTarget
 * finds a type from a resolved target name.
 */
package com.raltarex.sentinel.sdk.actions;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.sdkscriptsproperties.ScriptProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public enum BuildType {
	// The names below are the main targets of the ANT build script
	NEW_PLUGIN(0, ""), //$NON-NLS-1$
	RELEASE(1, "buildRelease"), //$NON-NLS-1$
	TEST(2, "buildTest"), //$NON-NLS-1$
	EDIT_REPORT(3, "editReport"), //$NON-NLS-1$
	CREATE_CONNECTION(4, "createLuceneConnection"), //$NON-NLS-1$
	CONVERT_2011(5, "convertTo2011.1"), //$NON-NLS-1$
	EDIT_COLLECTOR_PACK(6, "editCollectorPack"), //$NON-NLS-1$
	CREATE_SOLUTION_PACK_STUB(7, "createSolutionPackStub"), //$NON-NLS-1$
	EXTRACT_JASPER_PARAMETERS(8, "extractJasperParameters"), //$NON-NLS-1$
	SOLUTION_PACK_PLACEHOLDER(9, "solutionPackPlaceholder"), //$NON-NLS-1$
	EDIT_SOLUTION_PACK(10, "editSolutionPack"), //$NON-NLS-1$
	SUBMIT_FOR_CERT(11, "submitForCertification"), //$NON-NLS-1$
	CONVERT_SOLUTION_PACK(12, "convertSolutionPack"); //$NON-NLS-1$

	/**
	 * These codes match the constructor values, so get(getValue()) returns the same kind.
	 * getTitle treats RELEASE and TEST as the same title.
	 */
	protected static final int NEW_PLUGIN_TYPE = 0;
	/**
	 * The codes equal each constant's declaration position, 0 through 12, so they also match
	 * ordinal().
	 */
	protected static final int TEST_BUILD_TYPE = 2;
	protected static final int REL_BUILD_TYPE = 1;
	protected static final int EDIT_REPORT_TYPE = 3;
	protected static final int CREATE_CONNECTION_TYPE = 4;
	protected static final int CONVERT_2011_TYPE = 5;
	protected static final int EDIT_COLLECTOR_PACK_TYPE = 6;
	protected static final int CREATE_SOLUTION_PACK_STUB_TYPE = 7;
	protected static final int EXTRACT_JASPER_PARAMETERS_TYPE = 8;
	protected static final int SOLUTION_PACK_PLACEHOLDER_TYPE = 9;
	protected static final int EDIT_SOLUTION_PACK_TYPE = 10;
	protected static final int SUBMIT_FOR_CERT_TYPE = 11;
	protected static final int CONVERT_SOLUTION_PACK_TYPE = 12;

	/**
	 * Same order as the declarations; getByTarget scans it front to back, so the earliest type
	 * wins if two resolved targets are equal.
	 */
	private static final BuildType[] VALUES_ARRAY = new BuildType[] {
			NEW_PLUGIN, RELEASE, TEST, EDIT_REPORT, CREATE_CONNECTION,
			CONVERT_2011, EDIT_COLLECTOR_PACK, CREATE_SOLUTION_PACK_STUB,
			EXTRACT_JASPER_PARAMETERS, SOLUTION_PACK_PLACEHOLDER,
			EDIT_SOLUTION_PACK, SUBMIT_FOR_CERT, CONVERT_SOLUTION_PACK, };

	/**
	 * Read-only view over the array; set or add on it throws UnsupportedOperationException.
	 */
	public static final List<BuildType> VALUES = Collections
			.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Compares against resolved targets, so it needs the ScriptProperties name rather than the
	 * declared one; an unmatched target returns null.
	 */
	public static BuildType getByTarget(String target) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			BuildType result = VALUES_ARRAY[i];
			if (result.getTarget().equals(target)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Any code outside 0 to 12 returns null, so callers must check the result before use.
	 */
	public static BuildType get(int value) {
		switch (value) {
		case NEW_PLUGIN_TYPE:
			return NEW_PLUGIN;
		case TEST_BUILD_TYPE:
			return TEST;
		case REL_BUILD_TYPE:
			return RELEASE;
		case EDIT_REPORT_TYPE:
			return EDIT_REPORT;
		case CREATE_CONNECTION_TYPE:
			return CREATE_CONNECTION;
		case CONVERT_2011_TYPE:
			return CONVERT_2011;
		case EDIT_COLLECTOR_PACK_TYPE:
			return EDIT_COLLECTOR_PACK;
		case CREATE_SOLUTION_PACK_STUB_TYPE:
			return CREATE_SOLUTION_PACK_STUB;
		case EXTRACT_JASPER_PARAMETERS_TYPE:
			return EXTRACT_JASPER_PARAMETERS;
		case SOLUTION_PACK_PLACEHOLDER_TYPE:
			return SOLUTION_PACK_PLACEHOLDER;
		case EDIT_SOLUTION_PACK_TYPE:
			return EDIT_SOLUTION_PACK;
		case SUBMIT_FOR_CERT_TYPE:
			return SUBMIT_FOR_CERT;
		case CONVERT_SOLUTION_PACK_TYPE:
			return CONVERT_SOLUTION_PACK;
		default:
			return null;
		}
	}

	private final int value;
	private final String target;

	private BuildType(int value, String target) {
		this.value = value;
		this.target = target;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Looked up through ScriptProperties on every call rather than returning the declared name.
	 */
	public String getTarget() {
		return ScriptProperties.getTarget("build",target);//$NON-NLS-1$
	}

	/**
	 * The default branch is never reached by a declared constant, since every code from 0 to 12
	 * has a case.
	 */
	public String getTitle() {
		switch (value) {
		case NEW_PLUGIN_TYPE:
			return Messages.Title_NewPlugin;
		case REL_BUILD_TYPE:
			return Messages.Title_Build_Plugin;
		case TEST_BUILD_TYPE:
			return Messages.Title_Build_Plugin;
		case EDIT_REPORT_TYPE:
			return Messages.Title_EditReport;
		case CREATE_CONNECTION_TYPE:
			return Messages.CreateLuceneConnection_Title;
		case CONVERT_2011_TYPE:
			return Messages.Title_Convert2011;
		case EDIT_COLLECTOR_PACK_TYPE:
			return Messages.Title_EditCollectorPack;
		case CREATE_SOLUTION_PACK_STUB_TYPE:
			return Messages.Title_CreateSolutionPackStub;
		case EXTRACT_JASPER_PARAMETERS_TYPE:
			return Messages.Title_ExtractJasperParameters;
		case SOLUTION_PACK_PLACEHOLDER_TYPE:
			return Messages.Title_SolutionPackPlaceholder;
		case EDIT_SOLUTION_PACK_TYPE:
			return Messages.Title_EditSolutionPack;
		case SUBMIT_FOR_CERT_TYPE:
			return Messages.Title_SubmitForCertification;
		case CONVERT_SOLUTION_PACK_TYPE:
			return Messages.Title_ConvertSolutionPack;
		default:
			return ""; //$NON-NLS-1$
		}
	}
	
	/**
	 * Uses the declared name, not the resolved target, as the ScriptProperties key;
	 * BuildReleaseAction reads the same map directly with the literal release name.
	 */
	public Map<String, String> getParameters() {
		return ScriptProperties.getParameters("build", target);//$NON-NLS-1$
	}
}
