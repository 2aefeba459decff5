/*
 * Date picker dialog with cyclic year, month and day wheels; its OK button hands a year-month-day
 * string to a listener. The constructor centres and sizes the window, then runs init to find the
 * wheels and wire the buttons. setDate must be called next, since it installs the wheel adapters
 * and the scroll listeners that resize the day wheel to 31, 30, 29 or 28 days as the month or year
 * changes. Any button click dismisses the dialog.
 */
package com.pelrirex.xunjia.common.frame.ui.basecomponent.dialog;

import android.app.Activity;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.wheelview.NumericWheelAdapter;
import com.pelrirex.xunjia.common.frame.customviews.wheelview.WheelView;
import com.pelrirex.xunjia.common.frame.utils.OnWheelScrollListener;

import java.util.Arrays;
import java.util.List;

public class DateDialog extends BaseDialog {

	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private OnDateSelectListener listener;
	/**
	 * Years run from minYear to maxYear, and year-wheel indexes are offsets from minYear.
	 */
	private static int minYear = 1900;
	private static int maxYear = 2100;

	public DateDialog(Activity activity) {

		super(activity, R.layout.dialog_time);
		// 获得NotificationDialog的window，调整其属性
		getWindow().setGravity(Gravity.CENTER);
		
		// Dialog宽度为屏幕宽度减50
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// The width in pixels is the display width less 50, so a 1080-pixel display gives 1030.
		p.width = d.getWidth() - 50;
		getWindow().setAttributes(p);
		this.init();
		
		
	}

	public DateDialog setOnDateSelectListener(OnDateSelectListener listener){
		this.listener=listener;
		return this;
	}

	@Override
	public void initViews() {
		super.initViews();
		yearWheel = (WheelView) findViewById(R.id.wv_year);
		monthWheel = (WheelView) findViewById(R.id.wv_month);
		dayWheel = (WheelView) findViewById(R.id.wv_day);
		
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_no).setOnClickListener(this);
		
	}

	/**
	 * sMonth is zero-based (0 is January) and sDay is one-based. For 2024, 1, 29, the year wheel
	 * goes to index 124 and the month wheel to item 1. The day wheel gets 29 days for the leap
	 * February and goes to item 28.
	 */
	public DateDialog setDate(int sYear,int sMonth,int sDay,int upperYear,int lowerYear){
		
		//设置日期参数
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };
		
		//转换为LIST
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		
		//给WheelView赋值adapter
		yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear));
		yearWheel.setCyclic(true); //循环
		yearWheel.setLabel(getContext().getResources().getString(R.string.year)); // 添加文字
		yearWheel.setCurrentItem(sYear - minYear); //初始化值
		
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		monthWheel.setCyclic(true);
		monthWheel.setLabel(getContext().getResources().getString(R.string.month));
		monthWheel.setCurrentItem(sMonth);
		
		dayWheel.setCyclic(true);
		
		//弹出时判断是否在该月设定天数--SolarMonth
		//排除月份
		if (list_big.contains(String.valueOf(sMonth + 1))) { 
			dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(sMonth + 1))) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((sYear % 4 == 0 && sYear % 100 != 0) || sYear % 400 == 0) {
				dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
			} else {
				dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
			}
		}
		dayWheel.setLabel(getContext().getResources().getString(R.string.day));
		dayWheel.setCurrentItem(sDay - 1);
		
		//滑动监听 调整日（1-31）最大值，年份改变调整时间倒数重新计算：如非闰年29---28
		final OnWheelScrollListener yearListener = new OnWheelScrollListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is a wheel index, so adding minYear gives the year. The month is read
				// from the other wheel.
				int sYear=minYear+newValue;
				if (list_big.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) { 
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					// 闰年
					if ((sYear % 4 == 0 && sYear % 100 != 0) || sYear % 400 == 0) {
						dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
					} else {
						dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
			}
		};
		final OnWheelScrollListener monthListener = new OnWheelScrollListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The year is rebuilt from the year wheel's current index for the February check.
				int sMonth=newValue+1; //滚动完成的月份值
				if (list_big.contains(String.valueOf(sMonth))) { 
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(sMonth))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					// 闰年
					if (((yearWheel.getCurrentItem() + minYear) % 4 == 0 && (yearWheel.getCurrentItem() + minYear) % 100 != 0)|| (yearWheel.getCurrentItem() + minYear) % 400 == 0) {
						dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
					} else {
						dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
			}
		};
		// Listeners are added only here, so without setDate the day count never follows the other
		// wheels.
		yearWheel.addScrollListener(yearListener); //设置year监听，进行相关天数调整
		monthWheel.addScrollListener(monthListener);
		return this; //返回dialog进行后续操作
	}

	public DateDialog setDateSimple(int sYear,int sMonth,int sDay){

		// Passes 0 for both extra year arguments.
		this.setDate(sYear, sMonth,sDay, 0, 0);
		return this;
	}

	@Override
	public void initData() {
		super.initData();
		
	}
	
	@Override
	public void initListeners() {
		super.initListeners();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ok:
				if(listener!=null){
					listener.onDateSelected(getSelectedDate());
				}
				break;
			case R.id.btn_no:
				if(listener!=null){
					listener.onCancel();
				}
				break;
		}
		// Either button dismisses the dialog, after calling the listener if one is set.
		this.dismiss();
	}
	
	public String getSelectedDate(){
		//得到转换后的YEAR
		StringBuffer sb = new StringBuffer();
		// Indexes are mapped back to values with no zero padding, so indexes 124, 1 and 4 give
		// 2024-2-5.
		sb.append(yearWheel.getCurrentItem() + minYear).append("-").append(monthWheel.getCurrentItem() + 1)
				.append("-").append(dayWheel.getCurrentItem() + 1);
		return sb.toString();
	}
	
	public interface OnDateSelectListener{

		void onDateSelected(String selectedDate);

		void onCancel();
	}
}
