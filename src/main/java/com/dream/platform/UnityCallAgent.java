/*
 * One-method interface for calling a method by name with a string of data.
 */
package com.dream.platform;

public interface UnityCallAgent
{
    void callUnityMethod(String methodName, String data);
}
