/*
 * Collects the columns for a new table and renders a CREATE TABLE IF NOT EXISTS statement. Every
 * definition starts with an _id column that is an auto-incrementing integer primary key, and added
 * fields follow in call order. For table vatrates with Code INTEGER the result is "Create table if
 * not exists vatrates( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,  Code INTEGER)".
 */
package com.evtator.oncall.database.databasestructure;

import com.evtator.oncall.database.databasestructure.MBSField.FieldType;

import java.util.ArrayList;

public class MBSTableDefinition {

    private String _strTableName;
    private ArrayList<MBSField> _fields;

    public MBSTableDefinition(String strTableName) {
        _strTableName = strTableName;

        // _id goes first so every table built here has it as key; its unique flag is not emitted
        // because AUTOINCREMENT takes that slot.
        MBSField mbsFirst = new MBSField("_id", FieldType.INTEGER, 0, true, true, true, true);

        _fields = new ArrayList<MBSField>();
        _fields.add(mbsFirst);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Use this if the field is not of variable size (ie not varchar or nvarchar)
     */
    public void addField(String strFieldName, FieldType fieldType) {
        MBSField field = new MBSField(strFieldName, fieldType);

        _fields.add(field);
    }

    /**
     * Use this if field is of a variable size (ie varchar or nvarchar)
     */
    public void addField(String strFieldName, FieldType fieldType, int iMaxLength) {
        MBSField field = new MBSField(strFieldName, fieldType, iMaxLength);

        _fields.add(field);
    }

    public String toSQLString() {
        String strSQL = "Create table if not exists " + _strTableName + "(";

        strSQL += generateFieldList();

        strSQL += ")";

        return strSQL;
    }

    private String generateFieldList() {
        StringBuilder strSQL = new StringBuilder();

        boolean bFirst = true;
        for (int iSearch = 0; iSearch < _fields.size(); ++iSearch) {
            if (bFirst == false) {
                strSQL.append(", ");
            } else {
                bFirst = false;
            }

            MBSField field = _fields.get(iSearch);
            // Each field is prefixed with a space, which together with the ", " separator gives
            // two spaces between columns; SQLite ignores the extra whitespace.
            strSQL.append(" " + field.getName() + " " + field.generateDefinitionString());
        }

        return strSQL.toString();
    }

    public String getTableName() {
        return _strTableName;
    }
}
