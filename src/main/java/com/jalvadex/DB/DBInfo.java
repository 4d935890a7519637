package com.jalvadex.DB;

import java.util.HashMap;

/**
 * One row of a table, as the caller models it: DB reads the table and the column values from it,
 * and fills clones of it from query results.
 */
public interface DBInfo {

	public String getTable();

	public HashMap<String, String> getColumnValuesMap();

	public DBInfo clone();

	public void mapValueOf(String column, String value);
}
