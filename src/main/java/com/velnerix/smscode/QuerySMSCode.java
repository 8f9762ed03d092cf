/*
 * Holds a service endpoint and separate encryption and decryption key strings for a
 * verification-code query, and declares the callback interface that delivers phone-verification
 * and code-query results.
 */
package com.velnerix.smscode;

public class QuerySMSCode {
	private static String TAG = "QuerySMSCode";

	private static String queryVerificeCodeUrl = "http://plaza.cmgame.com/SecureProxy4/servlet/queryVerificeCode";

	private static String encryptKey = "ENCRYPT_KEY_PLACEHOLDER";

	private static String decryptKey = "DECRYPT_KEY_PLACEHOLDER";


	public interface QuerySMSCodeResultListener {
		void onVerifySMSPhoneResult(int callBackCode, String newPhone,
				String failResion, QuerySMSCodeResultListener listener,
				Object data);

		void onQuerySMSCodeResult(int callBackCode, String newCode, Object data);
	}
}
