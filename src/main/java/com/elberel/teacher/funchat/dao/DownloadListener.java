/*
 * Empty interface that declares no methods.
 */
package com.elberel.teacher.funchat.dao;

public interface DownloadListener {
}
