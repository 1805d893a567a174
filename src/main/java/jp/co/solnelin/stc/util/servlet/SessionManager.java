/*
 * Keeps a fixed set of named session attributes in a local array, so callers read and change them
 * without touching the session, and writes them back in one step with setAttributeToSession. Names
 * are fixed at construction, and getting or setting any other name throws IllegalStateException. A
 * hold list, stored in the session under a fixed key, marks attributes that survive removeAll.
 * removeAll(true) removes held attributes as well and drops the hold list.
 */
package jp.co.solnelin.stc.util.servlet;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSession;

import jp.co.solnelin.stc.log.StcLog;

public class SessionManager {

	private static final StcLog stcLog = StcLog.getInstance();

	private Object[] objs = null;
	private String[] names = null;
	private HttpSession session = null;
	private boolean removeAll = false;
	private boolean removeHold = false;
	private List holds = null;

	private static final String sessionHoldsName = "stclibSessionHoldName";

	public SessionManager(HttpSession session, String[] names) {
		this.session = session;

		// A null name array gives a manager with no names, on which every get or set of a name
		// throws.
		if (names == null) {
			names = new String[0];
		}
		this.names = names;

		this.objs = new Object[names.length];
		for (int i = 0; i < names.length; i++) {
			try {
				// Values are read once here; later session changes are not seen through
				// getAttribute.
				this.objs[i] 		= session.getAttribute(names[i]);
			} catch (Exception e) {
			}
		}
		this.holds = (List)session.getAttribute(sessionHoldsName);
		if (this.holds == null) {
			this.holds = new ArrayList();
		}
	}

	public HttpSession getSession() {
		return this.session;
	}

	public void addHoldAttributeName(String name) {
		// Any earlier copies are removed first, so the name appears once, at the end of the list.
		Iterator ite = this.holds.iterator();
		while(ite.hasNext()) {
			if (name.equals(ite.next())) {
				ite.remove();
			}
		}
		this.holds.add(name);
	}

	private boolean isHoldAttributeName(String name) {
		Iterator ite = this.holds.iterator();
		while(ite.hasNext()) {
			if (name.equals(ite.next())) {
				return true;
			}
		}
		return false;
	}

	public void setHoldAttribute(String name, Object obj) {
		// setAttribute throws for a name outside the managed set before it is added to the list;
		// unlike addHoldAttributeName this may add a duplicate.
		this.setAttribute(name, obj);
		this.holds.add(name);
	}

	public void removeHoldAttributeName(String name) {
		Iterator ite = this.holds.iterator();
		while(ite.hasNext()) {
			if (name.equals(ite.next())) {
				ite.remove();
			}
		}
	}

	private Object getAttribute(int position) {
		if (position >= this.objs.length || position < 0) {
			return null;
		}
		return this.objs[position];
	}

	public Object getAttribute(String name) {

		if (name == null) {
			return null;
		}

		for (int i = 0; i < this.names.length; i++) {
			if (name.equals(this.names[i])) {
				return getAttribute(i);
			}
		}
		// A null name returns null, but an unmanaged name throws.
		throw new IllegalStateException("SessionManagerから指定の名前("+name+")では取得できません。属性の名前を確認して必要であれば追加してください。");
	}

	private boolean setAttribute(int position, Object obj) {
		if (position >= this.objs.length || position < 0) {
			return false;
		}
		this.objs[position] = obj;
		return true;
	}

	public boolean setAttribute(String name, Object obj) {
		if (name == null) {
			return false;
		}

		for (int i = 0; i < this.names.length; i++) {
			if (name.equals(this.names[i])) {
				return setAttribute(i, obj);
			}
		}
		throw new IllegalStateException("SessionManagerへ渡された名前("+name+")では登録できません。属性の名前を確認して必要であれば追加してください。");
	}

	/**
	 * Unlike get and set, an unmanaged name is silently ignored.
	 */
	public void removeAttribute(String name) {
		if (name == null) {
			return;
		}

		for (int i = 0; i < this.names.length; i++) {
			if (name.equals(this.names[i])) {
				setAttribute(i, null);
				return;
			}
		}
	}

	/**
	 * Only clears the local values and sets a flag; the session itself changes in
	 * setAttributeToSession.
	 */
	public void removeAll() {
		this.removeAll = true;

		for (int i = 0; i < this.names.length; i++) {
			setAttribute(i, null);
		}
	}

	public void removeAll(boolean _removeHold) {
		// Overwrites any earlier setting, so removeAll(false) undoes an earlier removeAll(true).
		this.removeHold = _removeHold;
		this.removeAll();
	}

	public void setRemoveAll() {
		this.removeAll = true;
	}

	public void setAttributeToSession(HttpSession session) {

		if (this.removeAll) {
			Enumeration enumeration = session.getAttributeNames();
			// Names are copied first so attributes are not removed while the enumeration is still
			// being read.
			List list = new ArrayList();
			while (enumeration.hasMoreElements()) {
				list.add(enumeration.nextElement());
			}
			Iterator ite = list.iterator();
			while(ite.hasNext()) {
				String wk = (String)ite.next();
				if (! this.removeHold) {
					if (this.isHoldAttributeName(wk)) {
						continue;
					}
				}
				session.removeAttribute(wk);
			}
		}

		if (this.removeHold) {
			session.removeAttribute(sessionHoldsName);
		} else {
			session.setAttribute(sessionHoldsName, this.holds);
		}

		// Runs after the bulk removal, so values set after removeAll are still written back; e.g.
		// with names a and b, removeAll() then setAttribute("a", x) leaves a, held attributes and
		// the hold list. Null values remove the attribute, and errors on single attributes are
		// ignored.
		for (int i = 0; i < this.names.length; i++) {
			try {
				if (this.objs[i] == null) {
					session.removeAttribute(this.names[i]);
				} else {
					session.setAttribute(this.names[i], this.objs[i]);
				}
			} catch (Exception e) {
			}
		}

	}

}
