/*
 * Adds nothing to DefaultHXSDKModel and only passes the Context up to it.
 */
package com.hx.wwy.util;

import android.content.Context;

import com.hx.wwy.bean.DefaultHXSDKModel;

public class MyHXSDKModel extends DefaultHXSDKModel {

    public MyHXSDKModel(Context ctx){
        super(ctx);
    }
}
