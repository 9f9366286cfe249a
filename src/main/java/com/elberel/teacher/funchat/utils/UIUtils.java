/*
 * Small UI helpers: a centred short toast, and currency display that depends on the teacher type
 * stored in Prefs. For type 0, prices are converted between stored yuan amounts and dollars using
 * the rate saved in Prefs, formatted with two decimals; other types get the yen sign and unchanged
 * amounts.
 */
package com.elberel.teacher.funchat.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Locale;

public class UIUtils {

	public static void showToast(Context context,
			String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * 
	 * 根据老师类型，0显示美金$，其它显示¥
	 * @return
	 */
	public static String getMoneySymbol() {
		if (Prefs.getInstance().getTeacherType() == 0) {
			return "$";
		} else {
			return "\u00a5";
		}
	}
	
	/**
	 * 
	 * 根据记录的汇率由人民币转换为美金显示
	 * @return
	 */
	public static String getPrice(String rmb) {
		String price = rmb;
		if (Prefs.getInstance().getTeacherType() == 0) {
			Float rate = Float.parseFloat(Prefs.getInstance().getRate());
			// Divides by the rate: "70" with rate "7" gives "10.00". Locale.US keeps the dot as
			// decimal separator; text that is not a number throws NumberFormatException.
			price = String.format(Locale.US, "%.2f", Double.valueOf(price)/rate);
		}
		return price;
	}
	
	public static String getEditPrice(String usd) {
		String price = usd;
		if (Prefs.getInstance().getTeacherType() == 0) {
			Float rate = Float.parseFloat(Prefs.getInstance().getRate());
			// Inverse of getPrice, multiplying by the rate: "10" with rate "7" gives "70.00".
			price = String.format(Locale.US, "%.2f", Double.valueOf(price)*rate);
		}
		return price;
	}
	

}
