/*
 * Stand-in for the iResearch DAU analytics SDK (cn.com.iresearch.dau): how a report ends.
 */
package cn.com.iresearch.dau;

public interface IRDauCallBack {
    void preReport();

    void reportSuccess();

    void reportFail(String reason);
}
