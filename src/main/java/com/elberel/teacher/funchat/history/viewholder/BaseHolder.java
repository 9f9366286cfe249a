/*
 * Holds the view references and list position shared by the chat history and report row holders.
 */
package com.elberel.teacher.funchat.history.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class BaseHolder {
	
	public int TYPE = 0;
	
	public int position;
	public TextView tvNickName;
	public TextView tvChatTime;
	public TextView tvTimeInfo;
	public ImageView avarImg;
	public ImageView ivMessage;
	
}
