/*
 * A Serializable bundle of six string fields (account_type, sdk_appid, expire, identifier, tls and
 * cyvabex_tls) with a toString that prints all of them.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

public class TxSign implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String account_type;
	public String sdk_appid;
	/**
	 * Kept as a string, so any time arithmetic needs parsing first.
	 */
	public String expire;
	public String identifier;
	public String tls;
	public String cyvabex_tls;

    @Override
    public String toString() {
        return "TxSign{" +
                "account_type='" + account_type + '\'' +
                ", sdk_appid='" + sdk_appid + '\'' +
                ", expire='" + expire + '\'' +
                ", identifier='" + identifier + '\'' +
                ", tls='" + tls + '\'' +
                ", cyvabex_tls='" + cyvabex_tls + '\'' +
                '}';
    }
}
