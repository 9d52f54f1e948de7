package com.solvolio.digitallibrary.utility;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ResourceRichTextUtility;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.richtext.RichTextElement;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.RichText;
import com.solvolio.utility.android.RichTextToPlainTextSettings;
import com.solvolio.utility.android.StandardWorkState;

import java.util.List;

public final class ResourceTextRangeUtility {

    /**
     * Struct used to take a resourceId and serialized text range and request the text of that text range, in plain text form.
     */
    public static class PlainTextRequest {
        /**
         * Construct a new plain text request for the given resource id, saved text range, and execute the given callback on the UI thread.
         * @param resourceId
         * @param savedTextRange
         * @param callback    A runnable that is dispatched on the UI thread when the plain text for the text range is loaded.
         */
        public PlainTextRequest(String resourceId, String savedTextRange, RunnableOfT<String> callback) {
            this.resourceId = resourceId;
            this.savedTextRange = savedTextRange;
            this.callback = callback;
            this.workState = new StandardWorkState();
        }

        public final String resourceId;
        public final String savedTextRange;
        public final RunnableOfT<String> callback;
        public final WorkState workState;
    }

    /**
     * Loads the plain text of a text range. By specifying a callback, this can be used for asynchronous
     * plain text loading.
     * @param request   A plain text request to resolve on the UI thread dispatch queue, supports cancellation.
     */
    public static void submitPlainTextRequest(final PlainTextRequest request)
    {
        // All loading runs on the single background looper thread, so requests are processed one
        // at a time in submission order.
        BACKGROUND_HANDLER.post(new Runnable() {
            @Override
            public void run()
            {
                // Cancellation is checked before any work; a request cancelled while queued never
                // opens the resource.
                if (request.workState.isCancelled())
                    return;
                // A null ID or saved range ends the request silently, and the callback is never
                // run.
                if (request.resourceId == null)
                    return;
                if (request.savedTextRange == null)
                    return;

                final Resource resource = LogosServices.getOpenResourceHelper().openResource(request.resourceId);
                if (resource == null)
                    return;

                // A saved range that the resource cannot parse is logged and dropped, so the
                // callback does not fire for it.
                final ResourceTextRange textRange = resource.loadTextRangeFromString(request.savedTextRange);
                if (textRange == null)
                {
                    Log.w(TAG, "Could not convert to text range: " + request.savedTextRange);
                    return;
                }

                final String richText = textRange.getRichTextContent(request.workState);
                // Cancellation is checked again after each expensive step so a cancelled request
                // stops as soon as possible.
                if (request.workState.isCancelled())
                    return;
                final String plainText = loadTextRangePlainText(richText, request.workState);
                if (request.workState.isCancelled())
                    return;
                // The callback is posted to the main looper, so it always runs on the UI thread
                // and may touch views.
                UI_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked once more on the UI thread, because cancellation may happen
                        // between posting and running.
                        if (request.workState.isCancelled())
                            return;
                        // The plain text may be null when the rich text parsed to nothing.
                        request.callback.run(plainText);
                    }
                });
            }
        });
    }

    /**
     * Returns null when cancelled after parsing or when the fragment yields no elements; otherwise
     * returns single-spaced text without superscript or subscript.
     */
    public static String loadTextRangePlainText(String textRangeRichText, WorkState workState) {
        List<RichTextElement> richText = ResourceRichTextUtility.getDefaultResourceSerializer().readRichTextFromXmlFragment(textRangeRichText, null);
        if (workState.isCancelled()) {
            return null;
        }
        if(richText != null && !richText.isEmpty()) {
            RichTextToPlainTextSettings settings = new RichTextToPlainTextSettings();
            settings.singleSpaced = true;
            settings.stripSuperscriptSubscript = true;
            String plainText = RichText.fromRichTextToPlainText(richText, settings, null);
            return plainText;
        }
        return null;
    }

    private static final Handler BACKGROUND_HANDLER;

    private static final Handler UI_HANDLER;

    private static final String TAG = "ResourceTextRangeUtility";

    static {
        // The thread is started once, when the class loads, and is never quit, so it lives for the
        // whole process.
        HandlerThread handlerThread = new HandlerThread("HighlightingManager", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        BACKGROUND_HANDLER = new Handler(handlerThread.getLooper());

        UI_HANDLER = new Handler(Looper.getMainLooper());
    }
}
