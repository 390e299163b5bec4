/*
 * Creates the database helper once when the app process starts and calls createTables on it; any
 * failure is printed and startup continues.
 */
package com.galnenia.phonecallerfullscreen;

import android.app.Application;

import com.galnenia.phonecallerfullscreen.adapter.ShayariDbAdapter;

public class GlobalApplication extends Application{

    ShayariDbAdapter dataLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            dataLoader = new ShayariDbAdapter(this.getApplicationContext());
            dataLoader.createTables();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
