/*
 * Contract for opening, closing, supplying parameters, receiving a result, and reporting status.
 */
package com.model;

public interface BaseFunction {

public void open();
public void close();
public Object [] getParameters();
public void setResult(Object obj);

public void setStatus(String task);

}
