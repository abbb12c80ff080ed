/*
 * Integer codes for parsing failures: network failure, null result data, and a downloaded file
 * with missing parts.
 */
package kr.cyberel.projectA.Common;

public class ErrorCode {
	public static final int ERROR_PARSING_NETWORK_FAIL		= 1000;
	public static final int ERROR_PARSING_RESULT_DATA_NULL	= 1001;
	public static final int ERROR_PARSING_NO_COMPLETE_FILE	= 1002;	//파일을 정상적으로 다운로드 했으나 누락영역이있음.
}
