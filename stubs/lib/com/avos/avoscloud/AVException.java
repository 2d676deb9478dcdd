// Stand-in for LeanCloud's push SDK (com.avos.avoscloud), which no registry here serves: a save
// that failed.
package com.avos.avoscloud;

public class AVException extends Exception {
    public AVException(String message) {
        super(message);
    }
}
