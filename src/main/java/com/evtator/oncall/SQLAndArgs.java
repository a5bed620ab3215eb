/*
 * Accumulates SQL selection clauses together with their bound arguments for a query.
 */
package com.evtator.oncall;

import java.util.ArrayList;

class SQLAndArgs {
    private final StringBuilder _sbSQL;
    private final ArrayList<String> _lstArgs;

    public SQLAndArgs() {
        _sbSQL = new StringBuilder();
        _lstArgs = new ArrayList<>();
    }

    /**
     * Each call adds one clause and one argument in step. For example, ("a = ?","1") then ("b =
     * ?","2") gives "(a = ?) and (b = ?)" with args ["1","2"]; with no calls, getSQL returns null.
     */
    public void addSQLAndArg(String testSql, String testArg) {
        addSQL(testSql);
        addArg(testArg);
    }

    private void addSQL(String testSql) {
        if (_sbSQL.length() > 0) {
            _sbSQL.append(" and ");
        }
        _sbSQL.append("(").append(testSql).append(")");
    }

    private void addArg(String testArg) {
        _lstArgs.add(testArg);
    }

    public String getSQL() {
        if (_sbSQL.length() == 0) {
            return null;
        } else {
            return _sbSQL.toString();
        }
    }

    public String[] getArgs() {
        return _lstArgs.toArray(new String[_lstArgs.size()]);
    }
}
