/*
 * Wraps a caller-supplied list and logs each element passed to add or removed by remove into one
 * of two synchronized lists, which getHasList and getRemoveList hand back and then empty. Size,
 * emptiness and iteration read the wrapped list directly.
 */
package jp.co.solnelin.stc.util.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ListEventListener {
  private List list = null;
  private List removeList = null;
  private List hasList = null;


  public ListEventListener(List list) {
    this.list = list;

    // The wrapped list is held by reference, so changes made to it directly are not logged; only
    // calls through this class reach the logs.
    removeList = Collections.synchronizedList(new ArrayList());
    hasList = Collections.synchronizedList(new ArrayList());
  }


  public List getList() {
    return list;
  }


  public int size() {
    return list.size();
  }


  public boolean isEmpty() {
    return list.isEmpty();
  }


  public Iterator iterator() {
    return list.iterator();
  }


  public boolean add(Object o) {
    addHasList(o);
    return list.add(o);
  }


  /**
   * The element is logged even when it is absent and list.remove returns false.
   */
  public boolean remove(Object o) {
    addRemoveList(o);
    return list.remove(o);
  }


  public Object remove(int index) {
    // list.get runs before anything is logged, so an out-of-range index throws and leaves the
    // remove log unchanged.
    addRemoveList(list.get(index));
    return list.remove(index);
  }


  private void addRemoveList(Object o) {
    synchronized (removeList) {
      removeList.add(o);
    }
  }

  private void addHasList(Object o) {
    synchronized (hasList) {
      hasList.add(o);
    }
  }


  public List getRemoveList() {
    List retList;

    synchronized (removeList) {
      // Copying and clearing under the same lock means each logged element is returned by exactly
      // one call; a second call with no changes in between returns an empty list.
      retList = new ArrayList(removeList);
      removeList.clear();
    }

    return retList;
  }

  public List getHasList() {
    List retList;

    synchronized (hasList) {
      retList = new ArrayList(hasList);
      hasList.clear();
    }

    return retList;
  }


}
