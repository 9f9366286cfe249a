/*
 * Shared helpers for both tag screens: the note that describes a group's selection limit, clearing
 * and counting chosen tags in a group, and building and sending the chosen ids. saveTagsTask ties
 * these together. It turns the whole group list into one id string and sends it with the key
 * tch_tags. On success it stores the string in Prefs, sets RESULT_OK and closes the calling
 * activity.
 */
package com.elberel.teacher.funchat.Profile.Tags;

import android.app.Activity;
import android.content.Context;

import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.TagNode;
import com.elberel.teacher.funchat.net.task.EditCommonUserInfoTask;
import com.elberel.teacher.funchat.utils.Prefs;

import java.util.List;

public class TagsHelper {

    /**
     * Types 1, 2 and 3 each pick their own note, and any other type gets the same note as 3.
     */
    public static String getSelectInfoByType(Context context, int type){
        String value = "";
        switch (type){
            case 1:
                value = context.getString(R.string.single_choice);
                break;
            case 2:
                value = context.getString(R.string.two_tops);
                break;
            case 3:
                value = context.getString(R.string.three_tops);
                break;
            default:
                value = context.getString(R.string.three_tops);

        }
        return value;
    }

    public static void  clearAllSelect(List<TagNode> mList){
        for (TagNode tagNode : mList){
            tagNode.is_selected = 0;
        }
    }

    public static int checkSelectNum(List<TagNode> mList){
        int selectNum = 0;
        for (TagNode tagNode : mList){
            if(tagNode.is_selected == 1){
                selectNum += 1;
            }
        }
        return selectNum;
    }

    // Comma-separated ids of all selected child tags
    public static String getSubmitValue(List<TagNode> mList){
        // A comma goes before every id except the first, so chosen ids 4, 9 and 12 give "4,9,12".
        // With no tag chosen, the result is empty.
        StringBuffer ids = new StringBuffer();
        for (TagNode node : mList){
            for (TagNode child : node.child){
                if(child.is_selected == 1){
                    if(ids.toString().isEmpty()){
                        ids.append(child.id);
                    }else{
                        ids.append(",");
                        ids.append(child.id);
                    }
                }
            }
        }
        return ids.toString();
    }

    public static void saveTagsTask(List<TagNode> mList,final Activity activity){
        if(mList == null)
            return;
        // The string is built once before the request, so the value stored in Prefs on success
        // matches the value that was sent.
        final String subTagString = TagsHelper.getSubmitValue(mList);
       new EditCommonUserInfoTask(new ILoadingFinish() {
           @Override
           public void onLoadingSuccess(String url, Object obj) {
               Prefs.getInstance().saveTags(subTagString);
               ToastUtils.show(activity,activity.getResources().getString(R.string.save_successfully));
               activity.setResult(Activity.RESULT_OK);
               activity.finish();
           }

           @Override
           public void onLoadingFail(String url, CError error) {
               // On failure the activity stays open with its choices intact, so the user can save
               // again.
               ToastUtils.show(activity,activity.getResources().getString(R.string.save_failed));
           }
       },"tch_tags",subTagString,activity).request();
    }
}
