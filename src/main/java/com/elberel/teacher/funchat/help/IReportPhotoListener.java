/*
 * Callbacks for adding, deleting or tapping a photo, each given the tapped item's position.
 */
package com.elberel.teacher.funchat.help;

public interface IReportPhotoListener{
	
	void onAddClick(int position);
	
	void onDeleteClick(int position);
	
	void onPhotoCick(int position);

}
