// Stand-in for the page-view SDK's request callback (see YJPvLibrary).
package jp.co.weltalin.customlogpv;

public interface YJPvRequestListener {
    void requestStart();

    void requestSuccess();

    void requestFailed(YJPvErrorInfo error);
}
