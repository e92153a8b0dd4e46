/*
 * Represents one filter on a table column as a column, an operator, a text value and an enabled
 * switch. It turns lists of these into an SQL WHERE clause, a compact string for storage, and a
 * localized label. buildWhereClause ANDs the toSqlCondition output of enabled conditions only, so
 * disabling a condition drops it from the query without removing it from the list. serializeList
 * and deserializeList form a round trip. Deserializing needs a map from column name to ColumnSpec,
 * because only the name is stored, and conditions whose column is not found there are skipped.
 */
package de.elvaza.database.model;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import de.elvaza.R;
import de.elvaza.database.BoolFlags;
import de.elvaza.database.ColumnType;
import de.elvaza.database.SqlOperator;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {
    public ColumnSpec column;
    public SqlOperator operator;
    public String value;
    public boolean enabled;

    public FilterCondition(ColumnSpec column, SqlOperator operator, String value, boolean enabled) {
        this.column = column;
        this.operator = operator;
        this.value = value;
        this.enabled = enabled;
    }

    /**
     * Returns null, not an empty string, when the list is null or empty or has no enabled
     * condition; enabled A and B with a disabled C between them give "A AND B".
     */
    public static String buildWhereClause(ArrayList<FilterCondition> conditions) {
        String whereClause = null;

        if (conditions != null && conditions.size() > 0) {
            StringBuilder conditionsSql = new StringBuilder();

            for (FilterCondition condition : conditions) {
                if (condition.enabled) {
                    // The builder is empty only before the first appended condition, so the
                    // separator goes between conditions and never in front.
                    if (!"".equals(conditionsSql.toString())) {
                        conditionsSql.append(" AND ");
                    }
                    conditionsSql.append(condition.toSqlCondition());
                }
            }

            if (!"".equals(conditionsSql.toString())) {
                whereClause= conditionsSql.toString();
            }
        }
        return whereClause;
    }

    /**
     * Conditions are joined with "#" and their fields with ";"; serialize escapes both in a value,
     * and "%" as well, as "%23", "%3B" and "%25".
     */
    public static String serializeList(List<FilterCondition> filterConditionList) {
        String serializedConditions = null;

        if (filterConditionList != null) {
            ArrayList<String> serializedConditionList = new ArrayList<>();
            for (FilterCondition condition : filterConditionList) {
                serializedConditionList.add(condition.serialize());
            }
            // An empty list yields an empty string, while a null list yields null.
            serializedConditions = TextUtils.join("#", serializedConditionList.toArray(new String[serializedConditionList.size()]));
        }
        return serializedConditions;
    }

    public static ArrayList<FilterCondition> deserializeList(String serializedConditions, java.util.HashMap<String, ColumnSpec> availableColumns) {
        ArrayList<FilterCondition> deserializedConditions = null;

        // A null or empty string, or a missing column map, returns null.
        if (!TextUtils.isEmpty(serializedConditions) && availableColumns != null) {
            deserializedConditions = new ArrayList<>();

            String[] serializedConditionList = TextUtils.split(serializedConditions, "#");

            for (String serializedCondition : serializedConditionList) {
                String[] conditionValues = TextUtils.split(serializedCondition, ";");
                // The fields are the enabled flag, the column name, the operator name and an
                // optional value; a condition serialized with a null value has only three fields.
                boolean enabled = Boolean.parseBoolean(conditionValues[0]);

                ColumnSpec condColumn = availableColumns.get(conditionValues[1]);
                SqlOperator condOperator = SqlOperator.valueOf(conditionValues[2]);
                // Unescaping runs in the reverse order of serialize, with %25 last, so an escaped
                // percent is not read as part of another escape: the value "a%23" is stored as
                // "a%2523" and reads back as "a%23".
                String condValue = (conditionValues.length == 3 ? null : conditionValues[3]
                        .replace("%3B", ";").replace("%23", "#").replace("%25", "%"));
                if (condColumn != null) {
                    deserializedConditions.add(new FilterCondition(condColumn, condOperator, condValue, enabled));
                }
            }
            // If every condition referred to an unknown column, the result is null rather than an
            // empty list.
            if (deserializedConditions.size() == 0) {
                deserializedConditions = null;
            }
        }
        return deserializedConditions;
    }

    /**
     * A null list is ignored.
     */
    public static void setAllEnabled(List<FilterCondition> filterConditionList, boolean enabled) {
        if (filterConditionList != null) {
            for (FilterCondition condition : filterConditionList) {
                condition.enabled = enabled;
            }
        }
    }

    /**
     * Only enabled conditions are counted; a null list counts as zero.
     */
    public static int countEnabled(List<FilterCondition> filterConditionList) {
        int count = 0;
        if (filterConditionList != null) {
            for (FilterCondition condition : filterConditionList) {
                if (condition.enabled) {
                    count++;
                }
            }
        }
        return count;
    }

    public String toSqlCondition() {
        String escapedValue = this.value;

        if (!TextUtils.isEmpty(this.value)) {
            // implicitly assume a "%" wildcard if like is supposed to be used
            if (this.operator == SqlOperator.like || this.operator == SqlOperator.notLike) {
                escapedValue = "%" + this.value + "%";
            }
        }
        // With an empty or null value, only the column name and the operator text are emitted, and
        // no separator is added here; otherwise sqlEscapeString single-quotes the value. For
        // example, column genre with operator like and value rpg ends in '%rpg%' after the
        // operator text.
        return this.column.name + SqlOperator.toOperatorSql(this.operator) + (TextUtils.isEmpty(this.value) ? "" : DatabaseUtils.sqlEscapeString(escapedValue));
    }

    public String toDisplayString(Context context) {
        StringBuilder displayString = new StringBuilder();
        String escapedValue;

        // Bool columns show the localized yes or no text; any value other than "1", null included,
        // shows as no.
        if (this.column != null && this.column.type == ColumnType.bool) {
            if (BoolFlags.fromDbFlag(this.value)) {
                escapedValue = context.getString(R.string.sqlite_boolean_yes);
            }
            else {
                escapedValue = context.getString(R.string.sqlite_boolean_no);
            }
        }
        else {
            // Other values are wrapped in double quotes; a null value contributes nothing, as does
            // a null column label or a null operator.
            escapedValue = this.value == null ? null : "\"" + this.value + "\"";
        }

        // Label Genre with value rpg gives "Genre", then the operator's label, then "rpg"; each
        // part except the value ends in a space.
        return displayString.append(this.column == null || this.column.label == null ? "" : "\"" + this.column.label + "\" ").append(this.operator == null ? "" : context.getString(SqlOperator.getLabelResId(this.operator)) + " ").append(escapedValue == null ? "" : escapedValue).toString();
    }

    public String serialize() {
        String serializedCondition;

        // A null value leaves out the fourth field entirely, and deserializeList reads that back
        // as null.
        if (this.value == null) {
            serializedCondition = TextUtils.join(";", new String[]{
                    Boolean.toString(this.enabled),
                    this.column.name,
                    this.operator.toString()
            });
        } else {
            serializedCondition = TextUtils.join(";", new String[]{
                    Boolean.toString(this.enabled),
                    this.column.name,
                    this.operator.toString(),
                    this.value.replace("%", "%25").replace("#", "%23").replace(";", "%3B")
            });
        }

        return serializedCondition;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares the toString text, so the enabled flag does not count: an enabled and
        // a disabled condition with the same column, operator and value are equal.
        return obj == null ? false : ((FilterCondition)obj).toString().equals(this.toString());
    }

    @Override
    public String toString() {
        // Concatenates the column name, operator and value without separators; a null value
        // appears as the text "null".
        return "" + this.column.name + this.operator + this.value;
    }
}
