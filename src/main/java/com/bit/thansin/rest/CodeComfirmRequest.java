/*
 * Empty request body that Gson writes as an empty JSON object for LoginApi.comfirmAndVerify.
 */
package com.bit.thansin.rest;

public class CodeComfirmRequest {
}
