/*
 * Stand-in for the application server's exception of this name (a JDBC object used after it was
 * closed), which ResorceUtil catches. Nothing outside that server throws it.
 */
package com.ibm.websphere.ce.cm;

import java.sql.SQLException;

public class ObjectClosedException extends SQLException {
	public ObjectClosedException(String reason) {
		super(reason);
	}
}
