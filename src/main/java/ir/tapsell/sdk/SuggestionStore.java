package ir.tapsell.sdk;

import android.content.Context;

import ir.tapsell.sdk.logging.ErrorReporter;
import ir.tapsell.sdk.storage.FileStorage;
import ir.tapsell.sdk.suggestion.SuggestionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Suggestions waiting for their package to be installed, kept as JSON in the app's files dir.
 * A suggestion marked sent leaves the store and is not added again, so it is reported once.
 */
public class SuggestionStore {

    private static final SuggestionStore instance = new SuggestionStore();

    public static SuggestionStore getInstance() {
        return instance;
    }

    private File file(Context context) {
        return new File(context.getFilesDir(), "TapsellSuggestions.json");
    }

    /**
     * Synchronized on the single instance, so reads and writes of the file never interleave in
     * this process.
     */
    public synchronized SuggestionItem[] getSuggestions(Context context) {
        try {
            SuggestionItem[] items = FileStorage.read(context, file(context), SuggestionItem[].class);
            // A missing or unreadable file counts as empty. Errors are reported, not thrown.
            return items == null ? new SuggestionItem[0] : items;
        } catch (Throwable t) {
            ErrorReporter.report(t);
            return new SuggestionItem[0];
        }
    }

    private Set<String> sentIds(Context context) {
        // The returned set must not be modified, which is why markSuggestionSent copies it before
        // adding.
        return SdkStorage.getInstance().preferences(context).getStringSet("sentSuggestions", new HashSet<String>());
    }

    /**
     * A suggestion already stored, or already sent, is not added twice.
     */
    public synchronized void add(Context context, SuggestionItem item) {
        // Sent ids are kept as the UUID's string form, the same form markSuggestionSent stores.
        if (sentIds(context).contains(String.valueOf(item.getSuggestionId()))) {
            return;
        }
        List<SuggestionItem> items = new ArrayList<>(Arrays.asList(getSuggestions(context)));
        for (SuggestionItem stored : items) {
            // Stored items with a null id never match, so an item without an id can be stored
            // repeatedly.
            if (stored.getSuggestionId() != null && stored.getSuggestionId().equals(item.getSuggestionId())) {
                return;
            }
        }
        items.add(item);
        save(context, items);
    }

    public synchronized void markSuggestionSent(Context context, UUID suggestionId) {
        List<SuggestionItem> items = new ArrayList<>(Arrays.asList(getSuggestions(context)));
        // Walks backwards so removing an item does not skip the next. Every copy with this id is
        // removed.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (suggestionId.equals(items.get(i).getSuggestionId())) {
                items.remove(i);
            }
        }
        // The file is rewritten first, then the id is recorded as sent, so add refuses it from now
        // on.
        save(context, items);
        Set<String> sent = new HashSet<>(sentIds(context));
        sent.add(suggestionId.toString());
        SdkStorage.getInstance().preferences(context).edit().putStringSet("sentSuggestions", sent).apply();
    }

    private void save(Context context, List<SuggestionItem> items) {
        try {
            // A failed write is reported and swallowed. The file keeps its previous content.
            FileStorage.write(context, file(context), items);
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }
    }
}
