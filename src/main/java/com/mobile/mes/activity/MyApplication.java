/*
 * Application subclass holding one public int counter that starts at zero.
 */
package com.mobile.mes.activity;

import android.app.Application;

public class MyApplication extends Application {
   public int count=0;
}
