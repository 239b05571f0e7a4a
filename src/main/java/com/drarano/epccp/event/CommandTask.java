package com.drarano.epccp.event;

import android.os.AsyncTask;

/**
 * 异步任务的基类：在后台线程执行，前后回调在主线程
 */
public abstract class CommandTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
