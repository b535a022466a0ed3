// Stand-in for the QQ SDK's IUiListener (com.tencent.tauth), which no Maven Central package serves.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object o);

    void onError(UiError uiError);

    void onCancel();
}
