package com.normetro.ubeeqo.start;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host shadow: a ResultReceiver made with a Handler gets its results on that Handler's thread, as
 * on Android; Robolectric's own shadow delivers them on the sender's thread.
 */
@Implements(ResultReceiver.class)
public class PostingResultReceiver {
    @RealObject
    private ResultReceiver receiver;

    @Implementation
    protected void send(final int resultCode, final Bundle resultData) {
        // Reflection is needed because onReceiveResult is protected on ResultReceiver.
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                ReflectionHelpers.callInstanceMethod(receiver, "onReceiveResult",
                        ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
            }
        };
        // mHandler is the Handler given to the constructor; without one the result is delivered at
        // once on the sender's thread.
        Handler handler = ReflectionHelpers.getField(receiver, "mHandler");
        if (handler == null) {
            deliver.run();
        } else {
            // Posting means the result only arrives when that Handler's looper runs, so callers
            // must idle the main looper to see it.
            handler.post(deliver);
        }
    }
}
