package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

/**
 * A reply with no data: the server's code and message. Error replies are parsed into it too.
 */
public class Result implements Serializable {

	public int code;
	public String msg;

	public Result() {
	}

	public Result(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

    @Override
    public String toString() {
        return "Result{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
