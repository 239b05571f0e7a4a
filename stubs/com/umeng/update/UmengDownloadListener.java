/*
 * Stand-in for Umeng's download listener type (com.umeng.update), which no registry serves: the app
 * only clears it with UmengUpdateAgent.setDownloadListener(null), and nothing is ever downloaded.
 */
package com.umeng.update;

public interface UmengDownloadListener {
}
