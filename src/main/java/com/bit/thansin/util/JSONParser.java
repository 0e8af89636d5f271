/*
 * Has no fields or methods, and constructing it does nothing.
 */
package com.bit.thansin.util;

/**
 * JSON helper kept by GetConfig; the config itself is parsed by XMLParser.
 */
public class JSONParser {

    public JSONParser() {
    }
}
