/*
 * Maps result codes to constant names by array index.
 */
package unnamed;

public class ResultCodes
{
	private static String	resultConstants[]	=
													{ "RESULT_UNDEFINED", "RESULT_OK", "RESULT_RESPONSE_CHECK_FAILED",
							"RESULT_PROTOCOL_ERROR", "RESULT_FAILED", "RESULT_INTERNAL_ERROR", "RESULT_AUTHENTICATION_FAILED" };

	private static String	statusNames[]		=
													{ "UNDEFINED", "OK", "RESPONSE_CHECK_FAILED", "PROTOCOL_ERROR", "FAILED",
							"INTERNAL_ERROR", "AUTH_FAILED"		};

	/**
	 * Valid codes are 0 to 6. For example, 1 gives "RESULT_OK", and 7 or a negative code throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getResultName(int code)
	{
		return resultConstants[code];
	}
}
