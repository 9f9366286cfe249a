/*
 * Serializable holder that Gson fills from the Facebook profile JSON; the snake_case field names
 * map straight to the JSON keys.
 */
package com.elberel.teacher.funchat.login;

import java.io.Serializable;

/** 
 * facebook返回json解析的bean
 */
public class FacebookUserBean implements Serializable {
	String id;
	String email;
	String first_name;
	String last_name;
	String gender;
	String updated_time;
	String verified;
	String link;
	String timezone;
	String locale;
	String name;

}
