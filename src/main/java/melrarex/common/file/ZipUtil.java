/*
 * Builds a ZIP that holds one file under its bare file name. The path form opens the target file
 * and closes it whether or not zipping fails, while the stream form writes the entry and finishes
 * the ZIP but leaves the caller's stream open.
 */
package melrarex.common.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * ZIP圧縮のユーティリティです。
 */
public class ZipUtil {

	/**
	 * ファイル一つを、そのファイル名のエントリ一つだけを持つZIPファイルにします。
	 * @param srcPath 圧縮するファイル
	 * @param zipPath 作成するZIPファイル
	 */
	public static void createSingleFileZip(String srcPath, String zipPath)
		throws IOException{
		OutputStream out = new FileOutputStream(zipPath);
		try {
			createSingleFileZip(srcPath, out);
		} finally {
			out.close();
		}
	}

	/**
	 * ファイル一つを、そのファイル名のエントリ一つだけを持つZIPとして書き出します。
	 * 出力先のストリームは閉じません。
	 * @param srcPath 圧縮するファイル
	 * @param out 出力先
	 */
	public static void createSingleFileZip(String srcPath, OutputStream out)
		throws IOException{
		File src = new File(srcPath);
		ZipOutputStream zos = new ZipOutputStream(out);
		FileInputStream in = new FileInputStream(src);
		try {
			zos.putNextEntry(new ZipEntry(src.getName()));
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				zos.write(buf, 0, len);
			}
			zos.closeEntry();
			// finish writes the end of the ZIP without closing out, which zos.close would also
			// close.
			zos.finish();
		} finally {
			// Only the input file is closed here, which keeps the caller's stream usable after the
			// ZIP ends.
			in.close();
		}
	}
}
