/*
 * Parses a comma-separated list of name=value pairs and copies the values onto same-named fields
 * of an object by reflection. getFieldNamesFromStr collects the names; parse walks the object's
 * declared fields and, for each named one, fetches its text with getFieldValuesFromStr and
 * converts it to the field's boxed type. Res returns the same object together with whether
 * reflection succeeded.
 */
package com.elberel.teacher.funchat.database;

import android.text.TextUtils;

import com.welvonor.publicutils.log.AppLog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class SelfObjectParser {
	
	private static final String TAG = "SelfObjectParser";
	
	/**
	 * Returns the names in input order, trimmed, or null for a null or empty string. For "a=1,
	 * b='x'" the first pass cuts "a" before the '=', and the second cuts " b" and trims it, giving
	 * {a, b}. A segment with no '=' is taken whole, and a leading comma adds an empty name.
	 */
	public static Set<String> getFieldNamesFromStr(String paramNames){
		AppLog.d(TAG,"getFieldNamesFromStr,query:" + paramNames);
		if(TextUtils.isEmpty(paramNames)){
			return null;
		}
		Set<String> fieldNames = new LinkedHashSet<String>();
		int start = 0;
		do {
			int next = paramNames.indexOf(',', start);
			if (next == -1) {
				next = paramNames.length();
			}
			int equals = paramNames.indexOf('=', start);
			if (equals > next || equals == -1) {
				equals = next;
			}
			String param = paramNames.substring(start, equals);
			if(!TextUtils.isEmpty(param)){
				param = param.trim();
			}
			fieldNames.add(param);
			start = next + 1;
		} while (start < paramNames.length());
		return Collections.unmodifiableSet(fieldNames);
	}
	
	public static String getFieldValuesFromStr(String paramValues,String parmName){
		if (parmName == null) {
			throw new NullPointerException("key");
		}
		if(TextUtils.isEmpty(paramValues)){
			return "";
		}
		// All spaces are removed first, including those inside values, so "b='x y'" yields "'xy'".
		String query = paramValues.replace(" ", "");
		AppLog.d(TAG,"getFieldValuesFromStr,key:" + parmName);
		AppLog.d(TAG,"getFieldValuesFromStr,query:" + query);
		int begin,next;
		begin = 0;
		final int length = query.length();
		do {
			int comma = query.indexOf(',', begin);
			next = comma;
			if (next == -1) {
				next = length;
			}
			int endName = query.indexOf('=', begin);
			if (endName > next || endName == -1) {
				endName = next;
			}
			int nameLen = endName - begin;
			// Names match exactly and case-sensitively; a bare name with no '=' returns an empty
			// string, and a name found in no segment returns null.
			if (nameLen == parmName.length() && query.regionMatches(begin, parmName, 0, parmName.length())) {
				if(endName == next){
					//field name matched,but has no field value
					return "";
				}
				String value = query.substring(endName + 1, next);
				return TextUtils.isEmpty(value) ? value : value.trim();
			}
			// last segment checked without a match
			if (comma == -1){
				return null;
			}
			begin = next + 1;
		} while (true);
	}

	public static <T> Res<T> parse(T t,String query) {
		if(t == null){
			throw new NullPointerException();
		}
		Res<T> res = new Res<T>();
		res.data = t;
		Class<? extends Object> cls = t.getClass();
		// Only fields declared on the object's own class are considered, not inherited ones.
		Field[] fields = cls.getDeclaredFields();
		if(fields == null || fields.length == 0){
			AppLog.d(TAG,"parse,T has no field..");
			res.isParseOk = true;
			return res;
		}
		Set<String> paramNames = getFieldNamesFromStr(query);
		if(paramNames == null || paramNames.size() == 0){
			AppLog.d(TAG,"parse field Names == null");
			res.isParseOk = true;
			return res;
		}
		String name;
		
		try {
			for(Field field:fields){
				name = field.getName();
				AppLog.d(TAG,"parse,field name:" + name);
				AppLog.d(TAG,"parse,paramNames.contains(name):" + paramNames.contains(name));
				if(paramNames.contains(name)){
					String paramValue = getFieldValuesFromStr(query, name);
					AppLog.d(TAG,"parse,field paramValue:" + paramValue);
					// Types are matched by boxed class name only, so primitive int, double or
					// boolean fields are never set, and a value that fails to parse leaves its
					// field unchanged.
					if (field.getGenericType().toString().equals("class java.lang.Integer")) {
						try {
							int param = Integer.parseInt(paramValue);
							field.setAccessible(true);
							field.set(res.data, param);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(field.getGenericType().toString().equals("class java.lang.Double")){
						try {
							double param = Double.parseDouble(paramValue);
							field.setAccessible(true);
							field.set(res.data, param);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(field.getGenericType().toString().equals("class java.lang.Boolean")){
						try {
							// Any text other than "true", in any letter case, gives false.
							boolean param = Boolean.parseBoolean(paramValue);
							field.setAccessible(true);
							field.set(res.data, param);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(field.getGenericType().toString().equals("class java.lang.String")){
						// Surrounding single quotes are stripped, so "'abc'" becomes "abc", while
						// a lone "'" stays as it is.
						if(paramValue.length() > 1 && paramValue.startsWith("'") && paramValue.endsWith("'")){
							paramValue = paramValue.substring(1,paramValue.length()-1);
						}
						field.setAccessible(true);
						field.set(res.data, paramValue);
					}
				}
			}
		} catch (IllegalAccessException e) {
			// Fields set before the failure keep their new values even though isParseOk is false.
			e.printStackTrace();
			res.isParseOk = false;
			return res;
		}
		res.isParseOk = true;
		return res;
	}
	
	public static class Res<T>{
		public T data;
		public boolean isParseOk;
	}
}
