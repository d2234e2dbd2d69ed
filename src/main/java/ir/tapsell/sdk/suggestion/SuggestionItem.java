/*
 * Copies from a Suggestion only what install tracking needs: its two ids and a Condition. The
 * Condition holds the tracker's action type and, when the suggestion has a validation rule, that
 * rule's package name and version code. Items are built only through from and read only through
 * getters, so their fields do not change once built.
 */
package ir.tapsell.sdk.suggestion;

import ir.tapsell.sdk.network.suggestion.model.Suggestion;

import java.util.UUID;

/**
 * A stored suggestion whose install tracking SuggestionChecker runs: the condition is the tracker's
 * action type with the package and version of the suggestion's validation rule.
 */
public class SuggestionItem {

    private UUID suggestionId;
    private UUID callToActionId;
    private Condition condition;

    public static SuggestionItem from(Suggestion<?> suggestion) {
        SuggestionItem item = new SuggestionItem();
        item.suggestionId = suggestion.getSuggestionId();
        item.callToActionId = suggestion.getCallToActionId();
        item.condition = new Condition();
        item.condition.type = suggestion.getTracker().getActionType();
        // Without a validation rule, packageName and minVersionCode stay null and the condition
        // carries only the type.
        if (suggestion.getValidationRule() != null) {
            item.condition.packageName = suggestion.getValidationRule().getPackageName();
            item.condition.minVersionCode = suggestion.getValidationRule().getVersionCode();
        }
        return item;
    }

    public UUID getSuggestionId() {
        return suggestionId;
    }

    public UUID getCallToActionId() {
        return callToActionId;
    }

    public Condition getCondition() {
        return condition;
    }

    /**
     * Its fields have no setters; from can assign them because an outer class may reach the
     * private members of its nested class.
     */
    public static class Condition {
        private Integer type;
        private String packageName;
        private Integer minVersionCode;

        public Integer getType() {
            return type;
        }

        public String getPackageName() {
            return packageName;
        }

        public Integer getMinVersionCode() {
            return minVersionCode;
        }
    }
}
