/*
 * Serializable holder for a video URL and its image URL, filled by either constructor.
 */
package com.elberel.teacher.funchat.rankings.teacher_detail;

import java.io.Serializable;

public class PlayMediaInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String videoUrl;
    public String imageUrl;

    public PlayMediaInfo() {
    }

    public PlayMediaInfo(String videoUrl, String imageUrl) {
        this.videoUrl = videoUrl;
        this.imageUrl = imageUrl;
    }
}
