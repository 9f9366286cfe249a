package com.elberel.teacher.funchat.rankings;

/**
 * One row of a ranking list. DayTabFragment and WeekTabFragment also build one from MyInfo.
 */
public class Rank_List {
	public int tch_id;
	public int rank;
	public String avatar;
	public String nickname;
	public float total_minutes;
	public float account;
	public int is_like;
	public int like_count;

	public int getUid() {
		return tch_id;
	}
}
