/*
 * Lists the comparison operators a filter can use, maps each to its SQL text and label resource,
 * and tells which operators fit a given column type.
 */
package de.elvaza.database;

import de.elvaza.R;

public enum SqlOperator {
    greaterThan, lessThan, equals, notEqual, like, notLike, isNull, isNotNull;

    public static String toOperatorSql (SqlOperator sqlOperator) {
        String operatorSql = null;
        switch (sqlOperator) {
            case greaterThan:
                // Every operator text carries a space on each side, so it can be concatenated
                // straight between a column name and an operand.
                operatorSql = " > ";
                break;
            case lessThan:
                operatorSql = " < ";
                break;
            case equals:
                operatorSql = " = ";
                break;
            case notEqual:
                operatorSql = " != ";
                break;
            case like:
                operatorSql = " LIKE ";
                break;
            case notLike:
                operatorSql = " NOT LIKE ";
                break;
            case isNull:
                // The two null tests take no operand; their text completes the comparison by
                // itself.
                operatorSql = " IS NULL ";
                break;
            case isNotNull:
                operatorSql = " IS NOT NULL ";
                break;
        }
        return operatorSql;
    }

    /**
     * Returns a fresh array per call listing the operators offered for a column type; a null type
     * throws NullPointerException from the switch.
     */
    public static SqlOperator[] operatorsFor(ColumnType columnType) {
        SqlOperator[] operators = null;
        switch (columnType) {
            case integer:
            case real:
            case timestamp:
                // Numbers and timestamps get ordering comparisons but no pattern matching.
                operators = new SqlOperator[] {equals, notEqual, greaterThan, lessThan, isNull, isNotNull};
                break;
            case text:
                operators = new SqlOperator[] {like, notLike, equals, notEqual, isNull, isNotNull};
                break;
            case bool:
                // A bool column offers only equality against its stored flag value.
                operators = new SqlOperator[] {equals};
                break;
            case image:
                // An image column can only be tested for whether a value is present.
                operators = new SqlOperator[] {isNull, isNotNull};
                break;
        }
        return operators;
    }
    
    public static int getLabelResId(SqlOperator sqlOperator) {
    	int labelId = 0;
        switch (sqlOperator) {
            case greaterThan:
                labelId = R.string.sqloperator_greater_than;
                break;
            case lessThan:
            	labelId = R.string.sqloperator_less_than;
                break;
            case equals:
            	labelId = R.string.sqloperator_equals;
                break;
            case notEqual:
            	labelId = R.string.sqloperator_not_equal;
                break;
            case like:
            	labelId = R.string.sqloperator_like;
                break;
            case notLike:
                labelId = R.string.sqloperator_not_like;
                break;
            case isNull:
                labelId = R.string.sqloperator_is_null;
                break;
            case isNotNull:
                labelId = R.string.sqloperator_is_not_null;
                break;
        }
        return labelId;
    }
}
