package com.cysaza.banban.api;

/**
 * Why an Api call gave no data.
 */
public enum ErrorCode
{
	/** the server could not be reached or the connection broke */
	NETWORK_ERROR,
	/** the server answered with a status other than 200 */
	SERVER_ERROR,
	/** the answer was not in the expected form */
	PARSE_ERROR
}
