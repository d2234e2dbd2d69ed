/*
 * Holds a server reply mapped by Gson: a list of suggestions of one subtype, a flag for random
 * direct-ad selection, a suggested cache type and a user id. Callers can strip invalid suggestions
 * and shuffle the rest, and both change the held list in place.
 */
package ir.tapsell.sdk.network.suggestion;

import android.content.Context;

import ir.tapsell.sdk.network.suggestion.model.Suggestion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public abstract class SuggestionList<T extends Suggestion> implements Serializable {
    @com.google.gson.annotations.SerializedName("suggestions")
    private List<T> suggestions;

    @com.google.gson.annotations.SerializedName("selectDirectAdRandomly")
    private Boolean selectDirectAdRandomly;

    @com.google.gson.annotations.SerializedName("serverSuggestedCacheType")
    private Integer serverSuggestedCacheType;

    @com.google.gson.annotations.SerializedName("tapsellUserId")
    private UUID tapsellUserId;

    /**
     * Removes, through the iterator, each suggestion whose isValid(context) is false, so the held
     * list shrinks, and returns the removed ones. A null or empty list gives an empty result,
     * never null.
     */
    public List<T> extractInvalid(Context context) {
        List<T> invalidList = new ArrayList<T>();
        if (suggestions != null && suggestions.size() > 0) {
            Iterator<T> iterator = suggestions.iterator();
            while (iterator.hasNext()) {
                T suggestion = iterator.next();
                if (!suggestion.isValid(context)) {
                    invalidList.add(suggestion);
                    iterator.remove();
                }
            }
        }
        return invalidList;
    }


    /**
     * Seeds the random source with the current time in milliseconds and reorders the held list in
     * place, so the list returned by getSuggestions changes order too.
     */
    public void shuffle() {
        Collections.shuffle(this.suggestions, new Random(new Date().getTime()));
    }

    public List<T> getSuggestions() {
        return suggestions;
    }

    public Boolean getSelectDirectAdRandomly() {
        return selectDirectAdRandomly;
    }

    public Integer getServerSuggestedCacheType() {
        return serverSuggestedCacheType;
    }

    public UUID getTapsellUserId() {
        return tapsellUserId;
    }
}
