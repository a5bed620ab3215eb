/*
 * Builds a CREATE INDEX statement for one table from an ordered list of fields with sort
 * directions. putField adds fields and clears the cached name and field list, and toSQLString and
 * getIndexName rebuild them on demand. For table JobUpdates, unique, with JobID ascending,
 * toSQLString gives "CREATE UNIQUE INDEX IF NOT EXISTS [IDX_JOBUPDATES_JobID] ON
 * [JobUpdates]([JobID] ASC)".
 */
package com.evtator.oncall.database.databasestructure;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MBSIndexDefinition {

    public static enum IndexOrder {
        ASCENDING, DESCENDING
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    private String _strIndexName = null;
    private String _strIndexFieldList = null;

    private final String _strTableName;
    private final boolean _bUnique;
    /**
     * Maps field name to "ASC" or "DESC"; LinkedHashMap keeps insertion order, which fixes the
     * column order in both the index and its name.
     */
    private LinkedHashMap<String, String> _lstFields;

    // //////////////////////////////////////////////////////////////////////////////////////////////
    public MBSIndexDefinition(String strTableName, boolean bUnique) {
        _strTableName = strTableName;
        _bUnique = bUnique;
        _lstFields = new LinkedHashMap<String, String>();
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    public void putField(String strFieldName, IndexOrder order) {
        _strIndexName = null;
        _strIndexFieldList = null;

        // check that not already in there - remove if so
        if (_lstFields.containsKey(strFieldName))
            _lstFields.remove(strFieldName);

        String strOrder = "";
        if (order == IndexOrder.ASCENDING)
            strOrder = "ASC";
        else
            strOrder = "DESC";

        _lstFields.put(strFieldName, strOrder);
    }

    public String toSQLString() {
        if (_strIndexName == null || _strIndexFieldList == null)
            generateIndexNameAndFieldList();

        StringBuilder strSQL = new StringBuilder();
        strSQL.append("CREATE ");

        if (_bUnique)
            strSQL.append("UNIQUE ");

        // IF NOT EXISTS makes a repeated statement do nothing when an index of that name already
        // exists.
        strSQL.append("INDEX IF NOT EXISTS [" + _strIndexName + "] ");
        strSQL.append("ON [" + _strTableName + "]");
        strSQL.append("(" + _strIndexFieldList + ")");

        return strSQL.toString();
    }

    private void generateIndexNameAndFieldList() {
        StringBuilder strIndexName = new StringBuilder();
        // Field names are appended with no separator, so fields A and B on table t give IDX_T_AB;
        // only the table part is upper-cased.
        strIndexName.append("IDX_" + _strTableName.toUpperCase() + "_");

        StringBuilder strFieldNames = new StringBuilder();

        boolean bFirst = true;
        Set<Map.Entry<String, String>> fields = _lstFields.entrySet();
        for (Map.Entry<String, String> entry : fields) {
            if (bFirst == false) {
                strFieldNames.append(", ");
            } else {
                bFirst = false;
            }

            strIndexName.append(entry.getKey());

            strFieldNames.append("[" + entry.getKey() + "] " + entry.getValue());
        }

        _strIndexName = strIndexName.toString();
        _strIndexFieldList = strFieldNames.toString();
    }

    public String getIndexName() {
        if (_strIndexName == null)
            generateIndexNameAndFieldList();

        return _strIndexName;
    }
}
