/*
 * A callback interface with one method that receives a message string.
 */
package com.raltarex.sentinel.sdk.actions;

public interface IActionCompleteListener {
	public void completed(String message);
}
