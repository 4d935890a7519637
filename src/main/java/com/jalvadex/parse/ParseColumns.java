/*
 * Shared field-name constants for Parse records.
 */
package com.jalvadex.parse;

public interface ParseColumns {
	String ObjectId="objectId";
	String Text="text";
	String UpdatedAt="updatedAt";
}
