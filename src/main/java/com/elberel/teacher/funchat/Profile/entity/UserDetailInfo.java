/*
 * Serializable teacher profile held as flat public fields, plus photo helpers that keep two
 * parallel lists. pics holds raw URL strings, and picUrls wraps the same URLs as PicUrl objects
 * carrying thumbnails and a selection flag. picUrls is built lazily from pics on the first
 * getPicUrls call. After that, addOnePhoto and delSelectedPics edit both lists together, and the
 * selected-picture methods read, clear or delete the entries whose PicUrl flag is set.
 */
package com.elberel.teacher.funchat.Profile.entity;

import com.elberel.teacher.funchat.net.entity.Country;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 老师详细信息
 */
public class UserDetailInfo implements Serializable {

	private static final long serialVersionUID = 2l;

	public static final String TAG = "UserDetailInfo";

	public static final int SEX_MAN = 1;
	public static final int SEX_WOMEN = 2;

	public int id;
	public int tch_id;
	public String email;
	public String nickname;
	public LinkedList<String> pics;
	public int sex;
	public String mobile;
	public String country;
	public String province;
	public String city;
	public String sign;
	public String avatar;
	public String price;
	public int is_online;
	public String star;
	public long total_online;
	public long status;
	public long birthday;
	public CertificateInfo certificates;
    public String tch_tags;
	public long create_time;
	public long update_time;
	public int is_examine;
	public int is_complete;
	public String first_name;
	public String last_name;
	public String country_en;
	public String country_cn;
	public List<Language> language;
	public String video;
	public String video_pic;
	public String audio;
	public String profile;
	public String teach_experience;
	public String teach_years;
	public String interest;
	public String is_notice;
	public Country region;
	public String account;
	public String with_account;
	public int account_check;
	/**
	 * Private and not assigned anywhere in this class; it only appears in toString.
	 */
	private int completeRate;

	public LinkedList<PicUrl> picUrls;
    public Education neweducation;
	public ContactInfo contact_info;

	public WorkExperience newteach_experience;
    public List<String> preferences;


	/**
	 * Built only once, while picUrls is null. After that the cached list is returned as is, so
	 * later direct changes to pics are not reflected in it.
	 */
	public LinkedList<PicUrl> getPicUrls() {
		if (picUrls == null) {
			picUrls = new LinkedList<PicUrl>();
			if (pics != null) {

				for (String url : pics) {
					PicUrl picUrl = new PicUrl();
					picUrl.setmRealPicUrl(url);
					picUrls.add(picUrl);
				}
			}
		}
		return picUrls;
	}

	public LinkedList<String> getPics() {
		return pics;
	}

	/**
	 * Ignores null or empty URLs. getPicUrls runs first so the lazy list exists and already
	 * mirrors pics. The new photo then goes to the front of both lists, and once there are more
	 * than eight, the last entry is dropped from each. For example, adding to eight photos gives
	 * nine, and removeLast brings both lists back to eight.
	 */
	public void addOnePhoto(PicUrl pic) {
		if (pic != null && pic.getmRealPicUrl()!=null && pic.getmRealPicUrl().length()>0) {
			getPicUrls();
			picUrls.addFirst(pic);
			if (pics == null) {
				pics = new LinkedList<String>();
			}
			pics.addFirst(pic.getmRealPicUrl());
			if (picUrls.size() > 8) {
				picUrls.removeLast();
				pics.removeLast();
			}
		}
	}

	/**
	 * Returns null when picUrls was never built or is empty, but an empty list when entries exist
	 * and none is selected, so callers must handle both cases. URLs come back in list order.
	 */
	public List<String> getSelectedPics() {
		if (picUrls == null || picUrls.size() == 0) {
			return null;
		}
		List<String> result = new ArrayList<String>();
		for (PicUrl photoData : picUrls) {
			if (photoData != null) {
				if (photoData.isSelected()) {
					result.add(photoData.getmRealPicUrl());
				}
			}
		}
		return result;
	}

	public void clearSecletedPics() {
		if (picUrls == null || picUrls.size() == 0) {
			return;
		}
		for (PicUrl photoData : picUrls) {
			if (photoData != null) {
				if (photoData.isSelected()) {
					photoData.setSelected(false);
				}
			}
		}
	}

	/**
	 * Collects the selected entries first and removes them afterwards, because removing inside the
	 * for-each would throw ConcurrentModificationException. The matching URLs leave pics as well.
	 */
	public void delSelectedPics() {
		if (picUrls == null || picUrls.size() == 0) {
			return;
		}
		List<PicUrl> delTemp = new ArrayList<PicUrl>();
		/** 浅复制一个新集合，方便移除整集 **/
		for (PicUrl photoData : picUrls) {
			if (photoData != null) {
				if (photoData.isSelected()) {
					delTemp.add(photoData);
				}
			}
		}
		// removeAll matches with equals; PicUrl does not override it, so only the exact objects
		// collected above are removed.
		picUrls.removeAll(delTemp);
		if (pics != null) {
			for (PicUrl photoData : delTemp) {
				// Removes only the first equal URL string, so if pics holds the same URL twice,
				// one copy remains for each deleted entry.
				pics.remove(photoData.getmRealPicUrl());
			}
		}
	}


	public UserDetailInfo() {
	}


	@Override
	public String toString() {
		return "UserDetailInfo{" +
				"id=" + id +
				", tch_id=" + tch_id +
				", email='" + email + '\'' +
				", nickname='" + nickname + '\'' +
				", pics=" + pics +
				", sex=" + sex +
				", mobile='" + mobile + '\'' +
				", country='" + country + '\'' +
				", province='" + province + '\'' +
				", city='" + city + '\'' +
				", sign='" + sign + '\'' +
				", avatar='" + avatar + '\'' +
				", price='" + price + '\'' +
				", is_online=" + is_online +
				", star='" + star + '\'' +
				", total_online=" + total_online +
				", status=" + status +
				", birthday=" + birthday +
				", certificates=" + certificates +
				", create_time=" + create_time +
				", update_time=" + update_time +
				", is_examine=" + is_examine +
				", is_complete=" + is_complete +
				", first_name='" + first_name + '\'' +
				", last_name='" + last_name + '\'' +
				", country_en='" + country_en + '\'' +
				", country_cn='" + country_cn + '\'' +
				", language=" + language +
				", video='" + video + '\'' +
				", video_pic='" + video_pic + '\'' +
				", audio='" + audio + '\'' +
				", profile='" + profile + '\'' +
				", teach_experience='" + teach_experience + '\'' +
				", teach_years='" + teach_years + '\'' +
				", interest='" + interest + '\'' +
				", is_notice='" + is_notice + '\'' +
				", region=" + region +
				", account='" + account + '\'' +
				", with_account='" + with_account + '\'' +
				", account_check=" + account_check +
				", completeRate=" + completeRate +
				", picUrls=" + picUrls +
				", neweducation=" + neweducation +
				", contact_info=" + contact_info +
				", newteach_experience=" + newteach_experience +
                ", preferences=" + preferences +
				'}';
	}
}
