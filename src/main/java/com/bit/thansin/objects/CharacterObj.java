/*
 * Groups three public strings for one character: text, textMm and textCode.
 */
package com.bit.thansin.objects;

public class CharacterObj {
    public String text;
    public String textMm;
    public String textCode;
}
