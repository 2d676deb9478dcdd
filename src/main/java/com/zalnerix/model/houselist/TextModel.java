/*
 * value starts as an empty string rather than null; text and tabText start null.
 */
package com.zalnerix.model.houselist;

public class TextModel {
    public String value = "";
    public String text;
    public String tabText;
}
