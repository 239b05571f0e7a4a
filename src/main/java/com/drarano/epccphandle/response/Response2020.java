/*
 * Declares no fields or methods, so instances carry no response data.
 */
package com.drarano.epccphandle.response;

public class Response2020 {

}
