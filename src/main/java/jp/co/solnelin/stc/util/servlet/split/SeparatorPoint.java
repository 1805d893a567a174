/*
 * Collects boundary offsets in a long array that grows by ADD_SIZE slots once full, returns them
 * trimmed to the count added, and answers membership by linear search.
 */
package jp.co.solnelin.stc.util.servlet.split;

/**
 * 
 * バウンダリの出現場所を保持します。
 *
 */
class SeparatorPoint {
	private static final int ADD_SIZE = 10;
	private int total = 0;
	private int	max = ADD_SIZE;
	private long[] separatorPoint = new long[max];
	
	public SeparatorPoint() {
		
	}
	
	public void add(long point) {
		separatorPoint[total] = point;
		total++;
		// The 10th add makes total 10, so the array grows to 20 before the 11th add needs it.
		if(total >= max) {
			max += ADD_SIZE;
			long[] workPos = new long[max];
			System.arraycopy(separatorPoint, 0, workPos, 0, total);
			separatorPoint = workPos;
		}
	}
	
	public long[] getSeparatorPoint() {
		long[] work = new long[total];
		System.arraycopy(separatorPoint, 0, work, 0, total);
		separatorPoint = work;
		
		return separatorPoint;
	}
	
	public boolean contains(long val) {
		for(int i = 0; i < total; i++) {
			if(separatorPoint[i] == val) {
				return true;
			}
		}
		return false;
	}
}
