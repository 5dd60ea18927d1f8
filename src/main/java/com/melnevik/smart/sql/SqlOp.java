/*
 * Holds the name of the database file that the Sql classes open.
 */
package com.melnevik.smart.sql;

public class SqlOp {
	public static final String DATABASE_NAME = "smarthome2.db";
}
