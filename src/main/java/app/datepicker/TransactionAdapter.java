/*
 * Adapts a list of transaction records, each a map of string fields, into TransactionRowView rows
 * for a list view. getView reads TXN_TM, TXN_CD, TXN_STS and TXN_AMT from a record. It fills the
 * date, type-plus-status and amount views through a TransactionViewHolder kept in the row's tag.
 * setRecords swaps the list and notifies observers so the list redraws.
 */
package app.datepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.codec.ThemeColors;
import app.image.DateUtils;
import app.ui2.TransactionRowView;
import model.TxnType;

public class TransactionAdapter extends BaseAdapter {

	private List<Map<String, String>> records;
	private Context context;
	private TransactionRowView rowView = null;
	
	public TransactionAdapter(Context context,
			List<Map<String, String>> records){
      
      this.records  = records;
      this.context  = context;
      
   }
	
	public void setRecords(List<Map<String, String>> records) {
		this.records = records;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of an exception.
		return records==null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each record must be a HashMap; any other Map implementation throws ClassCastException
		// here.
		HashMap<String, String> record = (HashMap<String, String>) records.get(position);
		
		TransactionViewHolder holder = null;
		rowView= new TransactionRowView(context);
		if (convertView == null) {
			holder = new TransactionViewHolder();
			convertView  = rowView;
			
			holder.dateText = rowView.dateText;
			holder.typeText = rowView.typeText;
			holder.amountText = rowView.amountText;
			
			// Keeping the holder in the tag lets a recycled row reuse its text views.
			convertView.setTag(holder);
		} else {
			holder = (TransactionViewHolder) convertView.getTag();
		}
		//交易日期
		holder.dateText.setText(DateUtils.reformatDate(record.get("TXN_TM"), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
		// An unknown transaction code gives an empty type, so only the status text shows.
		String type = TxnType.findByCode(record.get("TXN_CD"))!=null? TxnType.findByCode(record.get("TXN_CD")).getName() :"";
		// Only "S" counts as success; any other status shows failure, and a missing TXN_STS throws
		// NullPointerException.
		String status = record.get("TXN_STS").equals("S") ? "成功" : "失败";
		//交易的类型
		holder.typeText.setText(type+status);
		System.out.println("交易类型  --"+record.get("TXN_CD"));
		
		// A successful trade shows its amount with "+" in red, and a successful cancel shows it
		// with "-" in green. Anything else is unsigned and gray; for example a successful trade of
		// 12.50 shows "+12.50元".
		if (TxnType.TRADE.getCode().equals(record.get("TXN_CD"))
				&& record.get("TXN_STS").equals("S")) {
			holder.amountText.setText("+"+record.get("TXN_AMT")+"元");
			holder.amountText.setTextColor(Color.RED);
		}else if (TxnType.TRADECANCEL.getCode().equals(record.get("TXN_CD"))
				&& record.get("TXN_STS").equals("S")) {
			holder.amountText.setText("-"+record.get("TXN_AMT")+"元");
			holder.amountText.setTextColor(ThemeColors.getGreen());
		}else{
			holder.amountText.setText(record.get("TXN_AMT")+"元");
			holder.amountText.setTextColor(ThemeColors.getBlackGrayShade());
		}
		
		return convertView;
	}

}
