/*
 * Builds the POST body for Server.CREATE_COURSE with a Result reply type. The constructor only
 * copies its arguments into package-private fields, and getPostParams turns them into name/value
 * pairs when the body is built. The isCreate flag decides whether a lesson_id field is added.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Result;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateCourseTask extends BaseTask<Result> {
    String title;
    String total_time;
    String price;
    int pricetype;
    String description;
    String materials;
    String cover;
    /**
     * Sent under the name cat_id, not catId.
     */
    int catId;
    /**
     * Sent as lesson_id only when isCreate is false; otherwise it is ignored.
     */
    int Lesson_id;
    boolean isCreate;

    public CreateCourseTask(ILoadingFinish taskFinish, String title, String total_time, String price, int pricetype, String description, String materials, String cover, int catId, int lesson_id, boolean isCreate) {
        super(HttpRequest.HttpMethod.POST, taskFinish, new TypeToken<Result>() {
        }.getType());
        this.title = title;
        this.total_time = total_time;
        this.price = price;
        this.pricetype = pricetype;
        this.description = description;
        this.materials = materials;
        this.cover = cover;
        this.catId = catId;
        this.Lesson_id = lesson_id;
        this.isCreate = isCreate;
    }

    @Override
    protected String getUrl() {
        return Server.CREATE_COURSE;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> params = new ArrayList<>();
        // Appending "" turns each value into text. A null String field becomes the literal text
        // "null" rather than being omitted, and an int such as pricetype 3 becomes "3".
        params.add(new BasicNameValuePair("title", title + ""));
        params.add(new BasicNameValuePair("total_time", total_time + ""));
        params.add(new BasicNameValuePair("price", price + ""));
        params.add(new BasicNameValuePair("pricetype", pricetype + ""));
        params.add(new BasicNameValuePair("description", description + ""));
        params.add(new BasicNameValuePair("materials", materials + ""));
        params.add(new BasicNameValuePair("cover", cover + ""));
        params.add(new BasicNameValuePair("cat_id", catId + ""));
        // With isCreate true the body has eight fields. With false it has nine, the last being
        // lesson_id; for example, Lesson_id 12 is sent as "12".
        if (!isCreate) {
            params.add(new BasicNameValuePair("lesson_id", Lesson_id + ""));
        }
        return params;
    }
}
