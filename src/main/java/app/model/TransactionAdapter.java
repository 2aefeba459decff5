/*
 * Supplies list rows for transaction records stored as string maps keyed TXN_TM, TXN_CD, TXN_STS
 * and TXN_AMT. Each row shows the time, the type name joined to a success or failure word, and the
 * amount. The amount gets a sign and colour by transaction code and status. Rows are InfoRowViews
 * whose text views are cached in a ViewHolder tag.
 */
package app.model;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.codec.ColorPalette;
import model.TxnType;
import app.payment.AppUtils;
import app.ui2.InfoRowView;

public class TransactionAdapter extends BaseAdapter{

	private List<Map<String, String>> data;
	private Context context;
	private InfoRowView itemView = null;
	
	public TransactionAdapter(Context context, List<Map<String, String>> data) {
		this.data = data;
		this.context = context;
	}
	
	public void setData(List<Map<String, String>> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The cast requires each element to be a HashMap; any other Map implementation throws
		// ClassCastException.
		HashMap<String, String> map = (HashMap<String, String>) data
				.get(position);
		// A new row view is built on every call, but it is attached only when there is no recycled
		// view.
		itemView = new InfoRowView(context);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = itemView;
			holder.timeView = itemView.titleView;
			holder.typeView = itemView.subtitleView;
			holder.amountView = itemView.valueView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// TXN_TM is expected in yyyyMMddHHmmss form.
		holder.timeView.setText(AppUtils.convertDateFormat(map.get("TXN_TM"),
				"yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
		String txnCd="";
		// An unknown code leaves the type name empty, so only the status word is shown.
		if(TxnType.findByCode(map.get("TXN_CD"))!=null){
			txnCd=TxnType.findByCode(map.get("TXN_CD")).getName();
		}
		// "S" means success and any other value means failure; a missing TXN_STS throws
		// NullPointerException.
		String txnSts=map.get("TXN_STS").equals("S")?"成功":"失败";
		holder.typeView.setText(txnCd+ txnSts);
		
		System.out.println("交易类型  --"+map.get("TXN_CD"));
		// A successful TRADE is shown in red with "+", a successful TRADECANCEL in green with "-",
		// and everything else unsigned in charcoal. Each branch sets a colour because recycled
		// rows keep their previous one.
		if(TxnType.TRADE.getCode().equals(map.get("TXN_CD"))&&map.get("TXN_STS").equals("S")){
			holder.amountView.setText("+"+map.get("TXN_AMT")+"元");
			holder.amountView.setTextColor(Color.RED);
		}else if(TxnType.TRADECANCEL.getCode().equals(map.get("TXN_CD"))&&map.get("TXN_STS").equals("S")){
			holder.amountView.setText("-"+map.get("TXN_AMT")+"元");
			holder.amountView.setTextColor(ColorPalette.green());
		}else{
			holder.amountView.setText(map.get("TXN_AMT")+"元");
			holder.amountView.setTextColor(ColorPalette.charcoalGray());
		}

		return convertView;
	}

}
