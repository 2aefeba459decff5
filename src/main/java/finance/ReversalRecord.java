/*
 * Holds seven text values, a list of SessionData items and an array of tag strings as get/set
 * pairs on a TransBase subclass, with no logic between them. Every field stays null until its
 * setter runs, so callers must not assume a default list or array.
 */
package finance;

import apn.SessionData;

import java.util.ArrayList;

public class ReversalRecord extends TransBase {
	
	public String getText1() {
		return text1;
	}
	public void setText1(String text1) {
		this.text1 = text1;
	}
	public String getText2() {
		return text2;
	}
	public void setText2(String text2) {
		this.text2 = text2;
	}
	public String getText6() {
		return text6;
	}
	public void setText6(String text6) {
		this.text6 = text6;
	}
	public String getText7() {
		return text7;
	}
	public void setText7(String text7) {
		this.text7 = text7;
	}
	public String getText3() {
		return text3;
	}
	public void setText3(String text3) {
		this.text3 = text3;
	}
	public String getText4() {
		return text4;
	}
	public void setText4(String text4) {
		this.text4 = text4;
	}
	public String getText5() {
		return text5;
	}
	public void setText5(String text5) {
		this.text5 = text5;
	}

	private String text1;
	private String text2;
	private String text3;
	private String text4;
	private String text5;
	private String text6;
	private String text7;
	public ArrayList<SessionData> getItems() {
		return items;
	}
	public void setItems(ArrayList<SessionData> items) {
		this.items = items;
	}
	public String[] getTags() {
		return tags;
	}
	public void setTags(String[] tags) {
		this.tags = tags;
	}
	/**
	 * The setters keep the given list and array references, so changes made later through either
	 * the caller's reference or a getter are seen by both.
	 */
	private ArrayList<SessionData> items;
	private String[] tags;
}
