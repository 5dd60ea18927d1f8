package com.melnevik.smart.sql;

/**
 * Base of the Sql* classes: all of them synchronize on this one lock.
 */
public class DatabaseSync {
	protected static final Object lock = new Object();
}
