/*
 * Generic paged response wrapper: page and pages drive DayTabFragment's load-more decisions,
 * page_size is compared with the row count, and data carries the payload.
 */
package com.elberel.teacher.funchat.rankings;

import java.io.Serializable;

public class RankingsBean<T> implements Serializable {

	private static final long serialVersionUID = 24L;
	public int total;
	public int page;
	public int page_size;
	public int pages;
	public T data;
	public int tch_id;

	@Override
	public String toString() {
		return "PageDate{" +
				"total=" + total +
				", page=" + page +
				", page_size=" + page_size +
				", pages=" + pages +
				", data=" + data +
				", tch_id=" + tch_id +
				'}';
	}
}
