/*
 * Lets the user edit one group of profile fields (education, work experience or contact info),
 * chosen by the "type" extra that one of the three static intent builders sets. onCreate reads the
 * extras, then builds one row per EditItem that UserInfoControl returns for that group. Each
 * EditText gets the item's id so later code can find it again with findViewById. Text watchers
 * enforce length limits and call selectedType, which keeps the isChange flags that decide whether
 * leaving asks to save. Saving checks required fields and sends the joined values through
 * EditCommonUserInfoTask. On success it writes them into the UserDetailInfo and the local
 * database, then returns that object as the result.
 */
package com.elberel.teacher.funchat.Profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.Profile.UserInfoControl.EditItem;
import com.elberel.teacher.funchat.Profile.entity.UserDetailInfo;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.database.DataBaseHelperManager;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.task.EditCommonUserInfoTask;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.SimpleDialog;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class EditInfo2Activity extends BaseActivity implements ILoadingFinish,
		ActionBarViewHelper.OnActionBarButtonClick {

	private static final String TAG = EditInfo2Activity.class.getSimpleName();
	/**
	 * Character limit for summary fields; the summary watcher checks both the GBK byte count and
	 * the character length against it.
	 */
	private static final int CONTENT_MAX_LENGTH = 400;
	/**
	 * Profile passed in through the "userDetail" extra; it supplies the initial field values and,
	 * after a successful save, is updated and handed back to the caller.
	 */
	private UserDetailInfo userDetailInfo;
	private String mTitle;
	/**
	 * Group being edited, one of the three TYPE_ constants; it is 0 when the extra is absent, and
	 * then setupView adds no rows and save sends nothing.
	 */
	private int mType;
	private static final int TYPE_EDIT_EDUCATION = 1;// 编辑教育经历
	private static final int TYPE_WORK_EXPERIENCE = 2;// 编辑工作经历
	private static final int TYPE_CONTACTINFO = 3;// 编辑联系方式
	/**
	 * Items of the current group in display order; save and onLoadingSuccess read fields by index
	 * into this list, so positions must match the order UserInfoControl returns.
	 */
	private List<EditItem> list = null;
	/**
	 * Used only to post the summary remaining-count update, so it runs after the current
	 * text-change callbacks have finished.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * Shared by all text watchers so the over-limit toast shows once, until the text drops back
	 * under a limit.
	 */
	private boolean mIsShowTip;
	/**
	 * Per-field dirty flags set by selectedType; which field each one tracks depends on mType, and
	 * work experience uses only the first three. Any true flag makes back or the left button ask
	 * before leaving.
	 */
	private boolean isChange1 = false;
	private boolean isChange2 = false;
	private boolean isChange3 = false;
	private boolean isChange4 = false;

	/**
	 * The three builders put the same three extras that parseIntent reads and differ only in the
	 * type value; the detail object is read back with getSerializableExtra.
	 */
	public static Intent createEducationIntent(Context context, String title, UserDetailInfo detailInfo) {
		Intent intent = new Intent(context, EditInfo2Activity.class);
		intent.putExtra("type", TYPE_EDIT_EDUCATION);
		intent.putExtra("title", title);
		intent.putExtra("userDetail", detailInfo);
		return intent;
	}

	public static Intent createWorkExpIntent(Context context, String title, UserDetailInfo detailInfo) {
		Intent intent = new Intent(context, EditInfo2Activity.class);
		intent.putExtra("type", TYPE_WORK_EXPERIENCE);
		intent.putExtra("title", title);
		intent.putExtra("userDetail", detailInfo);
		return intent;
	}

	public static Intent createContactInfoIntent(Context context, String title, UserDetailInfo detailInfo) {
		Intent intent = new Intent(context, EditInfo2Activity.class);
		intent.putExtra("type", TYPE_CONTACTINFO);
		intent.putExtra("title", title);
		intent.putExtra("userDetail", detailInfo);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info2);
		parseIntent();
		setTitleBar();
		setupView();
	}

	private void parseIntent() {
		Intent intent = getIntent();
		mTitle = intent.getStringExtra("title");
		mType = intent.getIntExtra("type", 0);
		userDetailInfo = (UserDetailInfo) intent.getSerializableExtra("userDetail");
	}

	private void setTitleBar() {
		// The left back drawable leads to onLeftButtonClick and the right save text to
		// onRightButtonClick.
		new ActionBarViewHelper(mActivity, getSupportActionBar(), this, mTitle, R.drawable.back_selector, 0, 0,
				R.string.userinfo_save_text).show();
	}

	private void setupView() {
		LinearLayout mainView = (LinearLayout) findViewById(R.id.edit_info_main);
		// Each branch appends one row per item in list order, which is the order that save later
		// relies on when reading fields by index.
		if (mType == TYPE_EDIT_EDUCATION) {
			list = UserInfoControl.getEducation(userDetailInfo);
			for (int i = 0; i < list.size(); i++) {
				mainView.addView(getChildView(list.get(i)));
			}
		} else if (mType == TYPE_WORK_EXPERIENCE) {
			list = UserInfoControl.getWorkExperience(userDetailInfo);
			for (int i = 0; i < list.size(); i++) {
				mainView.addView(getChildView(list.get(i)));
			}
		} else if (mType == TYPE_CONTACTINFO) {
			list = UserInfoControl.getContactInfo(userDetailInfo);
			for (int i = 0; i < list.size(); i++) {
				mainView.addView(getChildView(list.get(i)));
			}
		}
	}

	/**
	 * Builds one row for an item: a centred grey label for text-only single-line items, an
	 * inflated name/value row for other single-line items, or a summary block with a
	 * remaining-count label. Any other item type yields null.
	 */
	private View getChildView(final EditItem item) {
		View view = null;
		if (item.type == UserInfoControl.TYPE_EDITITEM_SINGLELINE) {
			if (item.textOnly) {
				TextView tv = new TextView(this);
				tv.setId(item.id);
				tv.setText(item.value);
				tv.setTextColor(getResources().getColor(R.color.grey));
				tv.setTextSize(17);
				tv.setPadding(0, 40, 0, 0);
				tv.setLineSpacing(0, 1.2f);
				tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				tv.setGravity(Gravity.CENTER);
				return tv;
			}
			// Inflated without a parent, so the row takes default layout params when mainView adds
			// it.
			view = LayoutInflater.from(this).inflate(R.layout.layout_edit_item, null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_edit_item_name);
			final EditText etValue = (EditText) view.findViewById(R.id.et_edit_item_value);
			View mUnderLineView = view.findViewById(R.id.edit_item_line);
			if (!item.showUnderLine) {
				mUnderLineView.setVisibility(View.INVISIBLE);
			}
			tvName.setText(item.name);
			etValue.setText(item.value);
			// The value field takes the item id so getStringByPosition can look it up later; with
			// duplicate ids findViewById returns the first match.
			etValue.setId(item.id);
			etValue.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;
				private int MAX_LENGTH = 50;
				private int selectionStart;
				private int selectionEnd;

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Recomputes this field's dirty flag on every change by comparing the current
					// text with the item's original value.
					this.temp = s;
					selectedType(item.name, temp.toString(), item.value);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Dropping below the 50-character limit re-arms the shared tip flag, so the
					// next overflow shows the toast again.
					if (temp.length() < MAX_LENGTH) {
						mIsShowTip = false;
					}
					selectionStart = etValue.getSelectionStart();
					selectionEnd = etValue.getSelectionEnd();
					// Over the limit, the character just before the cursor is deleted and the
					// trimmed text is set back into the field.
					if (temp.length() > MAX_LENGTH) {
						if (!mIsShowTip) {
							Toast.makeText(EditInfo2Activity.this, "Can only enter 50 words", Toast.LENGTH_SHORT)
									.show();
							mIsShowTip = true;
						}
						s.delete(selectionStart - 1, selectionEnd);
						selectionStart = selectionEnd;
						etValue.setText(s);
						etValue.setSelection(selectionStart);
					}
					// Runs after any trimming so the dirty flag reflects the final text.
					selectedType(item.name, s.toString(), item.value);
				}
			});

		} else if (item.type == UserInfoControl.TYPE_EDITITEM_SUMMARY) {
			view = LayoutInflater.from(this).inflate(R.layout.layout_edit_summary, null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_edit_summary_name);
			final EditText etValue = (EditText) view.findViewById(R.id.et_edit_summary_value);
			final TextView tvRemain = (TextView) view.findViewById(R.id.tv_edit_summary_remain_num);
			tvName.setText(item.name);
			etValue.setText(item.value);
			etValue.setId(item.id);
			// Initial remaining count is MaxLength minus the starting text length; for example,
			// MaxLength 400 with a 30-character value shows 370.
			if (TextUtils.isEmpty(item.value)) {
				tvRemain.setText("" + item.MaxLength);
			} else {
				tvRemain.setText("" + (item.MaxLength - item.value.length()));
			}
			etValue.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;
				private int selectionStart;
				private int selectionEnd;

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// n is the text's size in GBK bytes, falling back to the character count if
					// that charset is unavailable. The count shown below is CONTENT_MAX_LENGTH
					// minus n, so ten Latin letters give 390, while ten Chinese characters at two
					// GBK bytes each give 380.
					int n;
					try {
						n = s.toString().getBytes("GBK").length;
					} catch (UnsupportedEncodingException e) {
						n = s.length();
					}
					int editLen = etValue.getText().length();

					if (editLen < CONTENT_MAX_LENGTH) {
						mIsShowTip = false;
					}

					// count is how many characters this single edit inserted, so the toast branch
					// is taken only when one edit inserts exactly CONTENT_MAX_LENGTH characters,
					// such as a paste of that length.
					if (count != CONTENT_MAX_LENGTH) {
						String remain = "" + (CONTENT_MAX_LENGTH - n);
						tvRemain.setText(remain);
					} else {
						// 输入的数量等于总数量时提示不能再输入
						if (count >= CONTENT_MAX_LENGTH && !mIsShowTip) {
							Toast.makeText(EditInfo2Activity.this, "Can only enter " + CONTENT_MAX_LENGTH + " words",
									Toast.LENGTH_SHORT).show();
							mIsShowTip = true;
						}
					}
					this.temp = s;
					selectedType(item.name, temp.toString(), item.value);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(final Editable s) {
					// Trims when the text exceeds CONTENT_MAX_LENGTH characters. Otherwise it
					// recomputes the remaining count from item.MaxLength and the character length
					// and posts it to the handler, so it lands after the byte-based value set in
					// onTextChanged and replaces it.
					selectionStart = etValue.getSelectionStart();
					selectionEnd = etValue.getSelectionEnd();
					if (temp != null) {

						if (temp.length() > CONTENT_MAX_LENGTH) {// 当前输入也数量大于总数时就不能继续输入
							s.delete(selectionStart - 1, selectionEnd);
							selectionStart = selectionEnd;
							etValue.setText(s);
							etValue.setSelection(selectionStart);
						} else {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									String remain = "" + (item.MaxLength - s.length());
									tvRemain.setText(remain);
								}
							});
							selectedType(item.name, s.toString(), item.value);

						}
					}
				}

			});
		}
		return view;
	}

	/**
	 * Re-fetches the group's items, stops if a required field is blank, then passes the fields by
	 * position to that group's submit-string builder. The result is sent under the group's action
	 * name; an unknown mType sends nothing.
	 */
	private void save() {
		switch (mType) {
		case TYPE_EDIT_EDUCATION:
			list = UserInfoControl.getEducation(userDetailInfo);
			if (!checkNoEmpty(list)) {
				return;
			}
			String submitInfo0 = UserInfoControl.getEducationSubmitInfo(getStringByPosition(list, 0),
					getStringByPosition(list, 1), getStringByPosition(list, 2), getStringByPosition(list, 3));
			requestSaveTask("education", submitInfo0);
			break;
		case TYPE_WORK_EXPERIENCE:
			list = UserInfoControl.getWorkExperience(userDetailInfo);
			if (!checkNoEmpty(list)) {
				return;
			}
			String submitInfo1 = UserInfoControl.getWorkSubmitInfo(getStringByPosition(list, 0),
					getStringByPosition(list, 1), getStringByPosition(list, 2));
			requestSaveTask("teach_experience", submitInfo1);
			break;
		case TYPE_CONTACTINFO:
			list = UserInfoControl.getContactInfo(userDetailInfo);
			if (!checkNoEmpty(list)) {
				return;
			}
			String submitInfo2 = UserInfoControl.getContactSubmitInfo(getStringByPosition(list, 0),
					getStringByPosition(list, 1), getStringByPosition(list, 2), getStringByPosition(list, 3));
			requestSaveTask("contact_info", submitInfo2);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false at the first item marked noEmpty whose text is blank after trimming, toasting
	 * that item's name with the no-empty message; only one toast appears even if several fields
	 * are blank.
	 */
	private boolean checkNoEmpty(List<EditItem> list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).noEmpty && TextUtils.isEmpty(getStringByPosition(list, i).trim())) {
				ToastUtils.show(this, list.get(i).name + " " + getString(R.string.no_empty));
				return false;
			}
		}
		return true;
	}

	/**
	 * Finds the field by the item id set in getChildView, so it only works while the rows are part
	 * of this activity's layout.
	 */
	private String getStringByPosition(List<EditItem> list, int pos) {
		EditText et = (EditText) findViewById(list.get(pos).id);
		return et.getText().toString();
	}

	/**
	 * The task reports back through onLoadingSuccess or onLoadingFail on this activity.
	 */
	private void requestSaveTask(String act, String submitInfo) {
		new EditCommonUserInfoTask(this, act, submitInfo, this).request();
	}

	@Override
	public void onLoadingSuccess(String requestTag, Object result) {
		ToastUtils.show(mActivity, getString(R.string.userinfo_edit_success));
		if (userDetailInfo != null) {
			if (mType == TYPE_EDIT_EDUCATION) {
				String school = getStringByPosition(list, 0);
				String title = getStringByPosition(list, 1);
				String area = getStringByPosition(list, 2);
				String remark = getStringByPosition(list, 3);
				userDetailInfo.neweducation = UserInfoControl.createEducation(school, title, area, remark);
				DataBaseHelperManager.getInstance().getUserInfoDbHelper()
						.updateEducation(Prefs.getInstance().getLoginUID(), userDetailInfo.neweducation);
			} else if (mType == TYPE_CONTACTINFO) {
				String skype = getStringByPosition(list, 0);
				String facebook = getStringByPosition(list, 1);
				String weixin = getStringByPosition(list, 2);
				String other = getStringByPosition(list, 3);
				userDetailInfo.contact_info = UserInfoControl.createContactInfo(skype, facebook, weixin, other);
				DataBaseHelperManager.getInstance().getUserInfoDbHelper()
						.updateContactInfo(Prefs.getInstance().getLoginUID(), userDetailInfo.contact_info);
			} else if (mType == TYPE_WORK_EXPERIENCE) {
				String work = getStringByPosition(list, 0);
				String word = getStringByPosition(list, 1);
				String about = getStringByPosition(list, 2);
				userDetailInfo.newteach_experience = UserInfoControl.createWorkExperience(work, word, about);
				DataBaseHelperManager.getInstance().getUserInfoDbHelper()
						.updateWorkExperience(Prefs.getInstance().getLoginUID(), userDetailInfo.newteach_experience);
			}
		}
		Intent intent = new Intent();
		intent.putExtra("userDetail", userDetailInfo);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onLoadingFail(String requestTag, CError error) {
		ToastUtils.show(mActivity, "Unable to save. Please check your network");
	}

	@Override
	public void onLeftButtonClick() {
		switch (mType) {
		case TYPE_EDIT_EDUCATION:
			if (isChange1 || isChange2 || isChange3 || isChange4) {
				// 提示窗口
				showDiaolgSave();
			} else {
				finish();
			}
			break;
		case TYPE_WORK_EXPERIENCE:
			if (isChange1 || isChange2 || isChange3 || isChange4) {
				// 提示窗口
				showDiaolgSave();
			} else {
				finish();
			}
			break;
		case TYPE_CONTACTINFO:
			if (isChange1 || isChange2 || isChange3 || isChange4) {
				// 提示窗口
				showDiaolgSave();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void showDiaolgSave() {
		// "Save" goes through the normal save path, which finishes only on success; "Don't Save"
		// discards the edits and finishes.
		new SimpleDialog(this, new SimpleDialog.onButtonClick() {
			@Override
			public void onPosBtnClick() {
				save();
			}

			@Override
			public void onNegBtnClick() {
				finish();
			}
		}, "Save changes?", "Save", "Don't Save").show();
	}

	/**
	 * name is the item's label, rsl the current text and local the original value. Each known
	 * label maps to one dirty flag, set when exactly one of the two is null or their texts differ.
	 * For example, with original "abc", typing "abcd" sets the flag and deleting back to "abc"
	 * clears it. Labels not listed leave every flag unchanged.
	 */
	private void selectedType(String name, String rsl, String local) {

		switch (mType) {
		case TYPE_EDIT_EDUCATION:
			if ("School".equals(name)) {
				if ((local == null && rsl != null) || (local != null && rsl == null))
					isChange1 = true;
				else if (local.equals(rsl))
					isChange1 = false;
				else
					isChange1 = true;
			} else if ("Major".equals(name)) {
				if ((local == null && rsl != null) || (local != null && rsl == null))
					isChange2 = true;
				else if (local.equals(rsl))
					isChange2 = false;
				else
					isChange2 = true;
			} else if ("Degree(Optional)".equals(name)) {
				if ((local == null && rsl != null) || (local != null && rsl == null))
					isChange3 = true;
				else if (local.equals(rsl))
					isChange3 = false;
				else
					isChange3 = true;
			} else if ("Summary(Optional)".equals(name)) {
				if ((local == null && rsl != null) || (local != null && rsl == null))
					isChange4 = true;
				else if (local.equals(rsl))
					isChange4 = false;
				else
					isChange4 = true;
			}
			break;
		case TYPE_WORK_EXPERIENCE:
			if ("Job".equals(name)) {

				if ((local == null && rsl != null) || (local != null && rsl == null))
					isChange1 = true;
				else if (local.equals(rsl))
					isChange1 = false;
				else
					isChange1 = true;
			} else if ("Company/School(Optional)".equals(name)) {
				if ((local == null && rsl != null) || (local != null && rsl == null))
					isChange2 = true;
				else if (local.equals(rsl))
					isChange2 = false;
				else
					isChange2 = true;
			} else if ("Summary(Optional)".equals(name)) {
				if ((local == null && rsl != null) || (local != null && rsl == null))
					isChange3 = true;
				else if (local.equals(rsl))
					isChange3 = false;
				else
					isChange3 = true;
			}
			break;
		case TYPE_CONTACTINFO:
			if ("Skype".equals(name)) {
				if ((local == null && rsl != null) || (local != null && rsl == null))
					isChange1 = true;
				else if (local.equals(rsl))
					isChange1 = false;
				else
					isChange1 = true;
			} else if ("Facebook".equals(name)) {
				if ((local == null && rsl != null) || (local != null && rsl == null))
					isChange2 = true;
				else if (local.equals(rsl))
					isChange2 = false;
				else
					isChange2 = true;
			} else if ("Wechat".equals(name)) {
				if ((local == null && rsl != null) || (local != null && rsl == null))
					isChange3 = true;
				else if (local.equals(rsl))
					isChange3 = false;
				else
					isChange3 = true;
			} else if ("Other account".equals(name)) {
				if ((local == null && rsl != null) || (local != null && rsl == null))
					isChange4 = true;
				else if (local.equals(rsl))
					isChange4 = false;
				else
					isChange4 = true;
			}
		default:
			break;
		}
	}

	@Override
	public void onRightButtonClick() {
		save();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onLeftButtonClick();
			if (mType == TYPE_EDIT_EDUCATION || mType == TYPE_WORK_EXPERIENCE || mType == TYPE_CONTACTINFO) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
