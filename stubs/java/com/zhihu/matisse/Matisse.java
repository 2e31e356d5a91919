// Stand-in for the Matisse image picker: the choice is handed to Android's picker (images of the
// chosen types); the picked URIs are read back from the result (getData and ClipData), items of
// other types or that a filter refuses (its message shown in a toast) are dropped, and at most
// maxSelectable are kept.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    static SelectionCreator lastSelection;
    private static Intent lastData;
    private static List<Item> lastItems;

    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(activity, mimeTypes);
    }

    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        for (Item item : picked(data)) {
            paths.add(item.path);
        }
        return paths;
    }

    public static List<Item> obtainItemResult(Intent data) {
        return new ArrayList<>(picked(data));
    }

    /**
     * Matisse reads the picked paths from extras its own activity puts in the result; this stub
     * rebuilds them from Android's picker result with the settings of the last forResult call, and
     * keeps the list for the same Intent object so a repeat call shows no toasts again.
     */
    private static synchronized List<Item> picked(Intent data) {
        if (data == lastData) {
            return lastItems;
        }
        List<Item> items = new ArrayList<>();
        SelectionCreator selection = lastSelection;
        if (selection != null) {
            Context context = selection.context;
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            for (Uri uri : uris) {
                if (uri == null || items.size() >= selection.maxSelectable) {
                    continue;
                }
                Item item = Item.from(context, uri);
                if (item == null || !selection.mimeTypes.contains(item.type)) {
                    continue;
                }
                IncapableCause cause = null;
                for (int i = 0; i < selection.filters.size() && cause == null; i++) {
                    cause = selection.filters.get(i).filter(context, item);
                }
                if (cause != null) {
                    Toast.makeText(context, cause.message, Toast.LENGTH_SHORT).show();
                    continue;
                }
                items.add(item);
            }
        }
        lastData = data;
        lastItems = items;
        return items;
    }
}
