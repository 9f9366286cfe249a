/*
 * A Serializable pair of uid and uc_id, printed by toString, with serialVersionUID fixed at 1.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

public class UcId implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public int uid;
	public int uc_id;

    @Override
    public String toString() {
        return "UcId{" +
                "uid=" + uid +
                ", uc_id=" + uc_id +
                '}';
    }
}
