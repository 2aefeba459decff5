/*
 * Drives a touch keypad for typing a payment amount and shows it padded to two decimals. Each
 * click in onClick first rebuilds the raw typed text from the stored padded value. It then applies
 * the key, pads the result again and displays it through AppUtils.formatAmount. The counters
 * length, hasDecimalPoint and decimalDigitCount carry over between clicks and must match the
 * stored text, since the rebuild step trims by them. The confirm path opens TradeNextActivity with
 * the amount and posts a delayed message whose handler clears the entry.
 */
package com.pos.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pos.utils.AppUtils;

import app.receipt.CheckoutPanel;

import app.codec.StringResources;

/**
 * 交易
 */
public class TradeActivity extends Activity implements OnClickListener {
	private TextView amountView;
	/**
	 * Raw working text. It is rebuilt from amountValue at the start of every click and then
	 * extended or trimmed by the key.
	 */
	private String inputText;
	/**
	 * Padded value that is shown on screen, e.g. "12.50". Besides the counters below, it is the
	 * only entry state kept between clicks.
	 */
	private String amountValue;
	/**
	 * Characters typed, counting the point. Zero means nothing has been typed and the screen reads
	 * "0.00".
	 */
	private int length;
	private boolean hasDecimalPoint;
	/**
	 * Digits after the point, from 0 to 2. At 2, any further digit key is ignored.
	 */
	private int decimalDigitCount;
	private static final int MAX_INTEGER_DIGITS = 7;
	private CheckoutPanel keypadLayout = null;
	private final int MSG_RESET_AMOUNT = 9999999;
	/**
	 * Created on the main thread, so the delayed reset runs there and may write to amountView
	 * directly.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (MSG_RESET_AMOUNT == msg.what) {
				resetInput();
				TradeActivity.this.amountView.setText("0.00");
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call stays above it.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		this.keypadLayout = new CheckoutPanel(this);
		super.setContentView(keypadLayout);

		// bindButtons also sets amountView, which later clicks and the reset message write to.
		bindButtons();
		resetInput();
	}

	private void bindButtons() {
		keypadLayout.doubleZeroKey.setOnClickListener(this);
		keypadLayout.key1.setOnClickListener(this);
		keypadLayout.key2.setOnClickListener(this);
		keypadLayout.key3.setOnClickListener(this);
		keypadLayout.key4.setOnClickListener(this);
		keypadLayout.key5.setOnClickListener(this);
		keypadLayout.key6.setOnClickListener(this);
		keypadLayout.key7.setOnClickListener(this);
		keypadLayout.key8.setOnClickListener(this);
		keypadLayout.key9.setOnClickListener(this);
		keypadLayout.dotKey.setOnClickListener(this);
		keypadLayout.key0.setOnClickListener(this);
		keypadLayout.summaryView.setOnClickListener(this);
		keypadLayout.receiptView.setOnClickListener(this);
		keypadLayout.listView.setOnClickListener(this);
		keypadLayout.titleBar.backIcon
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TradeActivity.this.finish();
					}
				});
		amountView = keypadLayout.amountText;
	}

	private void resetInput() {
		this.length = 0;
		this.decimalDigitCount = 0;
		this.inputText = "";
		this.amountValue = "0.00";
		this.hasDecimalPoint = false;
	}

	/**
	 * Keys append their own caption text, so what gets typed comes from the button labels in the
	 * panel.
	 */
	private String readButtonText(int buttonId) {
		Button button = (Button) findViewById(buttonId);
		return button.getText().toString();
	}

	@Override
	public void onClick(View v) {
		// 根据ID响应用户事件
		int keyId = v.getId();

		// Rebuild example: with length 0, "0.00" becomes "0". With no point, "12.00" becomes "12".
		// With a point and one decimal, "12.50" becomes "12.5". With a point and no decimals,
		// "12.00" becomes "12.". At two decimals the value is already raw.
		this.inputText = this.amountValue;
		if (0 == length) {
			this.inputText = this.inputText.substring(0,
					this.inputText.indexOf(".00"));
		} else {
			if (false == hasDecimalPoint) {
				this.inputText = this.inputText.substring(0,
						this.inputText.indexOf(".00"));
			} else {
				if (1 == decimalDigitCount) {
					this.inputText = this.inputText.substring(0,
							this.inputText.length() - 1);
				} else if (0 == decimalDigitCount) {
					this.inputText = this.inputText.substring(0,
							this.inputText.length() - 2);
				}
			}
		}

		// 确定输入整数位不超过MAX_INTEGER_DIGITS、
		// 小数不超过两位
		int maxLength = MAX_INTEGER_DIGITS;
		// The point counts toward length, so the allowance grows by one once it is typed. The
		// integer check below only fires without a point.
		if (this.hasDecimalPoint) {
			maxLength += 1;
		}
		// The four ids listed, which include delete, clear and the point, skip these limits so
		// they still work on a full entry.
		if (528403 != keyId && 528405 != keyId
				&& 528402 != keyId && 528404 != keyId) {
			if (2 <= decimalDigitCount) {
				return;
			}
			// Example: "1234567" has length 7 and no decimals, so an eighth integer digit shows
			// the limit toast and is dropped.
			if ((length - decimalDigitCount) == maxLength && !hasDecimalPoint) {
				Toast.makeText(this, StringResources.getAmountLimitReachedMessage(),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// 根据按键拼接输入
		String inputKey = "0.00";
		switch (keyId) {
		case 528385:
		case 528386:
		case 528387:
		case 528388:
		case 528389:
		case 528390:
		case 528391:
		case 528392:
		case 528393:
			// The leading "0" left by the rebuild is dropped, so a first key labelled "5" yields
			// "5", not "05".
			if (0 == length) {
				this.inputText = "";
			}
			if (hasDecimalPoint) {
				decimalDigitCount += 1;
			}
			length += 1;
			inputKey = this.inputText.concat(readButtonText(keyId));
			break;
		case 528402:// 小数点
			if (!hasDecimalPoint) {
				hasDecimalPoint = true;
				// Example: a point on an empty entry turns "0" into "0.", which the padding below
				// shows as "0.00".
				inputKey = this.inputText.concat(".");
				length += 1;
			} else {
				inputKey = this.inputText;
			}
			break;
		case 528400:// 0
			if (0 != length) {
				length += 1;
				if (hasDecimalPoint) {
					decimalDigitCount += 1;
				}
				inputKey = this.inputText.concat(readButtonText(keyId));
			} else {
				// A zero on an empty entry is ignored; length stays 0, so the padding shows
				// "0.00".
				inputKey = "";
			}
			break;
		case 528401:// 00
			if (0 == length) {
				// 无输入时忽略
				return;
			} else if (hasDecimalPoint) {
				// 有输入小数时忽略
				return;
			} else {
				// 整数位只剩一位时只补一个0
				if (((length - decimalDigitCount) == MAX_INTEGER_DIGITS - 1)
						&& (hasDecimalPoint == false)) {
					// Example: with six integer digits "123456", only one zero fits, giving
					// "1234560.00". That value is stored and shown here, and the method returns
					// before the common padding.
					length += 1;
					inputKey = this.inputText.concat("0");
					if (1 == decimalDigitCount) {
						inputKey = inputKey.concat("0");
					} else if (0 == decimalDigitCount && hasDecimalPoint) {
						inputKey = inputKey.concat("00");
					} else if (0 == decimalDigitCount
							&& !inputKey.contains(".")) {
						inputKey = inputKey.concat(".00");
					}
					amountValue = inputKey;

					this.amountView.setText(AppUtils.formatAmount(inputKey));
					return;
				} else {
					// Otherwise both zeros are appended and length grows by two, e.g. "123"
					// becomes "12300".
					length += 2;
					inputKey = this.inputText.concat(readButtonText(keyId));
				}
			}
			break;
		case 528403:// 删除
			if (0 != length) {
				if (hasDecimalPoint) {
					// With two decimals only the last digit goes. Otherwise the point and any
					// single decimal after it are removed and the point flag is cleared; length
					// falls by the characters removed.
					if (2 == decimalDigitCount) {
						decimalDigitCount -= 1;
						inputKey = this.inputText.substring(0,
								this.inputText.length() - 1);
					} else {
						hasDecimalPoint = false;
						if (1 == decimalDigitCount) {
							length -= 1;
						}
						inputKey = this.inputText.substring(0,
								this.inputText.length() - 1 - decimalDigitCount);
						decimalDigitCount = 0;
					}
				} else {
					// Without a point only the last digit goes. Deleting the sole digit leaves
					// length 0, so the screen returns to "0.00".
					inputKey = this.inputText.substring(0,
							this.inputText.length() - 1);
				}
				length -= 1;
			} else {
				inputKey = "";
			}
			break;
		case 528404:// 清除
			resetInput();
			// Breaks to the padding below with length 0, which also resets amountValue to "0.00".
			this.amountView.setText("0.00");
			break;
		case 528405:
			// 获取输入的金额
			String string = this.amountView.getText().toString();
			// 去掉逗号
			string = string.replace(",", "");
			// The display text is parsed after its commas are stripped. An amount that is not
			// above zero shows the prompt instead.
			double money = Double.parseDouble(string);
			if (money > 0.00) {
				Intent intent = new Intent(TradeActivity.this,
						TradeNextActivity.class);
				// The amount is passed on under "payMoney" as a two-decimal string. The reset
				// message clears the entry 3 seconds later.
				intent.putExtra("payMoney", String.format("%.2f", money));
				startActivity(intent);
				// 启用定时器计时3秒后金额数据清空
				handler.sendEmptyMessageDelayed(MSG_RESET_AMOUNT, 3000);
			} else {
				AppUtils.showToast(TradeActivity.this,StringResources.getEnterAmountPrompt());
			}
			// Returns before the padding step, so this key leaves amountValue unchanged until the
			// reset message runs.
			return;
		default:
			// Any other id leaves the raw text as is and only pads it again.
			inputKey = this.inputText;
			break;
		}

		// Padding example: "12.5" gets "0", "12." gets "00" and "12" gets ".00".
		if (0 != length) {
			if (1 == decimalDigitCount) {
				inputKey = inputKey.concat("0");
			} else if (0 == decimalDigitCount && hasDecimalPoint) {
				inputKey = inputKey.concat("00");
			} else if (0 == decimalDigitCount && !inputKey.contains(".")) {
				inputKey = inputKey.concat(".00");
			}
		} else {
			inputKey = "0.00";
		}
		this.amountValue = inputKey;
		this.amountView.setText(AppUtils.formatAmount(inputKey));
	}
}
