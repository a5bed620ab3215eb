package com.evtator.oncall.database.databasestructure;

import com.evtator.oncall.database.databasestructure.MBSField.FieldType;

import java.util.ArrayList;

/**
 * Collects a table definition and its indexes so they are created together.
 */
public class MBSNewTable {

    // //////////////////////////////////////////////////////////////////////////////////////////////
    private final String _strTableName;
    private MBSTableDefinition _tableDefinition;
    private ArrayList<MBSIndexDefinition> _lstIndex;

    // //////////////////////////////////////////////////////////////////////////////////////////////
    public MBSNewTable(String strTableName) {

        _strTableName = strTableName;
        // The definition always starts with the _id column.
        _tableDefinition = new MBSTableDefinition(_strTableName);
        _lstIndex = new ArrayList<MBSIndexDefinition>();
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Adds a non variable length field
     */
    public void addTableField(String strFieldName, FieldType fieldType) {
        _tableDefinition.addField(strFieldName, fieldType);
    }

    /**
     * Adds a variable length field
     */
    public void addTableField(String strFieldName, FieldType fieldType, int iMaxLength) {
        _tableDefinition.addField(strFieldName, fieldType, iMaxLength);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * This returns the 'index' object. The caller would want to call "index.putField" to add a field
     * to an index. Then the caller may call it again for another index if required.
     */
    public MBSIndexDefinition addIndex(boolean bIsUnique) {
        // The same object is kept in the list, so putField calls made after this still reach
        // createTable.
        MBSIndexDefinition index = new MBSIndexDefinition(_strTableName, bIsUnique);
        _lstIndex.add(index);

        return index;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    public boolean createTable(MBSDBStructure dbStructure) {
        // The table is created first because its indexes need it. Index creation stops at the
        // first failure and returns false; anything already created stays.
        boolean bSuccess = dbStructure.createTable(_tableDefinition);

        int iSearch = 0;
        while (bSuccess && iSearch < _lstIndex.size()) {

            bSuccess = dbStructure.createIndex(_lstIndex.get(iSearch));

            ++iSearch;
        }

        return bSuccess;
    }

}
