/*
 * Carries one failure as an integer code and a description for ILoadingFinish.onLoadingFail. Codes
 * 10 to 12 mark local failures BaseTask builds itself: empty body, parse failure and connection
 * failure. Codes 401 to 403 are server codes that BaseTask's error_response handling turns into a
 * token refresh or a login dialog, and 21901 is a server code for which BaseTask shows no toast.
 * Server codes and messages are otherwise passed through unchanged.
 */
package com.elberel.teacher.funchat.net.base;

public class CError {
    public static final int RESPONSE_IS_NULL = 10;
    public static final String RESPONSE_IS_NULL_DES = "Server returns dada empty.";
    public static final int RESPONSE_PARSE_RESPONSE_FAIL = 11;
    public static final String RESPONSE_PARSE_RESPONSE_FAIL_DES = "Resolution server returns data failed";
    public static final int HTTP_REQUEST_FAIL = 12;
    public static final String HTTP_REQUEST_FAIL_DES = "Failed to connect to server";
    public static final String RESPONSE_ERROR_DATA_DES = "Abnormal server data.";


	/**
	 * BaseTask skips its error toast for this code but still reports the failure to the listener.
	 */
	public static final int ERROR_CODE_INFO_NO_COMPLETE = 21901;//信息不完整


    /**
    * 网易云信错误码
    */
    public static final int AV_ERROR_KEY_EXPIRED = -8;
    public static final int AV_ERROR_KEY_INVALID = -12;
	private int mErrorCode;
	private String mErrorDes;

    public CError() {
        super();
    }

    public CError(int mErrorCode, String mErrorDes) {
        super();
        this.mErrorCode = mErrorCode;
        this.mErrorDes = mErrorDes;
    }

    public int getmErrorCode() {
		return mErrorCode;
	}
	public void setmErrorCode(int mErrorCode) {
		this.mErrorCode = mErrorCode;
	}
	public String getmErrorDes() {
		return mErrorDes;
	}
	public void setmErrorDes(String mErrorDes) {
		this.mErrorDes = mErrorDes;
	}

    @Override
    public String toString() {
        return "CError{" +
                "mErrorCode=" + mErrorCode +
                ", mErrorDes='" + mErrorDes + '\'' +
                '}';
    }

    /**
     * like as access_token   token过期,需要重新获取
     */
    public static final int HTTP_ERROR_TOKEN_EMPIRE = 401;//如果是登录时,则退出登录
    /**
     * 未登录
     */
    public static final int HTTP_NOT_LOGIN = 402;
    /**
     * 其他设备登录
     */
    public static final int HTTP_OTHER_DEVICE_LOGIN = 403;

}
