/*
 * Stand-in for the wallet SDK's ApiResponse, the base of its server replies. Not available to this
 * build.
 */
package com.sellerix.sdk.lib.model;

public class ApiResponse {
}
