package search;

/**
 * One entry of a search screen's suggestion list: a recent or suggested query.
 */
public class SearchSuggestion {
    public final String text;

    public SearchSuggestion(String text) {
        this.text = text;
    }
}
