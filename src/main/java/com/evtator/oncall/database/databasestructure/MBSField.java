/*
 * Describes one SQLite column and renders its type and constraints as the text that follows the
 * column name in a table or column definition. Name and type are fixed at construction. Length,
 * key, null, autoincrement, unique and default settings come from a constructor or the setters.
 * generateDefinitionString reads them afresh on each call, so setters must run before it.
 */
package com.evtator.oncall.database.databasestructure;

import java.security.InvalidParameterException;

public class MBSField {

    public static enum FieldType {
        INTEGER, FLOAT, REAL, NUMERIC, BOOLEAN, TIME, DATE, TIMESTAMP, VARCHAR, NVARCHAR, TEXT, BLOB,
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////
    private final String _strName;
    private final FieldType _fieldType;
    /**
     * Zero means no length; only VARCHAR and NVARCHAR use it.
     */
    private int _maxLength = 0;
    private boolean _bPrimaryKey = false;
    private boolean _bNotNull = false;
    private boolean _bAutoIncrement = false;
    private boolean _bUnique = false;
    /**
     * Empty means no DEFAULT clause is written, so an empty string cannot itself be set as a
     * default.
     */
    private String _strDefault = "";

    // ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Use this constructor if the field is not of variable size (ie not varchar or nvarchar)
     */
    public MBSField(String strName, FieldType fieldType) {
        _strName = strName;
        _fieldType = fieldType;
    }

    /**
     * Use this constructor if field is of a variable size (ie varchar or nvarchar)
     */
    public MBSField(String strName, FieldType fieldType, int maxLength) {
        _strName = strName;
        _fieldType = fieldType;
        _maxLength = maxLength;
    }

    /**
     * This constructor assumes the default is empty
     */
    public MBSField(String strName, FieldType fieldType, int maxLength, boolean bPrimaryKey, boolean bNotNull, boolean bAutoIncrement, boolean bUnique) {
        _strName = strName;
        _fieldType = fieldType;
        _maxLength = maxLength;
        _bPrimaryKey = bPrimaryKey;
        _bNotNull = bNotNull;
        _bAutoIncrement = bAutoIncrement;
        _bUnique = bUnique;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////
    public void setMaxLength(int maxLength) {
        _maxLength = maxLength;
    }

    public void setPrimaryKey(boolean bPrimaryKey) {
        _bPrimaryKey = bPrimaryKey;
    }

    public void setUnique(boolean bUnique) {
        _bUnique = bUnique;
    }

    public void setAutoIncrememnt(boolean bAutoIncrement) {
        _bAutoIncrement = bAutoIncrement;
    }

    public void setNotNull(boolean bNotNull) {
        _bNotNull = bNotNull;
    }

    public void setDefaultValue(String strDefault) {
        _strDefault = strDefault;
    }

    public void setDefaultValue(long lValue) {
        _strDefault = Long.toString(lValue);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * This generates the SQL to build this field - something like "INTEGER DEFAULT 'xx' PRIMARY KEY".
     */
    public String generateDefinitionString() {
        // Clauses appear in a fixed order: type, DEFAULT, NOT NULL, PRIMARY KEY, then
        // AUTOINCREMENT or UNIQUE. The _id field from MBSTableDefinition has all four flags set
        // and gives "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT".
        StringBuilder strSQL = new StringBuilder();

        // Field Type
        strSQL.append(getFieldTypeString());

        if (_strDefault.equals("") == false) {
            // The default is wrapped in single quotes as given, so 300 becomes DEFAULT '300' even
            // for an INTEGER column.
            strSQL.append(" DEFAULT '" + _strDefault + "'");
        }

        if (_bNotNull)
            strSQL.append(" NOT NULL");

        if (_bPrimaryKey)
            strSQL.append(" PRIMARY KEY");

        // AUTOINCREMENT is written only for INTEGER; when it is, UNIQUE is dropped even if set, so
        // UNIQUE appears only on fields without integer autoincrement.
        if (_fieldType == FieldType.INTEGER && _bAutoIncrement) {
            strSQL.append(" AUTOINCREMENT");
        } else if (_bUnique) {
            strSQL.append(" UNIQUE");
        }

        return strSQL.toString();
    }

    private String getFieldTypeString() {
        String strFieldType = "";

        switch (_fieldType) {
            case INTEGER:
                strFieldType = "INTEGER";
                break;
            case FLOAT:
                strFieldType = "FLOAT";
                break;
            case REAL:
                strFieldType = "REAL";
                break;
            case NUMERIC:
                strFieldType = "NUMERIC";
                break;
            case BOOLEAN:
                strFieldType = "BOOLEAN";
                break;
            case TIME:
                strFieldType = "TIME";
                break;
            case DATE:
                strFieldType = "DATE";
                break;
            case TIMESTAMP:
                strFieldType = "TIMESTAMP";
                break;
            case VARCHAR:
                strFieldType = "VARCHAR";
                // maxLength 50 gives "VARCHAR(50)"; zero or a negative length leaves plain
                // "VARCHAR".
                if (_maxLength > 0)
                    strFieldType = "VARCHAR(" + Integer.toString(_maxLength) + ")";
                break;
            case NVARCHAR:
                strFieldType = "NVARCHAR";
                if (_maxLength > 0)
                    strFieldType = "NVARCHAR(" + Integer.toString(_maxLength) + ")";
                break;
            case TEXT:
                strFieldType = "TEXT";
                break;
            case BLOB:
                strFieldType = "BLOB";
                break;

            // Every enum value has its own case above, so this branch is reached only if a value
            // is added to FieldType without a matching case.
            default:
                throw new InvalidParameterException("Unhandled FieldTypes [" + _fieldType.toString() + "] in MBSFieldType.toString()");
        }

        return strFieldType;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////
    public String getName() {
        return _strName;
    }
}
