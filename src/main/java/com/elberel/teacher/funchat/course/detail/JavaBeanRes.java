package com.elberel.teacher.funchat.course.detail;

/**
 * The reply of /teacher/prevlesson. Nothing in it is read: success alone counts.
 */
public class JavaBeanRes {
}
