/*
 * Builds a table with one row per calendar day from a start date through an end date, both given
 * as yyyyMMdd. Each row holds the date in that format followed by two "0" strings, and the count
 * of filled rows is stored apart from the array length.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/***
 * 日期范围表
 */
public class DateRangeTable {

	/***
	 * 行数
	 */
	private int rowCount;
	/***
	 * 数据
	 */
	private String[][] rows;
	
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	
	/***
	 * 构建日期范围表
	 * @param startDateDic 起始日期(yyyyMMdd)
	 * @param endDateDic 截至日期(yyyyMMdd)
	 */
	public void buildDateRange(String startDateDic,String endDateDic) {
		
		Calendar startCalendar = Calendar.getInstance();
		Calendar endCalendar = Calendar.getInstance();

		int startYear = Integer.parseInt(startDateDic.substring(0, 4));
		int startMonth = Integer.parseInt(startDateDic.substring(4, 6));
		int startDay = Integer.parseInt(startDateDic.substring(6, 8));
		// Calendar months are 0-based, hence the -1; the default lenient calendar rolls an invalid
		// day into the next month.
		startCalendar.set(startYear, startMonth - 1, startDay);

		Calendar countCalendar = Calendar.getInstance();
		countCalendar.set(startYear, startMonth - 1, startDay);
		int endYear = Integer.parseInt(endDateDic.substring(0, 4));
		int endMonth = Integer.parseInt(endDateDic.substring(4, 6));
		int endDay = Integer.parseInt(endDateDic.substring(6, 8));
		endCalendar.set(endYear, endMonth - 1, endDay);
		int count = 0;
		for (; !endCalendar.before(countCalendar); countCalendar.add(
				Calendar.DATE, 1)) {
			count++;
		}

		// 初始化日期列表
		this.rows = new String[count + 1][3];
		int i = 0;
		while (!endCalendar.before(startCalendar)) {
			System.out.println("==" + startCalendar.getTime());
			String dateRegister = dateFormat.format(startCalendar
					.getTime());
			this.rows[i][0] = dateRegister;
			i++;
			startCalendar.add(Calendar.DATE, 1);
		}
		// rowCount, not rows.length, gives the filled rows, because the array was sized one row
		// larger than the counted days and the extra entries stay null. Example: 20240130 to
		// 20240202 fills 4 rows, and an end before the start fills none.
		this.setRowCount(i);
		for (int j = 0; j < i; j++) {
			this.rows[j][1] = "0";
			this.rows[j][2] = "0";
		}
	}
	
	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public String[][] getRows() {
		return rows;
	}

	public void setRows(String[][] rows) {
		this.rows = rows;
	}
}
