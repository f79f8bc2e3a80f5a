/*
 * Serializable pair of a category string and an ArrayList of issue strings. The list reference is
 * stored and returned as given.
 */
package com.tallefen.car.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Failure 故障
 * */
public class Failure implements Serializable {
	private String category;
	private ArrayList<String> issuesList;
	
	public ArrayList<String> getIssuesList() {
		return issuesList;
	}
	public void setIssuesList(ArrayList<String> issuesList) {
		this.issuesList = issuesList;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
}
