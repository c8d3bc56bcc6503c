/*
 * Lets JavaScript pages drive page tracking in the analytics agent. initPageCollection switches it
 * to manual page collection, after which onPageStart and onPageEnd, given the same page name, mark
 * when each page is shown and hidden.
 */
package com.bralevan.umeng;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

public class UmengModule extends UniModule {
    /**
     * 手动采集页面
     */
    @UniJSMethod(uiThread = false)
    public void  initPageCollection(){
        Log.d("wk", "------------- initPageCollection -------------" );
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
    }

    @UniJSMethod(uiThread = false)
    public void onPageStart(String pageName){
        Log.d("wk", "onPageStart--------------------------"+pageName );
        // The name is forwarded unchanged, with no null check.
        MobclickAgent.onPageStart(pageName);
    }


    @UniJSMethod(uiThread = false)
    public void onPageEnd(String pageName){
        Log.d("wk", "onPageEnd--------------------------"+pageName );
        MobclickAgent.onPageEnd(pageName);
    }

}
