/*
 * Keeps attachment bytes in memory as generic binary data: bytes written to the output stream are
 * read back through a new input stream over a copy of everything written up to that call.
 */
package melrarex.common.mail.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class DirectInputByteStreamDataSource implements DataSource {

	ByteArrayOutputStream os = new ByteArrayOutputStream();

	public DirectInputByteStreamDataSource() throws IOException {
		super();
	}

	public String getContentType() {
		return "application/octet-stream";
	}

	public InputStream getInputStream() throws IOException {
		return new ByteArrayInputStream(os.toByteArray());
	}

	public String getName() {
		return this.getClass().toString();
	}

	public OutputStream getOutputStream() throws IOException {
		return os;
	}

}
