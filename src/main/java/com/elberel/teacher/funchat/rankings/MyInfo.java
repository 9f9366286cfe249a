/*
 * Holds the current teacher's own ranking figures, which DayTabFragment copies field by field into
 * a Rank_List row; toString leaves out account and labels tch_id as uid.
 */
package com.elberel.teacher.funchat.rankings;

public class MyInfo{
	int tch_id ;
	float total_minutes;
	int rank;
	String nickname;
	String avatar;
	float account;
	int is_like;
	int like_count;
	@Override
	public String toString() {
		return "MyInfo{" +
				"uid=" + tch_id +
				", total_minutes=" + total_minutes +
				", rank=" + rank +
				", nickname='" + nickname + '\'' +
				", avatar='" + avatar + '\'' +
				", is_like=" + is_like +
				", like_count=" + like_count +
				'}';
	}
}
