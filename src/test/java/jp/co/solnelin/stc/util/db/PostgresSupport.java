package jp.co.solnelin.stc.util.db;

import java.io.File;
import java.nio.file.Files;

import jp.co.solnelin.stc.ptier.ControlLogicTest;
import jp.co.solnelin.stc.util.properties.StcLibProperty;

/** StcLib started on the test PostgreSQL server (.ci/run starts it on port STCLIB_PG_PORT). */
public class PostgresSupport {
	static final String PORT = System.getenv().getOrDefault("STCLIB_PG_PORT", "5432");

	/** A database block named name on the test server, with the given extra setting lines. */
	static String database(String name, String settings) {
		return "database_name," + name + "\ndriver,org.postgresql.Driver\nurl,jdbc:postgresql://127.0.0.1:" + PORT
				+ "/postgres\nuser,postgres\npswd,unused\n" + settings;
	}

	/** Starts StcLib as ControlLogic does, with the example's files and these database blocks. */
	static File start(String databaseUse, String blocks) throws Exception {
		File dir = ControlLogicTest.copyProperties();
		Files.writeString(new File(dir, "after_connect.sql").toPath(),
				"# applied to each new connection\nset application_name = 'stclib'\nset statement_timeout = 12345\n");
		Files.writeString(new File(dir, "database_debug.properties").toPath(), blocks);
		StcLibProperty.propertiesDir = dir.toString();
		new StcLibProperty("debug", databaseUse);
		return dir;
	}

	/** The after-connect file's settings as the connection sees them. */
	static String afterConnectSettings(DataBase db) throws Exception {
		java.sql.ResultSet rs = db.executeQuery("select current_setting('application_name') || ',' || current_setting('statement_timeout')");
		rs.next();
		return rs.getString(1);
	}
}
