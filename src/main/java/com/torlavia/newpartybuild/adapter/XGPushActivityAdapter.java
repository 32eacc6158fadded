/*
 * Declares an empty interface with no methods or constants.
 */
package com.torlavia.newpartybuild.adapter;

public interface XGPushActivityAdapter {

}
