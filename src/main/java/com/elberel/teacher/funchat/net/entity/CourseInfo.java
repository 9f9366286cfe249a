package com.elberel.teacher.funchat.net.entity;

/**
 * prev_percent is a whole percent, so 80 means 80%. need_hours is in hours.
 */
public class CourseInfo {
    /**
     * course_id : 23	课程id
     * pic :	课程图片
     * title :	课程名称
     * level :	等级
     * tch_status : 2	老师课程审核状态：1:课程可用 2:课程不可用 3：已完成审核无需再次完成审核
     * msg :	审核失败原因
     * prev_percent: 80 课时完成率
     * need_hours: 440 完成课时,单位是小时
     * can_pick 是否可以申请置顶
     */
    public int course_id;
    public String pic;
    public String title;
    public String level;
    public int tch_status;
    public String msg;

    public String statistic;  // : 统计数据
    public int prev_percent; //课时完成率
    public int need_hours; //完成课时,此字段单位是小时
    public boolean can_pick; //是否可以申请置顶

    /**
     * Match tch_status 1 and 2. Status 3 (already reviewed) has no constant and needs its own
     * check.
     */
    public static final int MODE_ENABLE = 1;
    public static final int MODE_DISABLE = 2;

    @Override
    public String toString() {
        return "CourseInfo{" +
                "course_id=" + course_id +
                ", pic='" + pic + '\'' +
                ", statistic='" + statistic + '\'' +
                ", title='" + title + '\'' +
                ", level='" + level + '\'' +
                ", tch_status=" + tch_status +
                ", msg='" + msg + '\'' +
                ", prev_percent=" + prev_percent +
                ", need_hours=" + need_hours +
                ", can_pick=" + can_pick +
                '}';
    }
}
