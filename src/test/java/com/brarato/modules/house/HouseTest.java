package com.brarato.modules.house;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.AppTest;
import com.brarato.flutter.g_faraday.Faraday;
import com.brarato.form.helper.Form;
import com.brarato.form.model.Element;
import io.flutter.plugin.common.BinaryMessenger;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** What the house tests share: the user's permissions, reading screens and forms. */
public abstract class HouseTest extends AppTest {

    /** Stores what the user manager reads from disk, under its file and key [name]. */
    protected static void store(String name, String json) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)
                .edit().putString(name, json).commit();
        forgetUser();
    }

    protected static void grant(String... codes) throws Exception {
        store("sp_permissionCodes", "{\"codeList\":[\"" + String.join("\",\"", codes) + "\"]}");
    }

    /** The texts shown under [view], one after another, once what is pending is laid out. */
    protected static String texts(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Taps the text [text] under [root]: the nearest view that takes the click, from it up. */
    protected static void tap(View root, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        View view = find(root, text);
        if (view == null) throw new AssertionError("no " + text + " in " + texts(root));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static Form form(View recycler) {
        return (Form) ((RecyclerView) recycler).getAdapter();
    }

    @SuppressWarnings("unchecked")
    protected static <T> Element<T> element(View recycler, String tag) {
        return (Element<T>) form(recycler).getElementByTag(tag);
    }

    /** The row of the element with [tag], scrolled to and laid out. */
    protected static View row(View recycler, String tag) {
        RecyclerView list = (RecyclerView) recycler;
        int position = form(list).elementPosition(tag);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The notifications native code sent to Flutter, by event name. */
    protected static BinaryMessenger.Sent notified(String event) {
        for (BinaryMessenger.Sent sent : Faraday.INSTANCE.getEngine().getDartExecutor().getSent()) {
            if (sent.getMethod().equals(event)) return sent;
        }
        return null;
    }
}
