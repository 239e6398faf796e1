package com.tencent.tauth;

/** Stand-in for the QQ SDK: no QQ app here. Hears the answer to a request. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
