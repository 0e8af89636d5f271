/*
 * Power-of-two flags 1, 2 and 4, one bit each, combinable with OR.
 */
package com.bit.thansin.util;

public class CarrierType {

    public static int carrierFlag1 = 0x01;
    public static int carrierFlag2 = 0x02;
    public static int carrierFlag4 = 0x04;

}
