package com.evtator.oncall.workflow;

/**
 * Codes shared with the workflow JSON: node types read from a node's "type", and sub-task states
 * written as an action's "subtask_state".
 */
public class WorkflowCore
{
    /**
     * Only the types the runner treats differently have their own constant; every other code,
     * such as 6 for the plain start and end steps of WorkflowRunnerPage's workflow, reads as
     * ntNone.
     */
    public enum NodeType
    {
        ntNone(0),
        ntCheckList(1),
        ntSubTask(2),
        ntSubTasknTimes(3);

        private final int _iValue;

        NodeType(int iValue)
        {
            _iValue = iValue;
        }

        public static NodeType GetValue(int iValue)
        {
            for (NodeType nodeType : values())
            {
                if (nodeType._iValue == iValue)
                {
                    return nodeType;
                }
            }

            return ntNone;
        }
    }

    public enum SubTaskState
    {
        stsNoChange(0),
        stsDrillDown(1),
        stsDrillOut(2),
        stsLoopStart(3),
        stsLoopEnd(4);

        private final int _iValue;

        SubTaskState(int iValue)
        {
            _iValue = iValue;
        }

        public int getValue()
        {
            return _iValue;
        }
    }
}
