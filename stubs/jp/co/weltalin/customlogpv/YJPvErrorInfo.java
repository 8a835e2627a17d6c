// Stand-in for the page-view SDK's error report (see YJPvLibrary).
package jp.co.weltalin.customlogpv;

public class YJPvErrorInfo {
}
