/*
 * Converts teacher records received as TeacherlInfo, TeacherDetail or a PageDate page of
 * TeacherlInfo into the TeacherItem and TeacherDetailItem objects the screens use, and can copy
 * one TeacherItem into another. Each converter returns null for a null input, builds a fresh item
 * field by field, swaps the avatar URL for its thumbnail through getPicThumbUrl, and logs the
 * result. The page converter runs getTeacherItem on every entry, and a TeacherItem built that way
 * can later be turned into a partial TeacherDetailItem by the TeacherItem overload of
 * getTeacherDetailItem.
 */
package com.elberel.teacher.funchat.rankings.teacher_detail;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.utils.AddreassUtil;

import java.util.ArrayList;
import java.util.List;

public class TeacherDataHelper {

    private static final String TAG = "TeacherDataHelper";

    /** 从大头像地址获取小头像地址。
     * 例如：大图地址：xxx.jpg,小图的地址：xxx_thumb.jpg
     */
    private static String getPicThumbUrl(String oriPicUrl) {
        if (oriPicUrl != null && oriPicUrl.contains(".")) {
            AppLog.d(TAG, "getPicThumbUrl,oriPicUrl:" + oriPicUrl);
            // Only the last dot counts, so "p/x.v2.jpg" becomes "p/x.v2_thumb.jpg".
            int index = oriPicUrl.lastIndexOf(".");
            String thumbUrl = oriPicUrl.substring(0, index) + "_thumb" + oriPicUrl.substring(index);
            AppLog.d(TAG, "getPicThumbUrl,thumbUrl:" + thumbUrl);
            return thumbUrl;
        }

        // Null or dot-free input comes back as is, with no suffix added.
        return oriPicUrl;
    }

    /**
     * The address is built by AddreassUtil from the whole record and the avatar becomes its
     * thumbnail URL; the other fields are copied unchanged.
     */
    public static TeacherItem getTeacherItem(TeacherlInfo teacher) {

        if (teacher == null) {
            return null;
        }

        TeacherItem teacherItem = new TeacherItem();
        teacherItem.setAddress(AddreassUtil.getAddress(teacher));
        teacherItem.setAvatarUrl(getPicThumbUrl(teacher.avatar));
        teacherItem.setBirthDate(teacher.birthday);
        teacherItem.setCost(teacher.price);
        teacherItem.setNickName(teacher.nickname);
        teacherItem.setOnlineState(teacher.is_online);
        teacherItem.setSign(teacher.sign);
        teacherItem.setStarLevel(teacher.star);
        teacherItem.setTeacherId(teacher.tch_id);
        teacherItem.setTotalChatTime(teacher.total_online);
        teacherItem.setSex(teacher.sex);
        teacherItem.setLevelName(teacher.level_name);

        // Tags, country and notice are set here but are neither copied by copyTeacherItem nor
        // carried over by getTeacherDetailItem(TeacherItem).
        teacherItem.setTags(teacher.tags);
		teacherItem.setCountry(teacher.country);
		teacherItem.setNotice(teacher.notice);

        AppLog.d(TAG, "getTeacherItem,teacherItem:" + teacherItem);

        return teacherItem;
    }

    /**
     * Overwrites the twelve fields below in des with tar's values; a null des makes it a no-op,
     * and any field not listed keeps des's previous value.
     */
    public static void copyTeacherItem(TeacherItem des, TeacherItem tar) {

        if (des == null) {
            return;
        }

        des.setAddress(tar.getAddress());
        des.setAvatarUrl(tar.getAvatarUrl());
        des.setBirthDate(tar.getBirthDate());
        des.setCost(tar.getCost());
        des.setNickName(tar.getNickName());
        des.setOnlineState(tar.getOnlineState());
        des.setSign(tar.getSign());
        des.setStarLevel(tar.getStarLevel());
        des.setTeacherId(tar.getTeacherId());
        des.setTotalChatTime(tar.getTotalChatTime());
        des.setSex(tar.getSex());
        des.setLevelName(tar.getLevelName());

        AppLog.d(TAG, "getTeacherItem,teacherItem:" + des);
    }

    /**
     * Paging counters are copied unchanged while entries go through getTeacherItem, whose null
     * results are skipped: five entries with one null give four items, yet total still reports the
     * source count.
     */
    public static TeacherItemsInfo getTeacherItemsInfo(PageDate<TeacherlInfo> teachers) {

        if (teachers == null) {
            return null;
        }

        TeacherItemsInfo teacherItemsInfo = new TeacherItemsInfo();
        teacherItemsInfo.page = teachers.page;
        teacherItemsInfo.page_size = teachers.page_size;
        teacherItemsInfo.pages = teachers.pages;
        teacherItemsInfo.total = teachers.total;
        List<TeacherItem> items = new ArrayList<TeacherItem>();
        TeacherItem teacherItem;

        for (TeacherlInfo teacher : teachers.data) {
            teacherItem = getTeacherItem(teacher);
            if (teacherItem != null) {
                items.add(teacherItem);
            }
        }
        teacherItemsInfo.data = items;

        AppLog.d(TAG, "getTeacherItem,teacherItemsInfo:" + teacherItemsInfo);

        return teacherItemsInfo;

    }

    /**
     * A TeacherItem built by getTeacherItem already has the thumbnail suffix, so its avatar is
     * copied as is; passing it through getPicThumbUrl again would give "x_thumb_thumb.jpg".
     */
    public static TeacherDetailItem getTeacherDetailItem(TeacherItem teacherItem) {
        if (teacherItem == null) {
            return null;
        }

        TeacherDetailItem detailItem = new TeacherDetailItem();
        detailItem.setAddress(teacherItem.getAddress());
        detailItem.setAvatarUrl(teacherItem.getAvatarUrl());
        detailItem.setBirthDate(teacherItem.getBirthDate());
        detailItem.setCost(teacherItem.getCost());
        detailItem.setNickName(teacherItem.getNickName());
        detailItem.setOnlineState(teacherItem.getOnlineState());
        detailItem.setSign(teacherItem.getSign());
        detailItem.setStarLevel(teacherItem.getStarLevel());
        detailItem.setTeacherId(teacherItem.getTeacherId());
        detailItem.setTotalChatTime(teacherItem.getTotalChatTime());

        // Fields that only a TeacherDetail supplies are set to null explicitly; level name,
        // pictures and the notice and collected flags are not set here at all.
        detailItem.setVideoUrl(null);
        detailItem.setIntroduction(null);
        detailItem.setInterest(null);
        detailItem.setExperience(null);
        detailItem.setSex(teacherItem.getSex());
        detailItem.setProfile(null);

        AppLog.d(TAG, "getTeacherDetailItem,teacherDetailItem:" + detailItem);

        return detailItem;
    }

    /**
     * Unlike the TeacherItem overload, this also fills video, text, picture, language, comment and
     * flag fields.
     */
    public static TeacherDetailItem getTeacherDetailItem(TeacherDetail teacherDetail) {

        if (teacherDetail == null) {
            return null;
        }

        TeacherDetailItem detailItem = new TeacherDetailItem();
        detailItem.setAddress(AddreassUtil.getAddress(teacherDetail));
        detailItem.setAvatarUrl(getPicThumbUrl(teacherDetail.avatar));
        detailItem.setBirthDate(teacherDetail.birthday);
        detailItem.setCost(teacherDetail.price);
        detailItem.setNickName(teacherDetail.nickname);
        detailItem.setOnlineState(teacherDetail.is_online);
        detailItem.setSign(teacherDetail.sign);
        detailItem.setStarLevel(teacherDetail.star);
        detailItem.setTeacherId(teacherDetail.tch_id);
        detailItem.setTotalChatTime(teacherDetail.total_online);

        detailItem.setVideoUrl(teacherDetail.video);
        // The names do not line up: introduction comes from teach_experience and experience from
        // education.
        detailItem.setIntroduction(teacherDetail.teach_experience);
        detailItem.setInterest(teacherDetail.interest);
        detailItem.setExperience(teacherDetail.education);

        detailItem.setSex(teacherDetail.sex);
        // Only exactly NOTICE_TRUE (1) yields true; 0 or any other value, such as 2, yields false.
        // The collected flag below follows the same rule with COLLECT_TRUE.
        if (teacherDetail.is_notice == TeacherDetail.NOTICE_TRUE) {
            detailItem.setIsNotice(true);
        } else {
            detailItem.setIsNotice(false);
        }
        detailItem.setVideo_pic(teacherDetail.video_pic);
        detailItem.setPics(teacherDetail.pics);
        detailItem.setProfile(teacherDetail.profile);
        detailItem.setLanguage(teacherDetail.language);
        detailItem.setLevelName(teacherDetail.level_name);
        if (teacherDetail.is_collect == TeacherDetail.COLLECT_TRUE) {
            detailItem.setIsCollected(true);
        } else {
            detailItem.setIsCollected(false);
        }
        detailItem.setComments(teacherDetail.comments);
        detailItem.teacherCommentPageDate = teacherDetail.tch_comments;
        detailItem.tchUcId = teacherDetail.tch_uc_id;

        AppLog.d(TAG, "getTeacherDetailItem,teacherDetailItem:" + detailItem);

        return detailItem;
    }

}
