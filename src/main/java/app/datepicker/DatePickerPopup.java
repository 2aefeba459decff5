/*
 * Shows a bottom popup with year, month and day wheels taken from a DatePickerView, preset from a
 * hyphen-separated date string, and reports the confirmed date to a DateSelectedListener as
 * yyyy-MM-dd. The constructor reads the wheels and buttons from the view and turns the initial
 * date into wheel indexes. It installs adapters and hooks one change listener on every wheel, so
 * any turn rebuilds the day wheel through updateDayWheel. The year wheel spans the current year
 * and the twenty before it, so index 20 is the current year. setListener must be called before
 * confirm is tapped, because the click handler calls the listener directly.
 */
package app.datepicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Calendar;

import app.image.DateUtils;
import app.pressimage.ColorTextButton;
import app.pressimage.WheelView;
import app.resources.StringRes;
import app.ui2.DatePickerView;
import app.wheel.OnWheelChangedListener;
import app.wheel.TextWheelAdapter;
import app.wheel.Wheel;

public class DatePickerPopup extends PopupWindow
{
	private DatePickerView pickerView=null;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	
	private int currentYear;
	private String dateText;
	/**
	 * Default year index: the year wheel runs from currentYear-20 to currentYear, so index 20
	 * preselects the current year when no date is given.
	 */
	private int yearOffset=20; 
	/**
	 * Zero-based month and day indexes; 0 and 0 preselect the first month and the first day.
	 */
	private int monthOffset=0; 
	private int dayOffset=0;
	private Activity activity;
	private String[] labels;
	private NumericWheelAdapter yearAdapter;
	private NumericWheelAdapter monthAdapter;
	private NumericWheelAdapter dayAdapter;
	private ViewFlipper flipper;
	private ColorTextButton confirmButton; 
	private ColorTextButton cancelButton;
	DateSelectedListener listener;
	
	/**
	 * Receives the confirmed date string produced by formatDate.
	 */
	public static interface DateSelectedListener {
		void onDateSelected(String dateStr);
	}
	
	public DatePickerPopup(final Activity activity, String date)
	{
		super(activity);
		this.activity = activity;
		this.dateText = date;
		pickerView = new DatePickerView(this.activity);
		flipper = new ViewFlipper(activity);
		flipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
        yearWheel	= pickerView.yearWheel;
        monthWheel  = pickerView.monthWheel;
        dayWheel 	= pickerView.dayWheel;
        
        confirmButton = pickerView.confirmButton;
        cancelButton = pickerView.cancelButton;
        
        confirmButton.setOnClickListener(new View.OnClickListener() {
			// Rebuilds the date from the wheel indexes: year index i gives currentYear-(20-i), so
			// index 15 is five years back. Month and day indexes are zero-based, hence the +1 on
			// each. It notifies the listener and then closes the popup.
			@Override
			public void onClick(View view) {
				//对界面的响应事件在这里执行
				String dateStr=formatDate(
						currentYear - (20 - yearWheel.getCurrentItem()),
						monthWheel.getCurrentItem() + 1, 
						dayWheel.getCurrentItem() + 1);
				
				listener.onDateSelected(dateStr);
				dismiss();
			}
		});// set on-click listener.
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();//关闭日历
			}
		});// set on-click listener.
        
        Calendar calendar = Calendar.getInstance();
        // One listener is shared by all three wheels, so any change recomputes the day range. This
        // local name shadows the field; the confirm handler uses the field.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
			public void onChanged(Wheel wheel, int oldValue, int newValue) {
                updateDayWheel(yearWheel, monthWheel, dayWheel);
            };
        };
        
        currentYear = calendar.get(Calendar.YEAR);
        // Expects year-month-day separated by hyphens with three numeric parts; fewer parts or
        // non-numbers throw. Example: a date three years back gives yearOffset 20-3 = 17, and
        // month "5" gives monthOffset 4.
        if(date!=null && date.contains("-")){
        	String []dints = date.split("-");
        	String yearStr = dints[0];
        	yearOffset = 20 - (currentYear - Integer.parseInt(yearStr));
        	monthOffset = Integer.parseInt(dints[1])-1;
        	dayOffset = Integer.parseInt(dints[2])-1;
        }
        // Suffix labels indexed as used below: 0 for year, 1 for month, 2 for day.
        labels = StringRes.getDateLabels();
        
        monthAdapter	= new NumericWheelAdapter(activity,1,12,5);
        monthAdapter.setLabel(labels[1]);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(monthOffset);
        monthWheel.addChangingListener(listener);
        
        // Twenty-one entries, from currentYear-20 up to currentYear.
        yearAdapter 	= new NumericWheelAdapter(activity,currentYear-20,currentYear,-20);
        yearAdapter.setLabel(labels[0]);
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCurrentItem(yearOffset);
        yearWheel.addChangingListener(listener);
        
        // The first call installs a day adapter so the preset index can be applied. The second
        // call clamps that index to the month's length and refreshes dateText.
        updateDayWheel(yearWheel, monthWheel, dayWheel);
        dayWheel.setCurrentItem(dayOffset);
        updateDayWheel(yearWheel, monthWheel, dayWheel);
        
        dayWheel.addChangingListener(listener);

        flipper.addView(pickerView);
		// 100 × 60000 ms is 100 minutes between flips; with a single child, flipping keeps showing
		// the same view.
		flipper.setFlipInterval(100 * 60000);
		setContentView(flipper);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);

		// Fully transparent color, so the popup has a background drawable but shows no color of
		// its own.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		// Slides the picker up from one full height of itself below to its resting place, over 500
		// ms.
		Animation an = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		an.setDuration(500);
		pickerView.startAnimation(an);

		update();
		
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y)
	{
		super.showAtLocation(parent, gravity, x, y);
		// Flipping starts only once the popup is on screen.
		flipper.startFlipping();
	}

	    /**
     * 日期控件：根据年、月滚轮刷新日滚轮
     */
    private void updateDayWheel(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
        // Builds a calendar from the wheel positions and takes the month's actual length. It
        // replaces the day adapter with 1..dayMax and keeps the selected day inside that range.
        Calendar calendar = Calendar.getInstance();
        // Day is set to 1 before the month changes, so a day of month larger than the target
        // month's length cannot roll the calendar into the following month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + yearWheel.getCurrentItem());
        calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());

        int dayMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayAdapter = new NumericWheelAdapter(activity, 1, dayMax, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        dayAdapter.setLabel(labels[2]);
        dayWheel.setViewAdapter(dayAdapter);

        // Clamps the day index: selecting the 31st (index 30) in a 30-day month gives min(30,
        // 31)-1 = 29, the 30th.
        dayWheel.setCurrentItem(Math.min(dayMax, dayWheel.getCurrentItem() + 1) - 1, false);
        
        String yearStr  = String.valueOf(calendar.get(Calendar.YEAR)-100);
        String monthStr = String.valueOf(monthWheel.getCurrentItem() + 1);
        String dayStr   = String.valueOf(dayWheel.getCurrentItem() + 1);
        
        dateText = yearStr + "-"+monthStr+"-"+dayStr;
    }

    /**
     * Text wheel adapter over an integer range with size-24 sans-serif items. formatItem records
     * the last index it formatted in currentValue.
     */
    private class NumericWheelAdapter extends TextWheelAdapter {
        int currentValue; //当前值
        int offset; //偏移量
        public NumericWheelAdapter(Context context, int minValue, int maxValue, int offset) {
            super(context, minValue, maxValue);
            this.offset = offset;
            setItemTextSize(24);
        }

        @Override protected void styleItemView(TextView view) {
            super.styleItemView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }
        
        @Override
        public CharSequence formatItem(int index) {
        	currentValue = index;
            return super.formatItem(index);
        }
        
    }

    /**
     * 格式化年月日的字符串
     * @param month 从1开始
     * @param day 从1开始
     */
    private String formatDate(int year,int month,int day){
    	// Joins the parts with hyphens and hands them to DateUtils.reformatDate with source
    	// pattern yyyy-M-dd and target pattern yyyy-MM-dd, returning its result.
    	String dateStr=DateUtils.reformatDate(year + "-" + month + "-" + day, "yyyy-M-dd", "yyyy-MM-dd");
    	return dateStr;
    }

	/**
	 * @param listener the listener to set
	 */
	public void setListener(DateSelectedListener listener) {
		// The confirm button's handler calls this listener.
		this.listener = listener;
	}
}
