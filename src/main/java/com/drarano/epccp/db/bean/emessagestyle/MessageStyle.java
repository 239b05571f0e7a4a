/*
 * Declares an empty interface with no methods or constants.
 */
package com.drarano.epccp.db.bean.emessagestyle;

public interface MessageStyle {
}
