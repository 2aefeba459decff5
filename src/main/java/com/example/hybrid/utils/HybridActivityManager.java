package com.example.hybrid.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity 堆栈管理
 *
 */

public class HybridActivityManager {

	/**
	 * Static list that the constructor replaces; the last element is the top of the stack, the
	 * first is index 0.
	 */
	private static LinkedList<HybridBrowsingHistory> activityStack;
	private static HybridActivityManager instance;

	private String M_URL;

	public String getMUrl() {
		return M_URL == null ? "" : M_URL;
	}

	public void setMUrl(String url) {
		this.M_URL = url;
	}

	private HybridActivityManager() {
		activityStack = new LinkedList<>();
	}

	/**
	 * 单例模式，获取堆栈管理
	 * @return
	 */
	public static HybridActivityManager getInstance() {
		if (instance == null) {
			instance = new HybridActivityManager();
		}
		return instance;
	}

	/**
	 * 记录堆栈
	 * @param activity
	 */
	public void pushActivity(HybridBrowsingHistory activity) {
		activityStack.add(activity);
	}

	/**
	 * 出栈 所有
	 */
	public void popActivity() {
		// Only forgets the records; the activities themselves are not finished.
		activityStack.clear();
	}

	/**
	 * 出栈几个
	 * @param number
	 */
	public void popActivity(int number) {
		Log.e("HybridActivityManager","popActivity()----number: "+number+", activityStack.size(): "+activityStack.size());
		// number must not exceed the stack size, since getLast throws NoSuchElementException on an
		// empty list.
		for (int i = 0; i < number; i++) {
			HybridBrowsingHistory activity = activityStack.getLast();
			if (activity.getActivity() != null) {
				activity.getActivity().finish();
			}
			activityStack.removeLast();
		}
	}

	/**
	 * 出栈指定活动
	 */
	public void popIndexActivity(int index) {
		// index counts from the bottom, 0 being the first pushed; indexes at or past the size are
		// ignored, and a negative index throws.
		if(activityStack.size() > index){
			HybridBrowsingHistory activity = activityStack.get(index);
			if (activity.getActivity() != null) {
				activity.getActivity().finish();
			}
			activityStack.remove(index);
		}
	}

	/**
	 * 当前堆栈数量
	 * @return
	 */
	public int getStackSize() {
		return activityStack.size();
	}

	/**
	 * 获取堆栈
	 * @return
	 */
	public List<HybridBrowsingHistory> getHybridBrowsingHistoryList(){
		// Returns a new list, so callers can change it without touching the stack; the elements
		// are shared.
		List<HybridBrowsingHistory> cHybridBrowsingHistoryList =new ArrayList<>();
		for(int i=0;i<activityStack.size();i++){
			cHybridBrowsingHistoryList.add(activityStack.get(i));
		}
		return cHybridBrowsingHistoryList;
	}

}
