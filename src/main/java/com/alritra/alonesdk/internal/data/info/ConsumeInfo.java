/*
 * Details of a consumed purchase, all held as strings.
 */
package com.alritra.alonesdk.internal.data.info;

public class ConsumeInfo {
    public String platformOrderId;
    public String prodId;
    public String prodCount;
    public String cpOrderId;
}
