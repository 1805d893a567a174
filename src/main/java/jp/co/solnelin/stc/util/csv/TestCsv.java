/*
 * Builds a CSVTokenizer for each of the first caseNum sample lines and prints, for each one, its
 * toString, its countTokens result and every token from nextToken. The constructor fills the
 * static caseList, so main has to create an instance before it iterates.
 */
package jp.co.solnelin.stc.util.csv;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class TestCsv {
     
 	/**
 	 * Must not exceed the number of entries in caseLines.
 	 */
 	private static final int caseNum = 32;
	/**
	 * Each line has five comma-separated fields, with empty and filled fields in differing places,
	 * including leading, trailing and all-empty ones.
	 */
	private static final String[] caseLines = {
			   ",,,,"
			, ",,,,555"
			, ",,,4,"
			, ",,,444,555"
			, ",,333,,"
			, ",,333,,555"
			, ",,333,444,"
			, ",,333,444,555"
			, ",222,,,"
			, ",222,,,555"
			, ",222,,444,"
			, ",222,,444,555"
			, ",222,3,,"
			, ",222,333,,555"
			, ",222,333,444,"
			, ",222,333,444,555"
			, "111,,,,"
			, "111,,,,555"
			, "111,,,444,"
			, "111,,,444,555"
			, "111,,333,,"
			, "111,,333,,555"
			, "111,,333,444,"
			, "111,,333,444,555"
			, "111,222,,,"
			, "111,222,,,555"
			, "111,222,,444,"
			, "111,222,,444,555"
			, "111,222,333,,"
			, "11,22,33,,55"
			, "11,22,33,44,"
			, "1,2,3,4,5"
	};
	private static List caseList;
	
	public TestCsv(){
		caseList = new ArrayList();
		// With caseNum at 32, the last index read is 31, the final entry.
		for (int i=0; i<caseNum; i++) {
			caseList.add(new CSVTokenizer(caseLines[i]));
		}
	}
	
	public static void main(String args[]) {
		new TestCsv();
		ListIterator i = caseList.listIterator();
		while(i.hasNext()){
			CSVTokenizer csv = (CSVTokenizer) i.next();
			System.out.print(csv.toString() + "\t\t\t");
			System.out.print(" : countTokens : "+csv.countTokens() );
			while (csv.hasMoreTokens()){
				System.out.print(" : " + csv.nextToken());
			}
			System.out.println("");
		}
	}
}
