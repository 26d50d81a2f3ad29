/*
 * Abstract callback with one method that receives a single String argument.
 */
package com.landario.jimmy._test;

public abstract class _ActionCallBack {
    public abstract void action(String arg);
}
