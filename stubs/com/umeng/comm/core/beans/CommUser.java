// Stand-in for the Umeng community SDK's CommUser bean: a community user's id, name, icon, gender
// and source (Serializable so it can travel in an Intent).
package com.umeng.comm.core.beans;

import java.io.Serializable;

public class CommUser implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Gender {
		MALE, FEMALE
	}

	public String id;
	public String name;
	public String iconUrl;
	public Gender gender;
	public Source source;

	public CommUser() {
	}

	public CommUser(String id) {
		this.id = id;
	}
}
