/*
 * Base callback for HttpRequest.async. Subclasses implement parse, which execute calls with a
 * successful reply body. error shows a failure as a toast unless notices were turned off through
 * the constructor.
 */
package com.nortevio.uiframe.net;

import android.content.Context;

import com.nortevio.uiframe.tool.Toast;
import com.nortevio.uiframe.tool.ValidateType;

public abstract class OnHttpRequestListener {
    boolean errorNotice = true;

    public OnHttpRequestListener() {
    }

    public OnHttpRequestListener(boolean errorNotice) {
        this.errorNotice = errorNotice;
    }

    public boolean getErrorNotice() {
        return errorNotice;
    }

    abstract public void parse(String html);

    public void execute(final Context context, final String html) {
        if (!ValidateType.isEmpty(html)) {
            parse(html);
        }
    }

    public void error(int status, String html) {
        // An empty body shows nothing; otherwise the toast reads status:body, such as 600 followed
        // by the message.
        if (!ValidateType.isEmpty(html) && errorNotice) {
            String str = status + ":" + html;
            Toast.show(str);
        }
    }
}
