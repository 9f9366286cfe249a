/*
 * Pairs one page of ranking rows with the current user's own entry.
 */
package com.elberel.teacher.funchat.rankings;

import java.util.List;

public class RankList{
	public List<Rank_List> rank_list;
	public MyInfo myinfo;
}
