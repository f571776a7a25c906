/*
 * Stand-in for the Baidu Map SDK's SearchResult (not served by any registry): the common part of
 * a search answer, its error code.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	/**
	 * The SDK's list also has network and key errors, which this stub never gives.
	 */
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD, AMBIGUOUS_ROURE_ADDR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
