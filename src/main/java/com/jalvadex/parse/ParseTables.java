/*
 * Names of two Parse tables, kept as shared constants.
 */
package com.jalvadex.parse;

public interface ParseTables {
	String DailyDose="Dose";
	String Company="Company";
}
