/*
 * Keeps one process-wide CommonHandler that holds a Handler stored by setMainHandler and returned
 * by getVideoHandler.
 */
package com.cysaza.banban.util;

import android.os.Handler;

public class CommonHandler {
	
	private static CommonHandler mInstance = null;
	private Handler mVideoHandler;  
    
    private CommonHandler() {  
    }  
  
    /** 
     * 单例模式，获取instance实例 
     * 
     */  
    public static synchronized CommonHandler getInstance() {  
        if (mInstance == null) {  
        	mInstance = new CommonHandler();  
        }  
        return mInstance;  
    } 
    
    /**
     * Returns null until setMainHandler has been called.
     */
    public Handler getVideoHandler(){
    	return this.mVideoHandler;
    }

    public void setMainHandler(Handler handler){
    	this.mVideoHandler = handler;
    }
	
	
}
