/*
 * Holds five text values and a list of BankInfo items as get/set pairs on a TransBase subclass,
 * with no logic between them. Every field stays null until its setter runs.
 */
package finance;

import apn.BankInfo;

import java.util.ArrayList;

public class BatchItemsPacket extends TransBase{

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
	public ArrayList<BankInfo> getItems() {
		return items;
	}
	/**
	 * Stores the caller's list reference itself, so later changes made through that reference show
	 * up in what getItems returns.
	 */
	public void setItems(ArrayList<BankInfo> items) {
		this.items = items;
	}
	private ArrayList<BankInfo> items;
}
