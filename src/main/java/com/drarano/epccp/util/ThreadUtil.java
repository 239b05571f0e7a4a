/*
 * Gives every caller the same cached thread pool, created when the class loads. It starts threads
 * on demand and reuses idle ones.
 */
package com.drarano.epccp.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

	private static ExecutorService threadExecutor = Executors.newCachedThreadPool();
	
    public static ExecutorService getExecutorService(){
    	if(threadExecutor==null){
    		threadExecutor=Executors.newCachedThreadPool();
    	}
    	
    	return threadExecutor;
    }
    

}
