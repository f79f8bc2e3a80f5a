/*
 * Holds a set of message IDs and renders it as a bracketed, comma-separated list.
 */
package com.tallefen.car.model;

import java.util.Iterator;
import java.util.Set;

public class DeleteMsg {
	private Set<String> ids;

	public void setIds(Set<String> ids) {
		this.ids = ids;
	}

	@Override
	public String toString() {
		// setIds must be called first, because ids has no default. Example: a set of "a" and "b"
		// gives "[a,b]" in iterator order, and an empty set gives "[]".
		String str = "[";
		Iterator<String> it = ids.iterator();
		while (it.hasNext()) {
			String s = it.next();
			str += s + ",";
		}
		// 去掉最后一个逗号
		String newStr = ids.isEmpty() ? str : str.substring(0, str.length() - 1);
		return newStr + "]";
	}
}
