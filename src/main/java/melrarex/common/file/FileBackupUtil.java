/*
 * Backs up one source file by copying or zipping it into a backup directory, naming the result
 * with a timestamp or a generation number and pruning older generations. Callers set paths and
 * names through the setters and then call backUp. The constructor applies init's defaults:
 * timestamp naming, ZIP, overwrite, throw if the source is missing, no generations, keep the
 * source. backUp resolves the target name, prunes old backups, handles an existing target, writes
 * the file and then optionally deletes the source. The instance also serves as the Comparator for
 * generation numbers, and the inner filter reads the enclosing toFileName. backUp rewrites
 * toFileName, so repeated calls on one instance start from the name it left.
 */
package melrarex.common.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * ファイルのバック処理を整理するためのユーティリティです。
 * バックアップの世代管理、圧縮処理、処理後のファイルを削除します.
 *
 */
public class FileBackupUtil
	implements Comparator {

	/* バックアップファイルの生成方法：タイムスタンプ追記 */
	public static final short FILENAME_ADD_TIMESTAMP = 0;
	/* バックアップファイルの生成方法：ファイル名を極力変更しない */
	public static final short FILENAME_KEEP_ORIGINAL = 1;
	/* バックアップファイルの生成方法：ファイル名(toFileName)を正しく設定する */
	public static final short FILENAME_SET_FILENAME = 2;
	/* 対象ファイルの有無に応じて例外を投げる */
	public static final int EXISTS_THROW_EXCEPTION = 1;
	/* 対象ファイルの有無に応じて何もしない */
	public static final int EXISTS_NO_REACTION = -1;
	/* ファイルコピー先のファイルが存在する場合上書きする */
	public static final int EXISTS_OVERWRITE = 0;
	/* 圧縮の指定。null:圧縮しない。ZIP:ファイルを一つ持つzipの作成 */
	public static final String COMPRESSION_ZIP = "ZIP";
	/**
	 * backUp treats null compression as a plain copy.
	 */
	public static final String COMPRESSION_NONE = null;
	/* ファイルコピー後処理指定。 -1 :なし,  1:コピー元ファイルを削除する */
	public static final int AFTERPROCESS_TO_FROMFILE_NONE = -1;
	public static final int AFTERPROCESS_TO_FROMFILE_DELETE = 1;
	/* メソッドの戻値 */
	public static final int SUCCESS = 0;
	public static final int FAILED = 1;

	/**
	 * Dot separator used when inserting timestamps or generation numbers and when parsing them
	 * back.
	 */
	private static final String SPLITTER = ".";

	/* バックアップ元ファイルパス */
	private String fromPath;
	/* バックアップ後ファイルパス */
	private String toPath;
	/* バックアップ元ファイル名 */
	private String fromFileName;
	/* バックアップ後ファイル名 */
	private String toFileName;
	/* バックアップ後ファイル世代 */
	private int generation;
	/* バックアップの圧縮指定 */
	private String compression;
	/* バックアップファイル名の生成方法 */
	private short filenameAddition;
	/* 処理後元ファイルの処理設定 */
	private int afterProcessToFromfile;

	/* ファイルがバックアップ先に存在する場合のアクション処理設定 */
	private int actionOfExist;
	/* ファイルがバックアップ元に存在しない場合のアクション処理設定 */
	private int actionOfNotExist;

	/**
	 * SimpleDateFormat pattern for the stamp added under FILENAME_ADD_TIMESTAMP.
	 */
	private String timeStampFormat;

	/**
	 * バックアップ処理の設定をデフォルト値に戻します。
	 */
    public FileBackupUtil(){
    	init();
    }

    /**
     * バックアップ処理を実行します。
     *
     * @return 0：終了,  1：設定によるエラーによる中断
     * @throws IOException　IO処理時の例外（ファイルがない、ディレクトリがないなど）
     */
    public int backUp() throws IOException{

    	// Both paths must already be set; the setters have added a trailing "/" where one was
    	// missing.
    	this.fromPath = this.fromPath.replace("\\", "/");
    	this.toPath = this.toPath.replace("\\", "/");

    	String fullFileNameFrom = this.fromPath +  this.fromFileName;
    	String fullFileNameTo = this .toPath + this.toFileName;

    	File from = new File(fullFileNameFrom);

    	// When the source is missing, NO_REACTION returns FAILED and any value other than THROW or
    	// NO_REACTION raises IOException. This includes EXISTS_OVERWRITE, even though the default
    	// here is THROW.
    	if(!from.exists()){
	    	if(this.actionOfNotExist==FileBackupUtil.EXISTS_THROW_EXCEPTION){
	    		throw new FileNotFoundException("指定したファイルが見つかりません [" + fullFileNameFrom + "]");
	    	}else if(this.actionOfNotExist==FileBackupUtil.EXISTS_NO_REACTION){
	    		return FileBackupUtil.FAILED;
	    	}else{
	    		throw new IOException("バックアップ元ファイルが存在しない際の設定が不正です [" + actionOfNotExist + "]");
	    	}
    	}

    	// Under KEEP_ORIGINAL, any toFileName set by the caller is replaced by the source name.
    	if(this.filenameAddition==FILENAME_KEEP_ORIGINAL){
    		this.toFileName = this.fromFileName;
    	}

    	if((this.filenameAddition==FILENAME_SET_FILENAME)
    			&& this.toFileName == null){
    		throw new IOException("バックアップファイル名が設定されていません");
    	}

    	// The extension after the last dot is swapped for .zip. For example, "data.csv" becomes
    	// "data.zip" and "README" becomes "README.zip". ".profile", whose only dot is at index 0,
    	// becomes ".profile.zip".
    	if(this.compression!=null && this.compression.equals(COMPRESSION_ZIP)){
    		if(this.toFileName == null){
        		this.toFileName = this.fromFileName;
    		}
    		int dot = this.toFileName.lastIndexOf(SPLITTER);
    		if(dot > 0){
        		this.toFileName = this.toFileName.substring(0, dot) + ".zip";
        	}else{
        		this.toFileName = this.toFileName + ".zip";
        	}
    	}

    	// Recomputed because the steps above may have changed toFileName.
    	fullFileNameTo = this .toPath + this.toFileName;

    	// The stamp goes before the last dot of the full path. For example, "/bk/data.zip" with
    	// stamp S becomes "/bk/data.S.zip".
    	if(this.filenameAddition==FILENAME_ADD_TIMESTAMP){

    		if(this.toFileName == null){
        		this.toFileName = this.fromFileName;
        		fullFileNameTo = this .toPath + this.toFileName;
    		}

    		SimpleDateFormat sdf = new SimpleDateFormat(timeStampFormat);
    		String timeStamp = sdf.format(new Date());

    		int dot = fullFileNameTo.lastIndexOf(SPLITTER);

    		if(dot>=0){
    			fullFileNameTo = fullFileNameTo.substring(0, dot)
    							 + SPLITTER + timeStamp
    							 + fullFileNameTo.substring(dot,fullFileNameTo.length());
    		}else{
    			fullFileNameTo =  fullFileNameTo + SPLITTER + timeStamp;
    		}

    	}

    	// Backups are sorted by ascending number, and all but the newest generation are deleted
    	// before the new file is added. For example, with generation 3 and backups numbered 1 to
    	// 5, numbers 1 and 2 are deleted, and the new one makes four.
    	if(this.generation > 0){
    		File dir = new File(this.toPath);
    		String[] files = dir.list(new _BackUpGenerationFilter());

			if(files != null){

	    		Arrays.sort(files, this);

	    		for(int i = 0 ; i < files.length ; i++){
	    			if(i < files.length - this.generation){
	    				new File( this.toPath + files[i] ).delete();
	    			}
	    		}

			}

    		// Outside timestamp mode, the new number is the highest remaining number plus one. For
    		// example, if data.3.zip is the highest, the new file is data.4.zip. With no backups
    		// the number becomes 1, and an unparsable last name also restarts at 1.
    		if(this.filenameAddition!=FILENAME_ADD_TIMESTAMP){

    			long sedaiNo = 1;

    			if(files.length < generation){
					if(files.length>0){
						sedaiNo = getSedai(files[files.length-1]);
					}else{
						sedaiNo = 0;
					}
   				}else{
					sedaiNo = getSedai(files[files.length-1]);
				}

    			if(sedaiNo == -1){
					sedaiNo = 1;
				}else{
	    			sedaiNo++;
				}

    			int dot = fullFileNameTo.lastIndexOf(SPLITTER);

    			if(dot>=0){
    				fullFileNameTo = fullFileNameTo.substring(0, dot)
				 + SPLITTER + sedaiNo
				 + fullFileNameTo.substring(dot,fullFileNameTo.length());
    			}else{
    				fullFileNameTo =  fullFileNameTo + SPLITTER + sedaiNo;
    			}
    		}
    	}


    	File toFile = new File(fullFileNameTo);

    	// Pruning has already happened before this check, so NO_REACTION returns FAILED after old
    	// backups may have been deleted.
    	if(toFile.exists()){
	    	if(this.actionOfExist==FileBackupUtil.EXISTS_THROW_EXCEPTION){
	    		throw new IOException("コピー先のファイルが既に存在しています [" + fullFileNameTo + "]");
	    	}else if(this.actionOfExist==FileBackupUtil.EXISTS_NO_REACTION){
	    		return FileBackupUtil.FAILED;
	    	}else if(this.actionOfExist==FileBackupUtil.EXISTS_OVERWRITE){
	    		toFile.delete();
	    	}else{
	    		throw new IOException("ファイルが存在した際の設定が不正です [" + actionOfExist + "]");
	    	}
    	}


    	// An unknown compression value throws only after an existing target may already have been
    	// deleted.
    	if(this.compression == null){
    		FileBackupUtil.copyTransfer(fullFileNameFrom, fullFileNameTo);
    	}else if(this.compression.equals(COMPRESSION_ZIP)){
    		ZipUtil.createSingleFileZip(fullFileNameFrom,fullFileNameTo);
    	}else{
    		throw new IOException("圧縮設定が不正です [" + this.compression + "]");
    	}

    	// An unknown after-process value throws after the backup has already been written.
    	if(this.afterProcessToFromfile==AFTERPROCESS_TO_FROMFILE_DELETE){
			new File(fullFileNameFrom).delete();
    	}else if(this.afterProcessToFromfile==AFTERPROCESS_TO_FROMFILE_NONE){
    	}else{
    		throw new IOException("バックアップ後処理設定が不正です [" + this.afterProcessToFromfile + "]");
    	}

    	return FileBackupUtil.SUCCESS;

    }

    /**
     * Compares the numbers as a long and returns only the sign, which avoids int overflow on
     * 14-digit timestamps. Names without a number get -1 and sort first.
     */
    public int compare(Object arg0, Object arg1) {
    	long ret = (this.getSedai((String)arg0) - this.getSedai((String)arg1));
    	if(ret>0){
    		return 1;
    	}else if(ret<0){
    		return -1;
    	}else{
    		return 0;
    	}
	}

    /**
     * Takes the text after the first dot, then drops everything from the last dot onward, and
     * parses the rest. For example, "data.3.zip" becomes "3.zip", then "3", then 3. "data.zip"
     * leaves "zip" and returns -1.
     */
    private long getSedai(String value){
    	int splitter = value.indexOf(SPLITTER);
    	if(splitter>0){
    		value = value.substring(splitter + 1);
    	}

    	int identify = value.lastIndexOf(SPLITTER);
    	if(identify>0){
    		value = value.substring(0 , identify);
    	}

    	try{
        	return Long.parseLong(value);
    	}catch(Exception ex){
    		return -1;
    	}

    }

    /**
     * バックアップファイルリスト
     *
     */
    private class _BackUpGenerationFilter implements FilenameFilter{

    	/**
    	 * Required prefix: the backup name up to and including its first dot, or the whole name if
    	 * it has no dot.
    	 */
    	private String fileNm = null;
    	/**
    	 * Required extension from the last dot, or null when the backup name has no dot.
    	 */
    	private String fileId = null;
    	Pattern ptn = Pattern.compile("\\d");

    	/**
    	 * Built inside backUp, so it sees toFileName as already resolved there. For example,
    	 * "data.zip" gives the prefix "data." and the extension ".zip", while "log" gives the
    	 * prefix "log" and no extension.
    	 */
    	private _BackUpGenerationFilter(){

    		int splitterExist = FileBackupUtil.this.toFileName.indexOf(FileBackupUtil.SPLITTER);
    		int periodExist = FileBackupUtil.this.toFileName.indexOf(".");

    		if(splitterExist>0){
    			this.fileNm = FileBackupUtil.this.toFileName.substring(
        				0 ,
        				FileBackupUtil.this.toFileName.indexOf(FileBackupUtil.SPLITTER)) + ".";
    		}else if(periodExist > 0){
    			this.fileNm = FileBackupUtil.this.toFileName.substring(
        				0 ,
        				FileBackupUtil.this.toFileName.indexOf(".")) + ".";
    		}else{
    			this.fileNm = FileBackupUtil.this.toFileName;
    		}

    		if(periodExist > 0){
        		this.fileId = FileBackupUtil.this.toFileName.substring(
        				FileBackupUtil.this.toFileName.lastIndexOf(".") ,
        				FileBackupUtil.this.toFileName.length());
        	}

    	}

		/**
		 * A name is accepted only if it starts with the prefix, matches the extension rule and
		 * carries a parsable number. With "data." and ".zip", "data.3.zip" passes, while
		 * "data.zip" and "database.3.zip" fail.
		 */
		public boolean accept(File dir, String name) {

			// ファイル名に指定の名前が使われているか
			int stIndex = name.indexOf(this.fileNm);

			if(stIndex!=0){
				return false;
			}

			// ファイルIDが指定されている場合は合致するか
			int idIndex = name.indexOf(".");
			int idLastIndex = name.lastIndexOf(".");

			// With no required extension, a name may contain at most one dot. For example, "log.3"
			// passes and "log.3.gz" fails.
			if(this.fileId == null){
				if(!(idLastIndex<0) && !(idIndex == idLastIndex)){
					return false;
				}
			}else{
				if(idLastIndex<0){
					return false;
				}
				String tmpId = name.substring(idLastIndex , name.length());
				if(!this.fileId.equals(tmpId)){
					return false;
				}
			}

			if(getSedai(name)==-1){
				return false;
			}

			return true;

		}

    }

	/**
	 * ファイルをコピーします。
	 *
	 * @param srcPath コピー元ファイルパス
	 * @param destPath コピー先ファイルパス
	 */
	public static void copyTransfer(String srcPath, String destPath)
		throws IOException{

		  // Opening the source first means a missing source throws before the destination is
		  // created or truncated.
		  FileChannel srcChannel = new FileInputStream(srcPath).getChannel();
		  FileChannel destChannel = null;

		  try {
		    destChannel = new FileOutputStream(destPath).getChannel();
		    // One transferTo may move fewer bytes than asked (at most 2 GiB here), so it repeats.
		    for (long pos = 0; pos < srcChannel.size(); ) {
		      pos += srcChannel.transferTo(pos, srcChannel.size() - pos, destChannel);
		    }
		  } finally {
			  srcChannel.close();
			  if (destChannel != null) destChannel.close();
		  }
	}

	/**
	 * Restores only the option defaults; the paths and file names keep their values.
	 */
	public void init(){
    	setGeneration(0);
    	setActionOfNotExist(FileBackupUtil.EXISTS_THROW_EXCEPTION);
    	setActionOfExist(FileBackupUtil.EXISTS_OVERWRITE);
    	setFilenameAddition(FileBackupUtil.FILENAME_ADD_TIMESTAMP);
    	setTimeStampFormat("yyyyMMddHHmmss");
    	setCompression(FileBackupUtil.COMPRESSION_ZIP);
    	setAfterProcessToFromfile(FileBackupUtil.AFTERPROCESS_TO_FROMFILE_NONE);
    }

	public void setActionOfExist(int actionOfExist) {
		this.actionOfExist = actionOfExist;
	}

	public void setActionOfNotExist(int actionOfNotExist) {
		this.actionOfNotExist = actionOfNotExist;
	}

	/**
	 * The value is ignored under FILENAME_KEEP_ORIGINAL and is required under
	 * FILENAME_SET_FILENAME.
	 */
	public void setToFileName(String afterFileName) {
		this.toFileName = afterFileName;
	}

	public String getToFileName() {
		return this.toFileName;
	}

	/**
	 * Adds a "/" unless the path already ends with one. An empty string stays empty, because both
	 * lastIndexOf and length - 1 are -1, so names then resolve against the working directory.
	 */
	public void setToPath(String afterPath) {
		this.toPath = afterPath;
        if(this.toPath!=null && this.toPath.lastIndexOf("/") != this.toPath.length() - 1){
        	this.toPath = this.toPath + "/";
        }
	}

	public void setFromFileName(String beforeFileName) {
		this.fromFileName = beforeFileName;
	}

	public String getFromFileName() {
		return this.fromFileName;
	}

	/**
	 * Same trailing-"/" rule as setToPath.
	 */
	public void setFromPath(String beforePath) {
		this.fromPath = beforePath;
        if(this.fromPath!=null && this.fromPath.lastIndexOf("/") != this.fromPath.length() - 1){
        	this.fromPath = this.fromPath + "/";
        }
	}

	public void setCompression(String compression) {
		this.compression = compression;
	}

	public void setFilenameAddition(short filenameAddition) {
		this.filenameAddition = filenameAddition;
	}

	/**
	 * A value of zero or less turns off both pruning and numbering.
	 */
	public void setGeneration(int generation) {
		this.generation = generation;
	}

	public String getTimeStampFormat() {
		return timeStampFormat;
	}

	public void setTimeStampFormat(String timeStampFormat) {
		this.timeStampFormat = timeStampFormat;
	}

	public int getAfterProcessToFromfile() {
		return afterProcessToFromfile;
	}

	public void setAfterProcessToFromfile(int afterProcessToFromfile) {
		this.afterProcessToFromfile = afterProcessToFromfile;
	}

}
