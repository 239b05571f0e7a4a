/*
 * Stand-in for Umeng's UpdateResponse (com.umeng.update), which no registry serves: the details of
 * an available update. The app only passes it on, and the stand-in agent never finds an update.
 */
package com.umeng.update;

public class UpdateResponse {
}
