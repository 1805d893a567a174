/*
 * Holds the job definitions as one process-wide registry keyed by JobID, filled from a CSV file by
 * initFromFile. Each non-blank, non-comment line with three or four fields becomes a JobProperties
 * entry; other lines are logged and skipped. initFromFile must run before get, values, size or any
 * other lookup, since the map is created only there. RequestHelper uses this registry to turn a
 * JobID into a class to instantiate.
 */
package jp.co.solnelin.stc.ptier.jobProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import jp.co.solnelin.stc.log.StcLog;
import jp.co.solnelin.stc.util.csv.CSVTokenizer;
import jp.co.solnelin.stc.util.properties.StcLibProperty;

/**
 * 
 * Jobsクラス
 * 
 * Job情報を保持するクラス
 */
public class Jobs
{
	/** 唯一のオブジェクト */
	private static final Jobs INSTANCE = new Jobs();

	/** 内部Map */
	private static Map jobMap;

	/** 初期化済みフラグ */
	private boolean initialize = false;

	/** ログクラス */
	private static final StcLog stcLog = StcLog.getInstance();

	/**
	 * コンストラクタ<BR>
	 * インスタンス化禁止
	 */
	private Jobs()
	{
	}

	/**
	 * インスタンスを返す<BR>
	 * 
	 * @return Jobs インスタンス
	 */
	public static Jobs getInstance()
	{
		return Jobs.INSTANCE;
	}

	/**
	 * 引数で受け取ったJobPropertiesオブジェクトを登録する<BR>
	 * 
	 * @param jobProperties Jobオブジェクト
	 * @return Object put結果
	 */
	private Object put(JobProperties jobProperties)
	{
		// A later line with the same code replaces the earlier one: reading A01,Menu,a.Menu and
		// then A01,Top,b.Top leaves get("A01") returning the b.Top entry.
		return jobMap.put(jobProperties.getCode(), jobProperties);
	}

	/**
	 * 引数で指定したコードのJobPropertiesオブジェクトを取得する<BR>
	 * 
	 * @param code JobID
	 * @return JobProperties Jobオブジェクト
	 */
	public JobProperties get(String code)
	{
		// Returns null for an unknown code; RequestHelper treats that as an unregistered job.
		return (JobProperties) jobMap.get(code);
	}

	/**
	 * 格納している値の集合体を返す<BR>
	 * 
	 * @return Collection 値の集合体
	 */
	public Collection values()
	{
		return jobMap.values();
	}

	/**
	 * 登録されているものをすべて削除する<BR>
	 * 
	 */
	public void clear()
	{
		jobMap.clear();
	}

	/**
	 * 登録されている個数を返す<BR>
	 * 
	 * @return int 個数
	 */
	public int size()
	{
		return jobMap.size();
	}

	/**
	 * 登録物が存在しないときtrueを返す<BR>
	 * 
	 * @return boolean true or false
	 */
	public boolean isEmpty()
	{
		return jobMap.isEmpty();
	}

	/**
	 * 指定されたコードが登録されているとtrueを返す<BR>
	 * 
	 * @param code JobID
	 * @return boolean true or false
	 */
	public boolean constainsKey(String code)
	{
		return jobMap.containsKey(code);
	}

	/**
	 * 初期化済みかどうかを返す<BR>	
	 * 
	 * @return boolean true or false
	 */
	public boolean isInitialized()
	{
		// Becomes true only after a file has been read to the end without an exception.
		return this.initialize;
	}

	/**
	 * ファイルから定義情報を読み込む<BR>
	 * 
	 * @param fileName Job定義ファイルのフルパス
	 * @return boolean true or false
	 */
	public boolean initFromFile(String fileName)
	{
	    
	    stcLog.getSysLog().debug("Jobs#initFromFile(\"" + fileName + "\")が呼ばれました。");
	    
		File fl = new File(fileName);
		if (!fl.exists())
		{
			System.err.println(fl.toString() + "が存在しないため起動できません。" + "ファイルを確認後、再起動してください。");

			stcLog.getSysLog().fatal(fl.toString() + "が存在しないため起動できません。" + "ファイルを確認後、再起動してください。");

			try
			{
				// A missing file is reported by throwing rather than by returning false, so
				// callers must handle IllegalArgumentException as well as a false result.
				throw new IllegalArgumentException(fl.toString() + "が存在しないため起動できません。" + "ファイルを確認後、再起動してください。");
			}
			catch (IllegalArgumentException iae)
			{
				iae.printStackTrace();
				throw iae;
			}
		}
		// A fresh map is built on every read, discarding entries from any earlier file; if reading
		// fails partway, the rows already parsed stay in the map and initialize is left as it was.
		jobMap = new HashMap();

		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader inputBufferedReader = null;
		String tempString;
		try
		{
			fis = new FileInputStream(fileName);
			isr = new InputStreamReader(fis, StcLibProperty.propertyFilesEncoding);
			inputBufferedReader = new BufferedReader(isr);
			while ((tempString = inputBufferedReader.readLine()) != null)
			{
				if (tempString.trim().length() == 0)
				{
					continue;
				}

				stcLog.getSysLog().debug(tempString);
				// After trimming, a line whose first character is # is a comment; blank lines were
				// skipped before this, so they are not logged.
				if (tempString.trim().indexOf("#") == 0)
				{
					continue;
				}
				CSVTokenizer data = new CSVTokenizer(tempString);
				// Fields are code, job name, class name and an optional fourth flag; JobProperties
				// sets childScreen only when that flag trims to child.
				if ((data.countTokens() == 3) || (data.countTokens() == 4)) {
					String code = data.nextToken().trim();
					String jobName = data.nextToken().trim();
                                        String className = data.nextToken().trim();
                                        String childScreen = null;
                                        if (data.hasMoreTokens()) {
                                            childScreen = data.nextToken().trim();
                                        }
                                        stcLog.getSysLog().debug("code: " + code + " jobName: " + jobName + " className" + className);
                                        JobProperties jobProperties =
                                                                  new JobProperties(code, jobName, className, childScreen);
                                        stcLog.getSysLog().debug("jobProperties: " + jobProperties.toString());
                                        put(jobProperties);
                                } else {
                                        stcLog.getSysLog().warn("この行は読み飛ばします。（読込行: " + tempString + "要素数: " + data.countTokens() + "）");
                                }
			}
		}
		catch (Exception e)
		{
			stcLog.getSysLog().fatal("Jobs#initFromFile:" + e.toString());

			return false;
		}
		finally
		{
			// Each close has its own try, so a stream left null by a failed open, or a failing
			// close, does not stop the others from being closed.
			try
			{
				inputBufferedReader.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				isr.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				fis.close();
			}
			catch (Exception e)
			{
			}
		}
		this.initialize = true;

		return true;
	}
}
