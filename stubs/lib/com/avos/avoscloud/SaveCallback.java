// Stand-in for LeanCloud's push SDK (com.avos.avoscloud): told when a background save ends.
package com.avos.avoscloud;

public abstract class SaveCallback {
    /**
     * e is null when the save succeeded.
     */
    public abstract void done(AVException e);
}
