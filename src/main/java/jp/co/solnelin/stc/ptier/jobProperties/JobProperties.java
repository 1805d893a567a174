package jp.co.solnelin.stc.ptier.jobProperties;

/**
 * 
 * JobPropertiesクラス
 * 
 * Job情報を保持するJavaBeans
 */
public class JobProperties
{
	/** JobID */
	private String code;
	/** JobName */
	private String jobName;
	/** className */
	private String className;
	/** 子画面フラグ */
	private boolean childScreen = false;

	/**
	 * コンストラクタ<BR>
	 * 外部から定義できるようにパブリックにする<BR>
	 * 引数ともにnullはないものとする
	 * 
	 * @param code JobID
	 * @param jobName Job名
	 * @param className Jobクラス名
	 * @param childScreen 子画面フラグ(nullも許容する)
	 */
	public JobProperties(String code, String jobName, String className, String childScreen)
	{
		// The values are stored as given, without null checks.
		this.code = code;
		this.jobName = jobName;
		this.className = className;

        // Only "child" sets the flag, with surrounding spaces ignored and case matched exactly. "
        // child " gives true; null, empty or "Child" leave it false.
        if ((childScreen != null) && (childScreen.trim().equals("child"))) {
            this.childScreen = true;
        }
	}

	/**
	 * JobCode(JobID)を返す<BR>
	 * 
	 * @return String Job番号
	 */
	public String getCode()
	{
		return this.code;
	}

	/**
	 * Job名を返す<BR>
	 * 
	 * @return StringJob名
	 */
	public String getJobName()
	{
		return this.jobName;
	}

	/**
	 * クラス名を返す<BR>
	 * 
	 * @return String クラス名
	 */
	public String getClassName()
	{
		return this.className;
	}

	/**
	 * 子画面フラグを返す<BR>
	 * 
	 * @return 子画面フラグ
	 */
    public boolean isChildScreen() {
        return this.childScreen;
    }

    /**
     * トレース情報を返す<BR>
     * 
     * @return トレース情報
     */
    public String toString()
    {
        return "code: " + code + " jobName: " + jobName + " className: " +
                className + " childScreen: " + childScreen; 
    }
}
