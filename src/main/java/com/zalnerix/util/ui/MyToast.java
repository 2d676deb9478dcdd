package com.zalnerix.util.ui;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

public class MyToast extends Toast{ 
  
  /**
   * These fields are static and shared by every MyToast. They hold the last text or resource id
   * passed in, and whether the next show is skipped.
   */
  public static CharSequence str = "";
  public static int resid;
  public static boolean isIgnored;
  /** Uptime at which the last shown toast leaves the screen. */
  public static long shownUntil;

  @Override
  public void setText(CharSequence str) {
    // The text is replaced only when nothing is showing or the new text differs, ignoring case.
    if ((getView() == null || !getView().isShown()) || !str.toString().equalsIgnoreCase(MyToast.str.toString())) {
      MyToast.str = str;
      super.setText(str);
    }
  }

  @Override
  public void setText(int resid) {
    if ((getView() == null || !getView().isShown()) || MyToast.resid != resid) {
      MyToast.resid = resid;
      super.setText(resid);
    }
  }

  static MyToast MyMakeText(Context context, CharSequence str, int duration) {
      // The same text as the previous call, ignoring case, marks the toast as ignored while the
      // earlier toast is still on screen. For example, "Saved" followed at once by "saved" is not
      // shown.
      isIgnored = MyToast.str.toString().equalsIgnoreCase(str.toString()) && SystemClock.uptimeMillis() < shownUntil;
      MyToast.str = str;
      return new MyToast(context, Toast.makeText(context, str, duration));
  } 

  static MyToast MyMakeText(Context context, int resid, int duration) {
      isIgnored = MyToast.resid == resid && SystemClock.uptimeMillis() < shownUntil;
      MyToast.resid = resid;
      return new MyToast(context, Toast.makeText(context, resid, duration));
  }   
  
  @Override 
  public void show() {
    // isIgnored is static, so the latest MyMakeText call decides for every instance.
    if (!isIgnored) {
      // A short toast stays 2 s on screen and a long one 3.5 s.
      shownUntil = SystemClock.uptimeMillis() + (getDuration() == LENGTH_LONG ? 3500 : 2000);
      super.show();
    }
  }

  @Override
  public void setView(View view) {
    super.setView(view);
  }

  public MyToast(Context context) {
    super(context);
  }  

  /**
   * Takes the view and duration from a Toast built by makeText, so this toast shows that view's
   * text.
   */
  public MyToast(Context context, Toast toast) {
    super(context);
    setView(toast.getView());
    setDuration(toast.getDuration());
  }
}
