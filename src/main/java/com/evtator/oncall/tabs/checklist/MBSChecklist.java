/*
 * Converts the one-letter checklist type codes used in the data into ChecklistTypes values.
 */
package com.evtator.oncall.tabs.checklist;

import java.security.InvalidParameterException;

public class MBSChecklist
{
    private static final String SYSTEM_VAL              = "S";
    private static final String EQUIPMENT_VAL           = "E";
    private static final String RISK_ASSESSMENT_VAL     = "R";

    public enum ChecklistTypes
	{
        ctSystem,
        ctEquipment,
        ctRiskAssessment
	}
	
	/**
	 * The match ignores case: "S", "s" or an empty string give ctSystem, "E" gives ctEquipment and
	 * "R" gives ctRiskAssessment. Any other code, e.g. "X", throws InvalidParameterException
	 * rather than falling back to a default.
	 */
	public static ChecklistTypes stringToChecklistType(String strChecklistType)
	{
        ChecklistTypes theType = ChecklistTypes.ctSystem;

        if (strChecklistType.equalsIgnoreCase(SYSTEM_VAL) || strChecklistType.equals(""))
        {
            theType = ChecklistTypes.ctSystem;
        }
        else if (strChecklistType.equalsIgnoreCase(EQUIPMENT_VAL))
        {
            theType = ChecklistTypes.ctEquipment;
        }
        else if (strChecklistType.equalsIgnoreCase(RISK_ASSESSMENT_VAL))
        {
            theType = ChecklistTypes.ctRiskAssessment;
        }
        else
        {
            throw new InvalidParameterException("Unknown Checklist Type [" + strChecklistType + "] in stringToChecklistType");
        }

		return theType;
	}
}
